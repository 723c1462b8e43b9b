/*
 * Gives projectile effects a two-stage downward pull, switching from one gravity to another once a
 * set distance has been travelled. A combat profile is mapped to a gravity pair read once from a
 * bundled JSON resource when the class initialises. Callers then ask for the acceleration or
 * updated vertical speed at a given distance. Every id except the single one checked in
 * forProfile, and any id with no entry, gets STRAIGHT.
 */
package com.bk.arts.vfx.effect;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public record ProjectileFlight(double gravityIn, double gravityOut, double switchDistance) {
    /**
     * Zero gravity on both sides with an unreachable switch distance, so acceleration is always
     * zero; Double.MAX_VALUE is finite, so it passes the constructor checks.
     */
    public static final ProjectileFlight STRAIGHT = new ProjectileFlight(0, 0, Double.MAX_VALUE);
    private static final Map<String, ProjectileFlight> PROFILES = load();

    public ProjectileFlight {
        if (!Double.isFinite(gravityIn) || !Double.isFinite(gravityOut)
                || gravityIn < 0 || gravityOut < 0 || !Double.isFinite(switchDistance) || switchDistance < 0) {
            throw new IllegalArgumentException("Invalid projectile gravity");
        }
    }

    public static ProjectileFlight forProfile(EffectCombatProfile profile) {
        if (profile == null || !profile.id().equals("blade_of_death_arc")) return STRAIGHT;
        return PROFILES.getOrDefault(profile.id(), STRAIGHT);
    }

    public double acceleration(double distance) {
        // Gravity is divided by 400 and the switch is strictly less-than: with gravityIn 8,
        // gravityOut 20 and switchDistance 5, distance 2 gives 0.02 and distance 5 gives 0.05.
        return (distance < switchDistance ? gravityIn : gravityOut) / 400;
    }

    public double descent(double distance, double verticalSpeed) {
        // Adds half of one step's acceleration: speed 0.1 with acceleration 0.02 becomes 0.11.
        return verticalSpeed + acceleration(distance) * 0.5;
    }

    /**
     * Each key under "profiles" becomes one flight; a missing resource, a missing field or a value
     * the constructor rejects fails static initialisation, and the returned map is immutable.
     */
    private static Map<String, ProjectileFlight> load() {
        try (InputStream stream = ProjectileFlight.class
                .getResourceAsStream("/assets/bks_weapon_arts/weapon_art_projectile_flight.json")) {
            JsonObject root = JsonParser.parseReader(new InputStreamReader(Objects.requireNonNull(stream),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            Map<String, ProjectileFlight> out = new HashMap<>();
            for (var entry : root.getAsJsonObject("profiles").entrySet()) {
                JsonObject row = entry.getValue().getAsJsonObject();
                out.put(entry.getKey(), new ProjectileFlight(row.get("gravityIn").getAsDouble(),
                        row.get("gravityOut").getAsDouble(), row.get("switchDistance").getAsDouble()));
            }
            return Map.copyOf(out);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read projectile motion", e);
        }
    }
}
