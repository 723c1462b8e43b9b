/*
 * Shifts effect spawn points by per-clip, per-event offsets read once from a bundled JSON file.
 * Offsets are keyed by "clip/event" and measured against the horizontal facing: forward along it,
 * right at a right angle to it, and vertical along world up. Unlisted pairs get ZERO and leave the
 * point as it is.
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

import net.minecraft.world.phys.Vec3;

public final class ReviewedEffectPlacement {
    public record Offset(double forward, double vertical, double right) {
        public Offset(double forward, double vertical) {
            this(forward, vertical, 0);
        }
    }

    private static final Offset ZERO = new Offset(0, 0);
    private static final Map<String, Offset> OFFSETS = load();

    private ReviewedEffectPlacement() {}

    public static Offset forEvent(String clip, int event) {
        return OFFSETS.getOrDefault(clip + "/" + event, ZERO);
    }

    public static Vec3 apply(String clip, int event, Vec3 base, Vec3 facing) {
        Offset offset = forEvent(clip, event);
        // Identity check: only the shared ZERO default returns early; a loaded all-zero row goes
        // through the maths and adds nothing.
        if (offset == ZERO) return base;
        Vec3 flat = new Vec3(facing.x, 0, facing.z);
        // A facing straight up or down has no horizontal heading, so only the vertical part
        // applies.
        if (flat.lengthSqr() <= 1.0E-12) return base.add(0, offset.vertical(), 0);
        Vec3 dir = flat.normalize();
        return base.add(dir.scale(offset.forward()))
                .add(new Vec3(-dir.z, 0, dir.x).scale(offset.right()))
                .add(0, offset.vertical(), 0);
    }

    private static Map<String, Offset> load() {
        try (InputStream stream = ReviewedEffectPlacement.class
                .getResourceAsStream("/assets/bks_weapon_arts/weapon_art_effect_placement.json")) {
            JsonObject root = JsonParser.parseReader(new InputStreamReader(Objects.requireNonNull(stream),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            // Only schema 1 is accepted; rows need clip, event, forward and vertical, right
            // defaults to 0, each part must be finite and within 16, and a repeated clip/event key
            // stops loading.
            if (root.get("schema").getAsInt() != 1) throw new IllegalStateException("Unknown effect placement schema");
            Map<String, Offset> map = new HashMap<>();
            for (JsonElement item : root.getAsJsonArray("overrides")) {
                JsonObject row = item.getAsJsonObject();
                double forward = row.get("forward").getAsDouble(), vertical = row.get("vertical").getAsDouble();
                double right = row.has("right") ? row.get("right").getAsDouble() : 0;
                if (!Double.isFinite(forward) || !Double.isFinite(vertical) || !Double.isFinite(right)
                        || Math.abs(forward) > 16 || Math.abs(vertical) > 16 || Math.abs(right) > 16)
                    throw new IllegalStateException("Invalid effect placement");
                String key = row.get("clip").getAsString() + "/" + row.get("event").getAsInt();
                if (map.putIfAbsent(key, new Offset(forward, vertical, right)) != null)
                    throw new IllegalStateException("Duplicate effect placement " + key);
            }
            return Map.copyOf(map);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read effect placement", e);
        }
    }

    public static Vec3 rightOf(Vec3 base, Vec3 facing, double distance) {
        if (!Double.isFinite(distance) || Math.abs(distance) > 16) throw new IllegalArgumentException("Invalid lateral placement");
        double hypot = Math.hypot(facing.x, facing.z);
        // Uses the same side direction as apply: facing (3, 0, 4) has hypot 5, so distance 2 moves
        // base by (-1.6, 0, 1.2); a vertical facing returns base unchanged.
        return hypot > 1.0E-12 ? base.add(-facing.z / hypot * distance, 0, facing.x / hypot * distance) : base;
    }
}
