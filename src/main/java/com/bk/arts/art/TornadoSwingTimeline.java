/*
 * Produces extra hit-cue times for the one Black Flame Tornado clip, spaced half a second apart
 * after its first contact. The cut-off END is read once, at class initialisation, from the
 * resource row whose clip equals CLIP and whose kind is tornado. additional takes the earliest
 * contact start from ArtSwingTimeline.forClip and adds cues until the clip duration or END,
 * whichever comes first.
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
import java.util.List;

/** Declares only the sustained Tornado ticks after the first contact. The
 * first contact itself remains the ordinary hit cue. */
public final class TornadoSwingTimeline {
    public static final String CLIP = "biped_weaponart_black_flame_tornado_040000";
    private static final double END = end();
    private TornadoSwingTimeline() {}

    private static double end() {
        try (InputStream stream = TornadoSwingTimeline.class.getResourceAsStream(
                "/assets/bks_weapon_arts/remaining_art_sources.json")) {
            JsonArray rows = JsonParser.parseReader(new InputStreamReader(
                    stream, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("rows");
            double end = Double.NaN;
            for (JsonElement value : rows) {
                JsonObject row = value.getAsJsonObject();
                // When several rows match, the last one wins, because end is overwritten on each
                // match.
                if (CLIP.equals(row.get("clip").getAsString())
                        && "tornado".equals(row.get("kind").getAsString())) {
                    // For example a release of 1.2 and a life of 40 give an end of 1.2 + 2.0 =
                    // 3.2.
                    end = row.get("release").getAsDouble()
                            + row.get("life").getAsDouble() / 20.0;
                }
            }
            // NaN remains only when no row matched or a value is not finite, so a missing tornado
            // row fails class initialisation.
            if (!Double.isFinite(end)) {
                throw new IllegalStateException("Missing Black Flame Tornado lifetime");
            }
            return end;
        } catch (IOException failure) {
            throw new IllegalStateException(failure);
        }
    }

    public static List<Double> additional(RosterTimeline.Clip source) {
        // Any other clip, or null, gets no extra cues.
        if (source == null || !CLIP.equals(source.id())) return List.of();
        List<RosterTrailWindows.Span> contacts = ArtSwingTimeline.forClip(source, false);
        if (contacts.isEmpty()) return List.of();
        double first = contacts.stream().mapToDouble(RosterTrailWindows.Span::start)
                .min().orElseThrow();
        List<Double> cues = new ArrayList<>();
        // The first contact itself is never added, since step starts at 1, and the 1e-6 margin
        // drops a cue landing exactly on the limit. With first 0.3, duration 2.0 and END 3.2 the
        // limit is 2.0 and the cues are 0.8, 1.3 and 1.8.
        for (int step = 1; first + step * 0.5 < Math.min(source.duration(), END) - 1.0e-6;
             step++) {
            cues.add(first + step * 0.5);
        }
        return List.copyOf(cues);
    }
}
