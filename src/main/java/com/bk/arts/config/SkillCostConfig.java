/*
 * Builds one NeoForge config spec with three sections (speed, skills, mana) and offers typed
 * getters over it. Single values are read through value(), which returns each entry's declared
 * default until the spec is loaded. Each list entry is wrapped in Parsed. The valid* predicates
 * check every line when the file loads, and the parser turns the whole list into a set or map
 * through key(), split() and number(). Parsed parses again lazily whenever the list read from the
 * spec differs from the last one it parsed. Lookups normalise the queried id with the same key(),
 * so file entries and callers compare alike.
 */
package com.bk.arts.config;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The skill config (bks_weapon_arts-skills.toml): the play-speed clamp and per-art tuning of
 * stamped arts, which skills are excluded or are a weapon's own move, the weapon classes a skill
 * scroll fits, the mana a magical roster stage costs, and what the mod's own mana pool holds.
 * <p>
 * It has no reload listener: every read compares the file's list with the one last parsed, so an
 * edited value applies at the next start and after a reload alike. Skill ids are compared in lower
 * case, and a bare id means the same as "epicfight:id".
 */
public final class SkillCostConfig {
    /** How an art's play speed is shaped after the clamp: blended toward 1 by weight, then scaled. */
    public record Tuning(float weight, float multiplier) {
        /**
         * The identity tuning: weight 1 keeps the clamped speed and multiplier 1 leaves it
         * unscaled, so unlisted arts and a null id change nothing.
         */
        static final Tuning NONE = new Tuning(1.0F, 1.0F);
    }

    /**
     * Built last in the static block, after every value is defined; value() checks whether it is
     * loaded, so the getters answer even before the file is read.
     */
    public static final ModConfigSpec SPEC;
    private static final ModConfigSpec.DoubleValue SPEED_MIN, SPEED_MAX;
    private static final Parsed<Map<String, Tuning>> TUNING;
    private static final Parsed<Set<String>> EXCLUDED, OWN_MOVES, OWN_MOVES_WITH_SCROLL;
    private static final Parsed<Map<String, Set<String>>> SCROLL_CLASSES;
    private static final ModConfigSpec.BooleanValue NATIVE_CLASSES;
    private static final ModConfigSpec.DoubleValue OWN_MAGICAL_ART_COST, MAX_MANA, MANA_REGEN;

    static {
        // Each push opens a TOML section and the matching pop closes it; values defined between
        // them live under that section's name.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        b.comment("Play speed of attacks started by a stamped art.").push("speed");
        // Each bound accepts 0.05 to 10 on its own, so the file may list a minimum above the
        // maximum; artSpeedMin and artSpeedMax sort the pair when read.
        SPEED_MIN = b.comment("Slowest play speed an art's attack keeps.").defineInRange("artSpeedMin", 0.75, 0.05, 10.0);
        SPEED_MAX = b.comment("Fastest play speed an art's attack keeps.").defineInRange("artSpeedMax", 1.5, 0.05, 10.0);
        // validTuning rejects a malformed line when the file loads, so tuningMap only ever sees
        // lines that passed and can index kv[1] and wm[1] without checks.
        TUNING = new Parsed<>(b.comment("Per-art tuning as \"skill_id=weight,multiplier\": the clamped speed is blended",
                        "toward 1.0 by weight (0 = always 1.0), then multiplied.")
                .defineListAllowEmpty("tuning", List.of(), SkillCostConfig::validTuning), SkillCostConfig::tuningMap);
        b.pop();
        b.comment("Which skills scrolls carry, and onto which weapons.").push("skills");
        EXCLUDED = new Parsed<>(b.comment("Skills that never resolve as arts and get no scroll.")
                .defineListAllowEmpty("excluded", List.of(), SkillCostConfig::validId), SkillCostConfig::idSet);
        OWN_MOVES = new Parsed<>(b.comment("Skills that are a weapon's own move: they keep their native speed range.")
                .defineListAllowEmpty("ownMoves", List.of(), SkillCostConfig::validId), SkillCostConfig::idSet);
        OWN_MOVES_WITH_SCROLL = new Parsed<>(b.comment("Own moves that still get a scroll.")
                .defineListAllowEmpty("ownMovesWithScroll", List.of(), SkillCostConfig::validId), SkillCostConfig::idSet);
        // A line such as "x=" passes validClasses and parses to an empty class set, which
        // scrollClassesFor returns for a listed skill that fits no class; an unlisted skill gets
        // null instead.
        SCROLL_CLASSES = new Parsed<>(b.comment("Weapon classes a skill scroll fits, as \"skill_id=CLASS,CLASS\"",
                        "(\"skill_id=\" fits none). Unlisted skills follow useNativeWeaponClasses.")
                .defineListAllowEmpty("scrollClasses", List.of(), SkillCostConfig::validClasses), SkillCostConfig::classMap);
        NATIVE_CLASSES = b.comment("Unlisted skills fit the weapon classes that carry them natively (any class when none does).")
                .define("useNativeWeaponClasses", true);
        b.pop();
        b.comment("Mana.").push("mana");
        OWN_MAGICAL_ART_COST = b.comment("Mana a roster art stage with a magical effect costs.")
                .defineInRange("ownMagicalArtCost", 20.0, 0.0, 1000.0);
        MAX_MANA = b.comment("Maximum of the mod's own mana pool (used when Iron's Spells is absent).")
                .defineInRange("maxMana", 100.0, 1.0, 100000.0);
        MANA_REGEN = b.comment("Mana the own pool regains per second.").defineInRange("manaRegenPerSecond", 2.0, 0.0, 10000.0);
        b.pop();
        SPEC = b.build();
    }

    private SkillCostConfig() {}

    /**
     * Example: artSpeedMin 2.0 and artSpeedMax 1.0 in the file give a minimum of 1.0 here and a
     * maximum of 2.0 from artSpeedMax.
     */
    public static float artSpeedMin() { return (float) Math.min(value(SPEED_MIN), value(SPEED_MAX)); }

    public static float artSpeedMax() { return (float) Math.max(value(SPEED_MIN), value(SPEED_MAX)); }

    /** The tuning listed for the art, or weight 1 and multiplier 1. */
    public static Tuning speedTuning(String artId) {
        // The id goes through key(), so "EpicFight:Foo" and "foo" find the same entry.
        return artId == null ? Tuning.NONE : TUNING.get().getOrDefault(key(artId), Tuning.NONE);
    }

    /**
     * A null id is never excluded, never an own move and never scroll-bearing; the three checks
     * differ only in the list they read.
     */
    public static boolean isExcluded(String id) { return id != null && EXCLUDED.get().contains(key(id)); }

    public static boolean isWeaponsOwnMove(String id) { return id != null && OWN_MOVES.get().contains(key(id)); }

    public static boolean ownMoveHasScroll(String id) { return id != null && OWN_MOVES_WITH_SCROLL.get().contains(key(id)); }

    /** Upper-case weapon classes listed for the skill; null when the skill is not listed. */
    public static Set<String> scrollClassesFor(String id) { return id == null ? null : SCROLL_CLASSES.get().get(key(id)); }

    public static boolean useNativeWeaponClasses() { return value(NATIVE_CLASSES); }

    public static float ownMagicalArtCost() { return (float) value(OWN_MAGICAL_ART_COST).doubleValue(); }

    public static float maxMana() { return (float) value(MAX_MANA).doubleValue(); }

    public static float manaRegenPerSecond() { return (float) value(MANA_REGEN).doubleValue(); }

    // ---- parsing --------------------------------------------------------------------------

    /** "epicfight:x" and "x" are the same skill; everything is compared in lower case. */
    private static String key(String id) {
        // Trimming and lower-casing first makes the prefix check case-insensitive; substring(10)
        // drops exactly the ten characters of "epicfight:". Example: " EpicFight:Dash " becomes
        // "dash", while "mymod:dash" keeps its namespace and stays distinct.
        String k = id.trim().toLowerCase(Locale.ROOT);
        return k.startsWith("epicfight:") ? k.substring(10) : k;
    }

    /**
     * An id line may not contain '=', so a tuning or class line placed in an id list is rejected.
     */
    private static boolean validId(Object o) { return o instanceof String s && !s.isBlank() && !s.contains("="); }

    private static boolean validTuning(Object o) {
        String[] kv = split(o);
        // Everything after the first '=' is split on commas, and exactly two parts are required,
        // so "a=1" and "a=1,2,3" both fail.
        String[] wm = kv == null ? null : kv[1].split(",");
        // number() gives -1 for text that is not a finite number, so the >= 0 test rejects both
        // negative and unparsable parts, for example "a=0.5,x".
        return wm != null && wm.length == 2 && number(wm[0]) >= 0 && number(wm[1]) >= 0;
    }

    private static boolean validClasses(Object o) { return split(o) != null; }

    /** "id=rest" with a non-blank id, or null. */
    private static String[] split(Object o) {
        if (!(o instanceof String s)) return null;
        int eq = s.indexOf('=');
        // eq <= 0 covers both a missing '=' (-1) and a line starting with '=' (0). Example:
        // "dash=1,2" gives {"dash", "1,2"}, while "dash" and "=1,2" give null. The id part is not
        // trimmed here; key() trims it later.
        return eq <= 0 || s.substring(0, eq).isBlank() ? null : new String[] {s.substring(0, eq), s.substring(eq + 1)};
    }

    /** The number, or -1 when the text is not a finite number. */
    private static double number(String text) {
        try {
            // Surrounding spaces are allowed, so " 0.5 " parses; NaN and the infinities map to -1,
            // the same as unparsable text.
            double d = Double.parseDouble(text.trim());
            return Double.isFinite(d) ? d : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static Set<String> idSet(List<? extends String> lines) {
        Set<String> set = new HashSet<>();
        // Case variants and prefixed forms of one id collapse into a single key.
        for (String line : lines) set.add(key(line));
        return set;
    }

    private static Map<String, Tuning> tuningMap(List<? extends String> lines) {
        Map<String, Tuning> map = new HashMap<>();
        for (String line : lines) {
            String[] kv = split(line);
            String[] wm = kv[1].split(",");
            // putIfAbsent keeps the first line for an id, so a later "dash=0,1" after "dash=1,2"
            // is ignored.
            map.putIfAbsent(key(kv[0]), new Tuning((float) number(wm[0]), (float) number(wm[1])));
        }
        return map;
    }

    private static Map<String, Set<String>> classMap(List<? extends String> lines) {
        Map<String, Set<String>> map = new HashMap<>();
        for (String line : lines) {
            String[] kv = split(line);
            Set<String> classes = new LinkedHashSet<>();
            // Blank pieces are skipped and the rest are upper-cased, so "dash=sword, ,Longsword"
            // yields [SWORD, LONGSWORD] in file order.
            for (String c : kv[1].split(",")) if (!c.isBlank()) classes.add(c.trim().toUpperCase(Locale.ROOT));
            // The first line for an id wins, and its set is wrapped read-only so callers of
            // scrollClassesFor cannot alter the cached map.
            map.putIfAbsent(key(kv[0]), Collections.unmodifiableSet(classes));
        }
        return map;
    }

    /** The file's value once loaded; the default before. */
    private static <T> T value(ModConfigSpec.ConfigValue<T> value) {
        // Before the spec is loaded, the entry's declared default is returned, so getters called
        // early still answer.
        return SPEC.isLoaded() ? value.get() : value.getDefault();
    }

    /** A list entry with its parsed form, parsed again whenever the file's list differs. */
    private static final class Parsed<T> {
        /**
         * Pairs a list with the result parsed from it, so one volatile read of last yields a
         * matching pair.
         */
        private record Snapshot<T>(List<? extends String> source, T parsed) {}

        private final ModConfigSpec.ConfigValue<List<? extends String>> value;
        private final Function<List<? extends String>, T> parser;
        /**
         * Each write stores a complete snapshot; when two threads miss at once, both parse the
         * list and the later write stays.
         */
        private volatile Snapshot<T> last;

        Parsed(ModConfigSpec.ConfigValue<List<? extends String>> value, Function<List<? extends String>, T> parser) {
            this.value = value;
            this.parser = parser;
        }

        T get() {
            List<? extends String> raw = value(value);
            Snapshot<T> snapshot = last;
            // The lists are compared by equality, not identity, so a reload that returns a new but
            // equal list keeps the cached parse.
            if (snapshot != null && snapshot.source().equals(raw)) return snapshot.parsed();
            T parsed = parser.apply(raw);
            // The source is stored as an immutable copy, so the snapshot keeps the exact lines it
            // was parsed from.
            last = new Snapshot<>(List.copyOf(raw), parsed);
            return parsed;
        }
    }
}
