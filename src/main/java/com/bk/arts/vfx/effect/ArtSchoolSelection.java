/*
 * Maps a weapon's current wake string to a school choice with no reflection, so callers pass in a
 * wake they have already read.
 */
package com.bk.arts.vfx.effect;

import java.util.Locale;

/** Pure school choice kept separate from Armaments reflection. */
public final class ArtSchoolSelection {
    private ArtSchoolSelection() {}

    public static EffectStageConfig.SchoolChoice choose(EffectStageConfig.SchoolChoice authored,
                                                        String currentWake,
                                                        boolean clearEmptyHand) {
        // A null wake keeps the authored choice unchanged.
        if (currentWake == null) return authored;
        // A blank wake clears the school to NONE only when clearEmptyHand is set; otherwise the
        // authored choice stands.
        if (currentWake.isBlank()) {
            return clearEmptyHand ? EffectStageConfig.SchoolChoice.NONE : authored;
        }
        // Matching lowercases with the root locale, so case never matters and several aliases
        // share a school, such as "Frost" and "ICE" both giving FROST; an unlisted wake falls back
        // to authored.
        return switch (currentWake.toLowerCase(Locale.ROOT)) {
            case "fiery", "fire" -> EffectStageConfig.SchoolChoice.FIRE;
            case "frosty", "frost", "ice" -> EffectStageConfig.SchoolChoice.FROST;
            case "storm", "lightning" -> EffectStageConfig.SchoolChoice.LIGHTNING;
            case "magic", "gravity" -> EffectStageConfig.SchoolChoice.GRAVITY;
            case "glintstone" -> EffectStageConfig.SchoolChoice.GLINTSTONE;
            case "destined_death", "death" -> EffectStageConfig.SchoolChoice.DEATH;
            case "dark", "sculk" -> EffectStageConfig.SchoolChoice.DARK;
            case "holy" -> EffectStageConfig.SchoolChoice.HOLY;
            case "bloody", "blood" -> EffectStageConfig.SchoolChoice.BLOOD;
            case "poisonous", "poison" -> EffectStageConfig.SchoolChoice.POISON;
            case "frenzy", "madness" -> EffectStageConfig.SchoolChoice.FRENZY;
            case "velvet", "sleep" -> EffectStageConfig.SchoolChoice.VELVET;
            case "rot" -> EffectStageConfig.SchoolChoice.ROT;
            default -> authored;
        };
    }
}
