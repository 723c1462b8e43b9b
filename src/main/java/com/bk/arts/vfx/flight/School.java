/*
 * Names the spell schools that flight visuals can be drawn in. Each constant pairs a display label
 * with a sprite-sheet family (Art) and nine colour stops, which stop() picks from by a level.
 * Other code can carry a school as a lower-case key or as an ordinal; byOrdinal falls back to
 * GLINT for an out-of-range ordinal. The two boolean helpers sort schools by the sheet they draw
 * from.
 */
package com.bk.arts.vfx.flight;

import java.util.Locale;

public enum School {
    /**
     * Each constant passes a label, a sprite family and nine colours. Families can be shared:
     * STARS and WIND draw from the GLINT sheet, and VOID, GRAVITY and BASALT all draw from
     * GRAVITY.
     */
    GLINT   ("Glintstone", Art.GLINT,   0x2F6E78, 0x3B808A, 0x499598, 0x58B0B4, 0x6CE3E4, 0x8AEAEB, 0xA6F0F1, 0xC8F5F6, 0xF6F6F6),
    FIRE    ("Fire",       Art.FIRE,    0x4A1A08, 0x7A2A0A, 0xA8400E, 0xD25A14, 0xF07A1E, 0xFFA030, 0xFFC85A, 0xFFE49A, 0xFFF8E0),
    FROST   ("Frost",      Art.FROST,   0x2A4C7A, 0x34619A, 0x3F78B8, 0x5A97D6, 0x7FB9EE, 0xA6D3F6, 0xC8E6FA, 0xE2F2FC, 0xF8FBFF),
    STARS   ("Stars",      Art.GLINT,   0x1C2260, 0x262F86, 0x3341AC, 0x4658CC, 0x6376E0, 0x8798EC, 0xABB8F4, 0xCFD6FA, 0xF2F4FF),
    VOID    ("Void",       Art.GRAVITY, 0x000000, 0x08061A, 0x100C28, 0x18123C, 0x241A56, 0x322678, 0x4838A0, 0x6A55C8, 0x9C86E4),
    GRAVITY ("Gravity",    Art.GRAVITY, 0x000000, 0x0A0414, 0x140A24, 0x1E1036, 0x2A184E, 0x3C2470, 0x543498, 0x7A55C4, 0xA98AE8),
    DARK    ("Dark",       Art.DARK,    0x080910, 0x10101C, 0x171627, 0x242038, 0x302949, 0x3E355C, 0x4D406F, 0x605288, 0x7364A0),
    FRENZY  ("Frenzy",     Art.FRENZY,  0xC73028, 0xE64C47, 0xF58620, 0xF4AC18, 0xFFDB27, 0xFFF17C, 0xFFF4A9, 0xFFFBDD, 0xFFFBDD),
    BLOOD   ("Blood",      Art.BLOOD,   0x0A0102, 0x160204, 0x240306, 0x34050A, 0x48070E, 0x640A14, 0x8C0E1A, 0xC01220, 0xF2141C),
    ROT     ("Scarlet Rot",Art.ROT,     0x4A0E0A, 0x6E1410, 0x932018, 0xB83322, 0xD84A2C, 0xEA6A3E, 0xF28E5E, 0xF8B48C, 0xFDE0CC),
    POISON  ("Poison",     Art.POISON,  0x2F4A12, 0x45681A, 0x5E8A22, 0x7AAB2E, 0x9BC940, 0xB7DA6A, 0xCFE894, 0xE3F2BC, 0xF3FAE0),
    LIGHTNING("Lightning", Art.LIGHTNING,0x2B3F86, 0x3552B0, 0x4A6FD8, 0x6E92F0, 0x9DB9FA, 0xC3D6FD, 0xDDE7FE, 0xEEF3FF, 0xFFFFFF),
    WIND    ("Bestial / Wind", Art.GLINT,0x33503E, 0x46695A, 0x5C8474, 0x77A290, 0x98BFAC, 0xB4D4C4, 0xCDE4D8, 0xE3F1EA, 0xF5FAF7),
    HOLY    ("Holy",       Art.HOLY,    0x5A3A08, 0x8A5A10, 0xB8801A, 0xDBA22A, 0xF2C240, 0xF8D660, 0xFCE68A, 0xFEF2B8, 0xFFFBE6),
    BASALT  ("Basalt",     Art.GRAVITY, 0x030305, 0x08080B, 0x0E0E12, 0x16161B, 0x1E1E24, 0x28282F, 0x34343C, 0x44444C, 0x5A5A63),
    VELVET  ("Velvet",     Art.VELVET,  0x262333, 0x363044, 0x453253, 0x635379, 0x827096, 0x856BAF, 0xAAA2C3, 0xC4A2E0, 0xE8D9EF),
    DEATH   ("Destined Death", Art.DEATH,0x10141E, 0x232031, 0x402336, 0x6D2B43, 0xA8374D, 0xD94E5F, 0xFA7E81, 0xFFB8AB, 0xFFE4CB);

    /** sprite sheet family; prefix names its particle textures */
    public enum Art {
        /**
         * The prefix does not always match the constant name: HOLY uses "holyg".
         */
        GLINT("glint"), FIRE("fire"), HOLY("holyg"), FROST("frost"), DARK("dark"), BLOOD("blood"),
        POISON("poison"), GRAVITY("gravity"), ROT("rot"), LIGHTNING("lightning"), FRENZY("frenzy"),
        VELVET("velvet"), DEATH("death");

        public final String prefix;

        Art(String prefix) { this.prefix = prefix; }
    }

    public final String label;
    /**
     * The array comes straight from the constructor's varargs. Every constant passes nine values,
     * which stop() relies on, but the constructor does not check the count.
     */
    public final Art art; public final int[] stops;  // stops[0..8] for level 0..8
    School(String label, Art art, int... s) { this.label = label; this.art = art; this.stops = s; }
    /**
     * The level is rounded to the nearest index and clamped to 0..8. For example, 3.6 gives index
     * 4, -1 gives 0 and 12 gives 8.
     */
    public int stop(double level) { int i = (int) Math.round(level);
        if (i < 0) i = 0; if (i > 8) i = 8; return stops[i]; }
    /**
     * Lower-casing with Locale.ROOT keeps keys such as "lightning" the same under any default
     * locale.
     */
    public String key() { return name().toLowerCase(Locale.ROOT); }
    /** some schools borrow the GLINT sprite sheet */
    public boolean borrowsArt() { return art == Art.GLINT && this != GLINT; }
    /** everything except fire visuals */
    public boolean glintLike() { return art != Art.FIRE; }
    /** ordinal → School, GLINT when out of range */
    private static final School[] VALUES = values();
    /**
     * For example, -1 or 17 both give GLINT.
     */
    public static School byOrdinal(int o) { return (o >= 0 && o < VALUES.length) ? VALUES[o] : GLINT; }
}
