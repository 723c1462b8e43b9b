/*
 * Loads a JSON resource of per-clip weapon visual windows once, when the class initialises, and
 * answers lookups against it. load checks the schema number, turns each profile into emission and
 * ribbon span lists through read, and requires every alias to point at a loaded profile, so a
 * malformed resource fails at class initialisation rather than at a later lookup. forClip resolves
 * a clip name through the alias map to its profile. strength and disabled build on forClip to
 * answer whether a time falls inside a window and whether a clip declares a profile with no
 * windows at all.
 */
package com.bk.arts.art;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public final class SourceVisualWindows {
    /**
     * Emission and ribbon spans of one profile; read hands back unmodifiable copies of both lists.
     */
    public record Profile(List<RosterTrailWindows.Span> emission,
                          List<RosterTrailWindows.Span> ribbon) {}

    private record Data(Map<String, Profile> profiles, Map<String, String> aliases) {}

    /**
     * Built in the static initialiser, so an IllegalStateException from load surfaces as a class
     * initialisation failure on first use of any method.
     */
    private static final Data DATA = load();

    private SourceVisualWindows() {}

    private static Data load() {
        try (InputStream stream = SourceVisualWindows.class.getResourceAsStream(
                "/assets/bks_weapon_arts/weapon_art_visual_windows.json")) {
            if (stream == null) throw new IllegalStateException("Missing authored visual windows");
            JsonObject root = JsonParser.parseReader(
                    new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
            // Only schema 1 is accepted; any other number rejects the whole resource.
            if (root.get("schema").getAsInt() != 1) {
                throw new IllegalStateException("Unknown visual-window schema");
            }
            Map<String, Profile> profiles = new LinkedHashMap<>();
            for (var entry : root.getAsJsonObject("profiles").entrySet()) {
                JsonObject row = entry.getValue().getAsJsonObject();
                profiles.put(entry.getKey(), new Profile(
                        read(row.getAsJsonArray("emission")),
                        read(row.getAsJsonArray("ribbon"))));
            }
            // Aliases are read after every profile is in place, so an alias may name a profile
            // regardless of JSON order; an alias naming an unknown id aborts loading.
            Map<String, String> aliases = new LinkedHashMap<>();
            for (var entry : root.getAsJsonObject("aliases").entrySet()) {
                String id = entry.getValue().getAsString();
                if (!profiles.containsKey(id)) {
                    throw new IllegalStateException("Unknown visual clip " + id);
                }
                aliases.put(entry.getKey(), id);
            }
            // Map.copyOf makes both maps unmodifiable and does not keep the LinkedHashMap
            // insertion order.
            return new Data(Map.copyOf(profiles), Map.copyOf(aliases));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read authored visual windows", e);
        }
    }

    private static List<RosterTrailWindows.Span> read(JsonArray values) {
        List<RosterTrailWindows.Span> result = new ArrayList<>();
        for (JsonElement value : values) {
            JsonObject w = value.getAsJsonObject();
            double start = w.get("start").getAsDouble(),
                    end = w.get("end").getAsDouble();
            String hand = w.get("hand").getAsString(), joint = w.get("joint").getAsString();
            // A window is kept only if both bounds are finite, start is at least 0 and end is
            // strictly after start, and hand and joint match as a pair, MAIN_HAND with Tool_R or
            // OFF_HAND with Tool_L. For example start 0.2 with end 0.2 is rejected, as is
            // MAIN_HAND with Tool_L.
            if (!Double.isFinite(start) || !Double.isFinite(end)
                    || start < 0 || end <= start
                    || !("MAIN_HAND".equals(hand) && "Tool_R".equals(joint)
                    || "OFF_HAND".equals(hand) && "Tool_L".equals(joint))) {
                throw new IllegalStateException("Invalid authored weapon window");
            }
            // Span takes joint before hand, the reverse of the order they are read above.
            result.add(new RosterTrailWindows.Span(start, end, joint, hand));
        }
        return List.copyOf(result);
    }

    /** Null means the clip has no declared profile. */
    public static Profile forClip(String clip) {
        // Only the alias map is consulted, so a clip whose name equals a profile key but has no
        // alias entry also yields null.
        if (clip == null) return null;
        String id = DATA.aliases().get(clip);
        return id == null ? null : DATA.profiles().get(id);
    }

    /**
     * Returns -1 when the clip has no profile, 1 when seconds lies inside any emission or ribbon
     * window for the hand, and 0 otherwise. A null hand matches every window, and each bound is
     * widened by 1e-6, so for a window from 0.5 to 1.0 the time 1.0000005 still counts as inside.
     */
    public static float strength(String clip, double seconds, String hand) {
        Profile profile = forClip(clip);
        if (profile == null) return -1;
        for (RosterTrailWindows.Span w : Stream.concat(
                profile.emission().stream(),
                profile.ribbon().stream()).toList()) {
            if (hand == null || hand.equals(w.hand())) {
                if (seconds >= w.start() - 1.0e-6 && seconds <= w.end() + 1.0e-6) return 1;
            }
        }
        return 0;
    }

    /**
     * True only for a clip with a profile whose emission and ribbon lists are both empty; a clip
     * with no profile is not disabled.
     */
    public static boolean disabled(String clip) {
        Profile profile = forClip(clip);
        return profile != null && profile.emission().isEmpty() && profile.ribbon().isEmpty();
    }
}
