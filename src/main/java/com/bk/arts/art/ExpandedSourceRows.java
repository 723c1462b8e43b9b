/*
 * Builds two lookup tables from bundled JSON during class initialization: a set of clip-and-event
 * keys for rows flagged as expanded, and a map from combat profile to weapon stance rate. accepts
 * and weaponRate only query these immutable copies. Duplicate keys, bad rates or a missing
 * resource throw while the class loads.
 */
package com.bk.arts.art;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Expanded effect rows and per-profile weapon stance rates loaded from bundled resources.
 */
public final class ExpandedSourceRows {
  private ExpandedSourceRows() {}

  private static final Set<String> EVENTS = events();
  private static final Map<String, Double> SCALES = scales();

  /** Exact clip+event identity. */
  public static boolean accepts(String clip, int event) {
    // The key must be built exactly as events() builds it: clip "x" at event 12 becomes "x/12", so
    // a different separator or format never matches.
    return EVENTS.contains(clip + "/" + event);
  }

  /** Weapon stance rate of the profile; 0.0 when the profile has none. */
  public static double weaponRate(String profile) {
    return SCALES.getOrDefault(profile, 0.0D);
  }

  private static JsonObject read(String name) {
    // A missing resource fails at requireNonNull, and an IOException is wrapped in
    // IllegalStateException.
    try (InputStream in = ExpandedSourceRows.class.getResourceAsStream("/assets/bks_weapon_arts/" + name)) {
      return JsonParser.parseReader(new InputStreamReader(Objects.requireNonNull(in), StandardCharsets.UTF_8))
          .getAsJsonObject();
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  private static Set<String> events() {
    Set<String> out = new HashSet<>();
    for (JsonElement v : read("remaining_art_sources.json").getAsJsonArray("rows")) {
      JsonObject r = v.getAsJsonObject();
      // Rows without an "expanded" field, or with it set to false, are skipped.
      if (r.has("expanded") && r.get("expanded").getAsBoolean()) {
        String key = r.get("clip").getAsString() + "/" + r.get("event").getAsInt();
        // Set.add returns false for a repeat, so the same clip and event listed twice aborts
        // loading.
        if (!out.add(key)) throw new IllegalStateException("Duplicate expanded effect " + key);
      }
    }
    return Set.copyOf(out);
  }

  private static Map<String, Double> scales() {
    Map<String, Double> out = new HashMap<>();
    for (Map.Entry<String, JsonElement> e : read("weapon_art_combat_profiles.json").getAsJsonObject("profiles")
        .entrySet()) {
      JsonObject p = e.getValue().getAsJsonObject();
      // Profiles without the field are left out, which is why weaponRate answers 0.0 for them; a
      // rate of exactly 0 is accepted.
      if (!p.has("weaponStanceRate")) continue;
      double rate = p.get("weaponStanceRate").getAsDouble();
      if (!Double.isFinite(rate) || rate < 0.0D) throw new IllegalStateException("Invalid weapon stance rate");
      out.put(e.getKey(), rate);
    }
    return Map.copyOf(out);
  }
}
