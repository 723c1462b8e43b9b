/*
 * Loads passive poise bonuses per animation id and decides which bonus applies at a point in an
 * animation. read validates the JSON, checking schema 1, a positive fallback, non-negative
 * per-profile poise, unique ids and ordered windows, and produces immutable maps. bundled reads
 * the packaged resource through read. active combines the exact profile, its optional active
 * windows and the fallback into one Bonus or null.
 */
package com.bk.arts.art;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Schema-versioned performer poise profiles loaded from a bundled resource. */
public final class PerformerPoiseProfiles {

  public record Bonus(double extraPoise, boolean customHyperArmor) {}

  /**
   * Positive value from otherOwnedAttackPoise, used both as the emulation bonus and as the cap
   * outside a profile's windows.
   */
  private final double fallback;
  private final Map<String, Bonus> profiles;
  /**
   * Holds only profiles that declared activeWindows; profiles without windows apply for the whole
   * animation.
   */
  private final Map<String, List<RosterTimeline.Window>> activeWindows;
  public Map<String, Bonus> all() { return profiles; }

  public static PerformerPoiseProfiles bundled() {
    try (InputStream stream = PerformerPoiseProfiles.class.getResourceAsStream(
        "/assets/bks_weapon_arts/weapon_art_passive_poise.json")) {
      // A missing resource is reported here, before any parsing starts.
      if (stream == null) throw new IllegalStateException("Missing weapon-art passive poise profiles");
      return read(new InputStreamReader(stream, StandardCharsets.UTF_8));
    } catch (IOException error) {
      throw new IllegalStateException("Cannot load weapon-art passive poise profiles", error);
    }
  }

  private static void require(boolean value, String reason) {
    if (!value) throw new IllegalArgumentException(reason);
  }

  private PerformerPoiseProfiles(
      double fallback,
      Map<String, Bonus> profiles,
      Map<String, List<RosterTimeline.Window>> activeWindows
  ) {
    this.fallback = fallback;
    this.profiles = Map.copyOf(profiles);
    this.activeWindows = Map.copyOf(activeWindows);
  }

  /**
   * Null means no bonus. Requires artActive, a "bks_weapon_arts:" id, and elapsed in [-1e-6,
   * totalTime - 1e-6). With totalTime 2.0, elapsed 1.9999995 already gives null.
   */
  public Bonus active(String animation, double elapsed, double totalTime, boolean emulation, boolean artActive) {
    if (!artActive || animation == null || !animation.startsWith("bks_weapon_arts:")
        || !Double.isFinite(elapsed) || !Double.isFinite(totalTime)
        || totalTime <= 0.0D || elapsed < -1.0E-6D || elapsed >= totalTime - 1.0E-6D) return null;
    Bonus exact = profiles.get(animation);
    List<RosterTimeline.Window> windows = activeWindows.get(animation);
    // Outside its authored windows a profile is capped at the fallback poise and loses custom hyper armor.
    if (exact != null && windows != null) {
      boolean active = false;
      for (RosterTimeline.Window window : windows)
        if (elapsed >= window.start() - 1.0E-6D && elapsed < window.end() - 1.0E-6D) { active = true; break; }
      if (!active) return new Bonus(Math.min(exact.extraPoise(), fallback), false);
    }
    if (exact != null) return exact;
    // A namespaced id with no profile gets the fallback only in emulation, and otherwise no bonus.
    if (emulation) return new Bonus(fallback, false);
    return null;
  }

  public static PerformerPoiseProfiles read(Reader input) {
    JsonObject root = JsonParser.parseReader(input).getAsJsonObject();
    require(root.get("schema").getAsInt() == 1, "Unsupported performer poise schema");
    double fallback = root.get("otherOwnedAttackPoise").getAsDouble();
    require(Double.isFinite(fallback) && fallback > 0.0D, "Invalid owned attack poise fallback");
    Map<String, Bonus> values = new LinkedHashMap<>();
    Map<String, List<RosterTimeline.Window>> windowValues = new LinkedHashMap<>();
    for (var element : root.getAsJsonArray("profiles")) {
      JsonObject row = element.getAsJsonObject();
      String id = row.get("animation").getAsString();
      double extraPoise = row.get("finalExtraPoise").getAsDouble();
      require(id.startsWith("bks_weapon_arts:") && Double.isFinite(extraPoise) && extraPoise >= 0.0D,
          "Invalid performer poise profile: " + id);
      // putIfAbsent returns the existing value for a repeated id, which triggers the duplicate
      // error.
      require(values.putIfAbsent(id, new Bonus(extraPoise, row.get("customHyperArmor").getAsBoolean())) == null,
          "Duplicate performer poise profile: " + id);
      if (row.has("activeWindows")) {
        List<RosterTimeline.Window> authored = new ArrayList<>();
        // The cursor forces ascending, non-overlapping windows that may touch: [0,1] then [1,2]
        // passes, while [0,1] then [0.5,2] is rejected. The first start must be at least 0.
        double cursor = 0.0D;
        for (var authoredWindow : row.getAsJsonArray("activeWindows")) {
          JsonArray pair = authoredWindow.getAsJsonArray();
          double start = pair.get(0).getAsDouble();
          double end = pair.get(1).getAsDouble();
          require(pair.size() == 2 && Double.isFinite(start) && Double.isFinite(end)
              && start >= cursor && end > start, "Invalid performer poise window: " + id);
          authored.add(new RosterTimeline.Window(start, end));
          cursor = end;
        }
        windowValues.put(id, List.copyOf(authored));
      }
    }
    return new PerformerPoiseProfiles(fallback, values, windowValues);
  }
}
