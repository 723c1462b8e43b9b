/*
 * Loads one JSON resource when the class initializes: frame counts for extra particle families,
 * plus per-school banks that map logical names and role names to family names. frames() feeds
 * FlightParticles' registration. role() and family() find a School's bank by its lowercased name
 * and translate a requested name into the family to spawn, falling back to the input when nothing
 * matches.
 */
package com.bk.arts.vfx.flight;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/** Reviewed school particle families and their roles, read from one JSON resource;
 * this holder maps logical names to runtime families. */
public final class ReviewedParticleBanks {
    private record Bank(Map<String, String> families, Map<String, String> roles) {}

    private record Data(Map<String, Integer> frames, Map<String, Bank> schools) {}

    /**
     * Built eagerly, so any exception from load() fails class initialization and reaches the first
     * caller, FlightParticles' initializer.
     */
    private static final Data DATA = load();

    private ReviewedParticleBanks() {}

    private static Data load() {
        try (InputStream in = ReviewedParticleBanks.class.getResourceAsStream(
                "/assets/bks_weapon_arts/reviewed_particle_banks.json")) {
            if (in == null) throw new IllegalStateException("Missing reviewed particle banks");
            JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject();
            // Only schema 1 is accepted. The top level holds families, mapping names to integer
            // frame counts, and schools, each with families and roles string maps.
            if (root.get("schema").getAsInt() != 1) {
                throw new IllegalStateException("Unknown particle-bank schema");
            }
            var frames = new LinkedHashMap<String, Integer>();
            for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("families").entrySet()) {
                frames.put(e.getKey(), e.getValue().getAsInt());
            }
            var schools = new LinkedHashMap<String, Bank>();
            for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("schools").entrySet()) {
                var bank = e.getValue().getAsJsonObject();
                schools.put(e.getKey(), new Bank(
                        strings(bank.getAsJsonObject("families")),
                        strings(bank.getAsJsonObject("roles"))));
            }
            return new Data(Map.copyOf(frames), Map.copyOf(schools));
        } catch (IOException e) {
            // Only IOException is wrapped here. JSON syntax and type errors escape as their own
            // runtime exceptions.
            throw new IllegalStateException("Cannot read reviewed particle banks", e);
        }
    }

    private static Map<String, String> strings(JsonObject o) {
        var m = new LinkedHashMap<String, String>();
        for (var e : o.entrySet()) m.put(e.getKey(), e.getValue().getAsString());
        return Map.copyOf(m);
    }

    public static Map<String, Integer> frames() { return DATA.frames(); }

    private static Bank bank(School school) {
        // Keys are enum names lowercased with Locale.ROOT, so School.FIRE looks up fire. A null
        // school or a school with no bank gives null.
        return school == null ? null : DATA.schools().get(school.name().toLowerCase(Locale.ROOT));
    }

    public static String role(School school, String role) {
        var bank = bank(school);
        return bank == null ? null : bank.roles().get(role);
    }

    public static String family(School school, String logical) {
        // Order of resolution: reviewed_ names pass through, a school with no bank keeps the name,
        // and an exact families entry wins before any role is derived.
        if (logical.startsWith("reviewed_")) return logical;
        var bank = bank(school);
        if (bank == null) return logical;
        String exact = bank.families().get(logical);
        if (exact != null) return exact;
        String role = switch (logical) {
            case "flight_fire_spew" -> "spew";
            case "fire_flame" -> "trail";
            case "fire_tring", "fire_tring24", "fire_ring", "fire_ring24" -> "ring";
            case "fire_twinkle" -> "twinkle";
            case "fire_cast" -> "flare";
            case "fire_smoke", "fire_crack", "fire_lava" -> "cloud";
            case "fire_flare" -> "flare";
            case "fire_ray" -> "ray";
            case "crystal_chip" -> "chip";
            case "fire_afterglow" -> "cloud";
            case "fire_ember" -> "twinkle";
            case "fire_lick" -> "ray";
            case "lightning_crackle" -> "flare";
            // Other names use their last underscore segment, so frost_spew_big becomes big. A name
            // with no underscore is used whole, because lastIndexOf returns -1.
            default -> logical.substring(logical.lastIndexOf('_') + 1);
        };
        // Falls back to the logical name, so fire_flame becomes the bank's trail family or stays
        // fire_flame if the bank has no trail role.
        return bank.roles().getOrDefault(role, logical);
    }

}
