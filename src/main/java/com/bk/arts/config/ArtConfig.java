/*
 * Builds the arts config spec once in a static block and reads it through cached, upper-cased
 * views. The arts section holds the default-art list, the stance attack cost and one table per
 * WeaponArt, each with its categories and, for per-use arts only, a mana cost; a particles section
 * follows. Every read goes through value, which falls back to the spec defaults until the file
 * loads. The two parsed maps are cached only after loading, and onModConfig clears them when this
 * spec reloads.
 */
package com.bk.arts.config;

import com.bk.arts.art.WeaponArt;
import com.bk.arts.art.WeaponArts;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The arts config (bks_weapon_arts-arts.toml): which built-in art each weapon category carries by
 * default, which categories each art may ride on, each art's mana cost and the particle switch.
 */
public final class ArtConfig {
    public static final ModConfigSpec SPEC;
    private static final ModConfigSpec.ConfigValue<List<? extends String>> DEFAULT_ARTS;
    /**
     * Every art gets an entry, so allowed() always has a set for a non-null art.
     */
    private static final Map<WeaponArt, ModConfigSpec.ConfigValue<List<? extends String>>> CATEGORIES =
            new EnumMap<>(WeaponArt.class);
    /**
     * Holds only the arts paysPerUse accepts, so manaCost returns 0 for the others.
     */
    private static final Map<WeaponArt, ModConfigSpec.DoubleValue> MANA_COSTS = new EnumMap<>(WeaponArt.class);
    private static final ModConfigSpec.DoubleValue STANCE_ATTACK_MANA;
    private static final ModConfigSpec.BooleanValue DISABLE_PARTICLES;

    /**
     * Parsed forms of the two lists. Built on first use after the file is loaded and dropped on a
     * reload, so an edited file applies at the next start and after a reload alike.
     */
    private static volatile Map<String, WeaponArt> defaults;
    private static volatile Map<WeaponArt, Set<String>> allowed;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        // Each push opens a table in the file and must be matched by a pop, so the builder is back
        // at the top level when build runs.
        b.comment("Built-in weapon arts.").push("arts");
        DEFAULT_ARTS = b.comment("The art a weapon of a category carries when no scroll is stamped on it, as",
                        "\"CATEGORY=art_id\" (Epic Fight weapon category names, e.g. GREATSWORD).")
                .defineListAllowEmpty("defaultArts",
                        List.of("GREATSWORD=stance", "UCHIGATANA=katana_stance", "KATANA=katana_stance"),
                        ArtConfig::validDefault);
        STANCE_ATTACK_MANA = b.comment("Mana taken by each attack made from a stance.")
                .defineInRange("stanceAttackManaCost", 2.0, 0.0, 1000.0);
        for (WeaponArt art : WeaponArt.values()) {
            // The art's id names its table, so each art's keys sit under its own heading inside
            // arts.
            b.push(art.id());
            List<String> categories = new ArrayList<>();
            art.defaultCategories().forEach(categories::add);
            // A blank or non-string entry fails validation.
            CATEGORIES.put(art, b.comment("Weapon categories this art may be used with.")
                    .defineListAllowEmpty("categories", categories, o -> o instanceof String s && !s.isBlank()));
            // Per-use arts start at WeaponArts.ART_MANA_COST, within 0 to 1000.
            if (paysPerUse(art)) MANA_COSTS.put(art, b.comment("Mana taken each time the art is used.")
                    .defineInRange("manaCost", (double) WeaponArts.ART_MANA_COST, 0.0, 1000.0));
            b.pop();
        }
        b.pop();
        b.comment("Client visuals.").push("particles");
        DISABLE_PARTICLES = b.comment("Spawn none of the mod's own art particles.")
                .define("disableParticles", false);
        b.pop();
        SPEC = b.build();
    }

    private ArtConfig() {}

    /**
     * The arts that take mana per use (each Moonknight move, each stomp stage, each Crucible blow,
     * Colossus Slayer); the plain stances' attacks pay the shared stance cost instead.
     */
    private static boolean paysPerUse(WeaponArt art) {
        return switch (art) {
            case STOMP, WAY_OF_CRUCIBLE, COLOSSUS_SLAYER, MOONKNIGHT_STANCE -> true;
            default -> false;
        };
    }

    private static boolean validDefault(Object o) {
        if (!(o instanceof String s)) return false;
        int eq = s.indexOf('=');
        // "GREATSWORD=stance" passes; "=stance" fails because eq must be above 0, and so does an
        // unknown art id after the '='. The text before the '=' is not checked.
        return eq > 0 && WeaponArt.byId(s.substring(eq + 1)) != null;
    }

    /**
     * Mod-bus listener: drops the parsed lists when this file is reloaded. At a start nothing is
     * cached yet, so the lists are parsed from the freshly loaded file on first use.
     */
    public static void onModConfig(ModConfigEvent.Reloading event) {
        // This event fires for any of the mod's configs; only a reload of this spec clears the
        // caches.
        if (event.getConfig().getSpec() == SPEC) {
            defaults = null;
            allowed = null;
        }
    }

    /** Whether the art may ride on a weapon of the category (compared in upper case). */
    public static boolean allows(WeaponArt art, String category) {
        if (art == null || category == null) return false;
        Set<String> categories = allowed().get(art);
        // " greatsword " and "Greatsword" both match the stored "GREATSWORD".
        return categories != null && categories.contains(category.trim().toUpperCase(Locale.ROOT));
    }

    /** The art a weapon of the category carries without a stamp, or null. */
    public static WeaponArt defaultArtFor(String category) {
        return category == null ? null : defaults().get(category.trim().toUpperCase(Locale.ROOT));
    }

    /** Mana taken for one use of the art; 0 for an art that takes none. */
    public static float manaCost(WeaponArt art) {
        ModConfigSpec.DoubleValue cost = art == null ? null : MANA_COSTS.get(art);
        // For an art with no cost entry, including any art that does not pay per use, this returns
        // 0.
        return cost == null ? 0.0F : (float) value(cost).doubleValue();
    }

    /** Mana taken by one stance attack. */
    public static float stanceAttackManaCost() {
        return (float) value(STANCE_ATTACK_MANA).doubleValue();
    }

    public static boolean disableParticles() {
        return value(DISABLE_PARTICLES);
    }

    /** The file's value once loaded; the default before (nothing is cached from defaults). */
    private static <T> T value(ModConfigSpec.ConfigValue<T> value) {
        return SPEC.isLoaded() ? value.get() : value.getDefault();
    }

    private static Map<String, WeaponArt> defaults() {
        Map<String, WeaponArt> map = defaults;
        if (map != null) return map;
        map = new LinkedHashMap<>();
        // With "GREATSWORD=stance" followed by "greatsword=katana_stance", the key GREATSWORD maps
        // to the stance art.
        for (String entry : value(DEFAULT_ARTS)) {
            int eq = entry.indexOf('=');
            // Validation guarantees an '=' after at least one character, so the split below is
            // well formed.
            WeaponArt art = WeaponArt.byId(entry.substring(eq + 1));
            // The first line for a category wins.
            if (art != null) map.putIfAbsent(entry.substring(0, eq).trim().toUpperCase(Locale.ROOT), art);
        }
        // Before the file loads, the map is returned without being cached, so the first call after
        // loading parses the file's list instead of the defaults.
        if (SPEC.isLoaded()) defaults = map;
        return map;
    }

    private static Map<WeaponArt, Set<String>> allowed() {
        Map<WeaponArt, Set<String>> map = allowed;
        if (map != null) return map;
        map = new EnumMap<>(WeaponArt.class);
        for (Map.Entry<WeaponArt, ModConfigSpec.ConfigValue<List<? extends String>>> e : CATEGORIES.entrySet()) {
            Set<String> set = new LinkedHashSet<>();
            // Entries that match after trimming and upper-casing collapse into one.
            for (String category : value(e.getValue())) set.add(category.trim().toUpperCase(Locale.ROOT));
            map.put(e.getKey(), set);
        }
        if (SPEC.isLoaded()) allowed = map;
        return map;
    }
}
