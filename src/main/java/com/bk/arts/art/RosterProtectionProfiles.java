/*
 * Loads per-clip protection windows from a bundled JSON resource and answers which protection
 * applies at a given clip time. bundled opens the resource and passes it, together with the roster
 * timeline, to read. read checks the schema, clip ids, window order and values before building an
 * immutable map. After that, active only scans the windows of the requested clip.
 */
package com.bk.arts.art;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Timed protection of roster clips: inside a window the performer gains extra poise and,
 * optionally, hyper armor. Read from a bundled resource and validated against the roster.
 */
public final class RosterProtectionProfiles {
    private static final String RESOURCE = "/assets/bks_weapon_arts/weapon_art_protection_windows.json";

    /**
     * Extra poise (never negative, checked in read) and whether hyper armor is granted.
     */
    public record Protection(double extraPoise, boolean hyperArmor) {}

    /**
     * Covers start inclusive to end exclusive, in the clip's time units.
     */
    private record Window(double start, double end, Protection protection) {}

    /** Animation registry id ("bks_weapon_arts:" plus a roster clip path) to its sorted windows. */
    private final Map<String, List<Window>> windows;

    private RosterProtectionProfiles(Map<String, List<Window>> windows) {
        // An immutable copy; the window lists are already immutable (List.copyOf in read), so the
        // profiles cannot change after loading.
        this.windows = Map.copyOf(windows);
    }

    /** A missing resource is an error; bad content throws IllegalArgumentException. */
    public static RosterProtectionProfiles bundled() {
        try (InputStream stream = RosterProtectionProfiles.class.getResourceAsStream(RESOURCE)) {
            if (stream == null) throw new IllegalStateException("Missing roster protection windows");
            return read(new InputStreamReader(stream, StandardCharsets.UTF_8), RosterAnimations.timeline());
        } catch (IOException error) {
            throw new IllegalStateException("Cannot read roster protection windows", error);
        }
    }

    /**
     * The protection active at the time (half-open windows), or null. The time may be negative
     * while linking in; no window covers it then.
     */
    public Protection active(String animationId, double time) {
        // A NaN or infinite time matches nothing.
        if (animationId == null || !Double.isFinite(time)) return null;
        for (Window window : windows.getOrDefault(animationId, List.of())) {
            // The first matching window wins. With windows [0.2, 0.5) and [0.5, 0.8), time 0.5
            // returns the second window's protection.
            if (time >= window.start() && time < window.end()) return window.protection();
        }
        return null;
    }

    private static RosterProtectionProfiles read(Reader source, RosterTimeline timeline) {
        JsonObject root = JsonParser.parseReader(source).getAsJsonObject();
        require(root.get("schema").getAsInt() == 1, "Unsupported protection schema");
        Set<String> clips = new HashSet<>();
        // Roster paths are namespaced here so they compare directly with the animation ids in the
        // file.
        for (RosterTimeline.Clip clip : timeline.clips().values()) clips.add("bks_weapon_arts:" + clip.path());
        Map<String, List<Window>> result = new LinkedHashMap<>();
        for (JsonElement element : root.getAsJsonArray("profiles")) {
            JsonObject row = element.getAsJsonObject();
            String id = row.get("animation").getAsString();
            // Only roster clips carry protection, so every id must name one of their paths.
            require(clips.contains(id), "Protection for a clip outside the roster: " + id);
            List<Window> list = new ArrayList<>();
            // Windows are sorted and do not overlap; touching windows are allowed.
            double cursor = 0.0D;
            for (JsonElement value : row.getAsJsonArray("windows")) {
                JsonObject w = value.getAsJsonObject();
                double start = w.get("start").getAsDouble(), end = w.get("end").getAsDouble();
                double poise = w.get("extraPoise").getAsDouble();
                require(Double.isFinite(start) && Double.isFinite(end) && start >= cursor && end > start
                        && Double.isFinite(poise) && poise >= 0.0D, "Invalid protection window: " + id);
                list.add(new Window(start, end, new Protection(poise, w.get("hyperArmor").getAsBoolean())));
                cursor = end;
            }
            // A second row for the same id fails here. A row with an empty windows array stores an
            // empty list, so that clip gets no protection.
            require(result.putIfAbsent(id, List.copyOf(list)) == null, "Duplicate protection profile: " + id);
        }
        return new RosterProtectionProfiles(result);
    }

    private static void require(boolean condition, String message) {
        if (!condition) throw new IllegalArgumentException(message);
    }
}
