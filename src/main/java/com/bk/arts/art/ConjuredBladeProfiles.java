/*
 * Maps an animation source and a time to a conjured-blade stage, using windows parsed from a
 * bundled JSON resource when the class is first initialized. read builds an immutable map from
 * source key to a validated list of half-open windows, and stage scans the list for one source.
 * Any invalid row or a missing resource throws during initialization, so the class cannot be used
 * with partial data.
 */
package com.bk.arts.art;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** Half-open conjured blade stage windows per animation source, loaded from a bundled resource. */
public final class ConjuredBladeProfiles {
  private static final Map<String, List<Window>> ROWS = read();

  private ConjuredBladeProfiles() {}

  /**
   * Returns the highest stage among all windows of the source that cover the time, or -1 for a
   * null source, a non-finite time, an unknown source or no covering window. With windows [0,1)
   * stage 1 and [0.5,2) stage 2, time 0.5 gives 2, time 1.5 gives 2 and time 2.0 gives -1 because
   * end is exclusive.
   */
  public static int stage(String source, double time) {
    if (source == null || !Double.isFinite(time)) return -1;
    int value = -1;
    for (Window w : ROWS.getOrDefault(source, List.of()))
      if (time >= w.start() && time < w.end()) value = Math.max(value, w.stage());
    return value;
  }

  private static Map<String, List<Window>> read() {
    // A missing resource fails at requireNonNull, and an IOException is rethrown as
    // IllegalStateException.
    try (InputStream in = ConjuredBladeProfiles.class
        .getResourceAsStream("/assets/bks_weapon_arts/weapon_art_conjured_blades.json")) {
      JsonObject root = JsonParser
          .parseReader(new InputStreamReader(Objects.requireNonNull(in), StandardCharsets.UTF_8))
          .getAsJsonObject();
      Map<String, List<Window>> out = new HashMap<>();
      for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject("profiles")
          .entrySet()) {
        List<Window> windows = new ArrayList<>();
        for (JsonElement arr : entry.getValue().getAsJsonArray()) {
          JsonObject w = arr.getAsJsonObject();
          double start = w.get("start").getAsDouble();
          double end = w.get("end").getAsDouble();
          // Each row must have finite bounds, start at least 0, end strictly after start, and a
          // stage from 0 to 4; otherwise the whole load fails.
          int stage = w.get("stage").getAsInt();
          // Stage 4 is reserved for the horn calling storm source.
          if (!Double.isFinite(start)
              || !Double.isFinite(end)
              || start < 0.0
              || end <= start
              || stage < 0
              || stage > 4
              || (stage == 4
                  && !entry.getKey().equals("bks_weapon_arts:biped/assembled_arts/horn_calling_storm_040000")))
            throw new IllegalStateException("Invalid conjured blade window");
          windows.add(new Window(start, end, stage));
        }
        // Each source gets an unmodifiable list, and the outer map is also copied, so lookups
        // cannot change the loaded data.
        out.put(entry.getKey(), List.copyOf(windows));
      }
      return Map.copyOf(out);
    } catch (IOException error) {
      throw new IllegalStateException(error);
    }
  }

  public record Window(double start, double end, int stage) {}
}
