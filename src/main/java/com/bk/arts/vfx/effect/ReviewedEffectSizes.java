/*
 * Overrides effect radii for chosen clip/event pairs, read from a bundled JSON file once when the
 * class initialises. Each row gives either an absolute radius or a multiplier on the caller's
 * radius, and pairs with no row keep the caller's value.
 */
package com.bk.arts.vfx.effect;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public final class ReviewedEffectSizes {
    /**
     * radius is null when the row omits it, which lets the multiplier apply instead.
     */
    private record Size(Double radius, double multiplier) {}
    private static final Map<String, Size> SIZES = load();
    private ReviewedEffectSizes() {}

    private static Map<String, Size> load() {
        try (var stream = ReviewedEffectSizes.class.getResourceAsStream(
                "/assets/bks_weapon_arts/weapon_art_effect_sizes.json")) {
            JsonObject root = JsonParser.parseReader(new InputStreamReader(Objects.requireNonNull(stream),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            if (root.get("schema").getAsInt() != 1) throw new IllegalStateException("Unknown reviewed effect size schema");
            Map<String, Size> result = new HashMap<>();
            for (JsonElement raw : root.getAsJsonArray("overrides")) {
                JsonObject row = raw.getAsJsonObject();
                Double radius = row.has("radius") ? row.get("radius").getAsDouble() : null;
                // multiplier defaults to 1; radius must lie in (0, 64] and multiplier in (0, 8],
                // and a duplicate clip/event key stops loading.
                double multiplier = row.has("multiplier") ? row.get("multiplier").getAsDouble() : 1;
                if (radius != null && (!Double.isFinite(radius) || radius <= 0 || radius > 64)
                        || !Double.isFinite(multiplier) || multiplier <= 0 || multiplier > 8)
                    throw new IllegalStateException("Invalid reviewed effect size");
                String key = row.get("clip").getAsString() + "/" + row.get("event").getAsInt();
                if (result.putIfAbsent(key, new Size(radius, multiplier)) != null)
                    throw new IllegalStateException("Duplicate reviewed size " + key);
            }
            return Map.copyOf(result);
        } catch (IOException e) { throw new IllegalStateException("Cannot read reviewed effect sizes", e); }
    }

    public static boolean selected(String clip, int event) {
        // True for any listed pair, even one whose row leaves the radius unchanged.
        return SIZES.containsKey(clip + "/" + event);
    }

    public static double radius(String clip, int event, double original) {
        Size size = SIZES.get(clip + "/" + event);
        // An absolute radius wins over the multiplier: original 3 with multiplier 1.5 gives 4.5,
        // but a row with radius 5 gives 5.
        return size == null ? original : size.radius() != null ? size.radius() : original * size.multiplier();
    }
}
