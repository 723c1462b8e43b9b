/*
 * Reads a bundled JSON file of particle school profiles once, when the class loads, and reduces it
 * to one school per art, which of and orEvocation look up by art id. Each profile adds its main
 * school, every hand school and every window school to its art's set. Arts whose set holds exactly
 * one school keep it after it is translated to the mod's school names.
 */
package com.bk.arts.scroll;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** School defaults read from the mod's particle school profiles; an art gets one only when all its
 *  profiles agree on a single school. */
public final class RosterSchoolDefaults {
    private static final Map<String, String> SCHOOLS = load();

    private RosterSchoolDefaults() {}

    private static Map<String, String> load() {
        try (var stream = RosterSchoolDefaults.class
                .getResourceAsStream("/assets/bks_weapon_arts/weapon_art_particle_schools.json")) {
            // A missing or unreadable resource throws, which fails class initialisation and so
            // breaks every later use of this class.
            if (stream == null)
                throw new IllegalStateException("Missing native art school profiles");
            JsonObject root = JsonParser.parseReader(new InputStreamReader(
                    stream,
                    StandardCharsets.UTF_8)).getAsJsonObject();
            Map<String, Set<String>> groups = new LinkedHashMap<>();
            for (var value : root.getAsJsonObject("profiles").entrySet()) {
                JsonObject p = value.getValue().getAsJsonObject();
                // Profiles are grouped by their art field, so several profiles for one art pool
                // their schools.
                Set<String> schools = groups.computeIfAbsent(
                        p.get("art").getAsString(), k -> new LinkedHashSet<>());
                add(schools, p.get("school").getAsString());
                for (var hand : p.getAsJsonObject("handSchools").entrySet())
                    add(schools, hand.getValue().getAsString());
                for (JsonElement window : p.getAsJsonArray("windows"))
                    add(schools, window.getAsJsonObject().get("school").getAsString());
            }
            Map<String, String> result = new LinkedHashMap<>();
            for (var entry : groups.entrySet()) {
                // Agreement is checked before translation. Frost alone gives ice, but fire with
                // frenzy is two schools and is dropped even though both translate to fire. An art
                // whose values were all none has an empty set and is dropped too.
                if (entry.getValue().size() != 1) continue;
                String school = translate(entry.getValue().iterator().next());
                if (school != null) result.put(entry.getKey(), school);
            }
            return Map.copyOf(result);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read native art school profiles", e);
        }
    }

    private static void add(Set<String> schools, String value) {
        String school = value.toLowerCase(Locale.ROOT);
        // Values are lower-cased and none is not counted, so Frost and frost count as one school.
        if (!"none".equals(school)) schools.add(school);
    }

    private static String translate(String school) {
        return switch (school) {
            case "frost" -> "ice";
            case "fire", "frenzy" -> "fire";
            case "lightning" -> "lightning";
            case "holy" -> "holy";
            case "blood" -> "blood";
            case "poison", "rot" -> "nature";
            case "dark", "sculk", "death" -> "eldritch";
            case "gravity" -> "ender";
            case "glintstone" -> "evocation";
            default -> null; // Unknown schools map to none.
        };
    }

    public static String of(String art) {
        if (art == null) return null;
        String id = art.toLowerCase(Locale.ROOT);
        // Only this mod's namespace is stripped; an id under any other namespace has no default.
        if (id.startsWith("bks_weapon_arts:"))
            id = id.substring("bks_weapon_arts:".length());
        else if (id.indexOf(':') >= 0) return null;
        return SCHOOLS.get(id);
    }

    public static String orEvocation(String art) {
        String school = of(art);
        return school == null ? "evocation" : school;
    }
}
