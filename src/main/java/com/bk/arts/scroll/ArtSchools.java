package com.bk.arts.scroll;

import com.bk.arts.BKWeaponArts;
import com.bk.arts.art.WeaponArt;
import com.bk.arts.portable.ExtraArts;
import com.bk.arts.portable.PortableArts;
import com.bk.arts.portable.PortableErArts;
import com.bk.arts.portable.RosterArtSkills;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** Maps art ids, bare and namespaced, to the school a scroll is drawn in. */
public final class ArtSchools {
    /** Built once on first lookup (double-checked locking). */
    private static volatile Map<String, String> byArt;

    private ArtSchools() {}

    /** The school of {@code artId}, or {@code null} when it has none. */
    public static String schoolOf(String artId) {
        if (artId == null || artId.isBlank()) return null;
        // Redirect and lower-case to match the map's keys.
        String key = PortableArts.redirect(artId).toLowerCase(Locale.ROOT);
        return lookup().get(key);
    }

    private static Map<String, String> lookup() {
        // The volatile is read once here. The second read under the lock keeps two threads from
        // both building the map.
        Map<String, String> built = byArt;
        if (built == null) synchronized (ArtSchools.class) {
            built = byArt;
            // The map is complete before the volatile write publishes it, so readers never see it
            // half-filled.
            if (built == null) byArt = built = build();
        }
        return built;
    }

    private static Map<String, String> build() {
        Map<String, String> map = new HashMap<>();
        try {
            for (var art : PortableErArts.allArts()) {
                put(map, art.id(), art.school());
            }
            for (var art : ExtraArts.all()) {
                // Extra arts that are also weapon arts, or whose ids start with "epicfight.", take
                // no school from this list.
                if (WeaponArt.byId(art.id()) == null && !art.id().startsWith("epicfight."))
                    put(map, art.id(), art.school());
            }
            // Roster entries go in last, so they replace earlier sources for the same id.
            for (var art : RosterArtSkills.all())
                put(map, art.id(), rosterSchool(art.art()));
        } catch (RuntimeException | LinkageError e) {
            // Keep whatever was read; unknown arts then draw plain.
            BKWeaponArts.LOGGER.warn(
                    "Could not read art schools; scrolls will all draw plain", e);
        }
        // Fixed entries that override anything read above.
        put(map, "cursed_blood_slice", "fire");
        put(map, "flaming_strike", "fire");
        return map;
    }

    private static void put(Map<String, String> map, String id, String school) {
        // Entries without a school are skipped, and any earlier value for the id stays.
        if (id == null || school == null || school.isBlank()) return;
        String s = school.toLowerCase(Locale.ROOT);
        String bare = id.toLowerCase(Locale.ROOT);
        map.put(bare, s);
        // Each id is stored bare and namespaced, so lookups match either form.
        map.put("bks_weapon_arts:" + bare, s);
    }

    /** The school of a roster art: fixed choices first, else the particle-profile default, else evocation. */
    public static String rosterSchool(String art) {
        return switch (art) {
            case "white_light_charge", "wolf_assault", "ghostflame_ignition",
                 "divine_beast_frost_stomp" -> "ice";
            case "messmer_assault" -> "fire";
            case "cursed_blood_slice" -> "fire";
            case "magma_guillotine", "flame_of_the_redmanes", "flaming_strike" -> "fire";
            case "sacred_blade" -> "holy";
            case "thundercloud_form" -> "lightning";
            case "crucible_wings" -> "holy";
            case "establish_order" -> "holy";
            case "gold_breaker" -> "holy";
            case "wave_of_gold" -> "holy";
            case "destined_death", "blade_of_death" -> "eldritch";
            case "lightspeed_slash" -> "holy";
            case "spinning_gravity_thrust" -> "ender";
            default -> RosterSchoolDefaults.orEvocation(art);
        };
    }
}
