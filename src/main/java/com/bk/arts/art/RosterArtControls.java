/*
 * Loads the bundled art input graph once, when the class initialises, into an unmodifiable map of
 * profiles keyed by art id, and answers lookups against it. Each profile has an entry stage, an
 * optional hold, a walk map and rules. Each rule is an edge from one stage to another under one
 * input name, accepted only inside its time windows. Callers turn an ArtInput into a rule input
 * name with button and then filter edges with Profile.rules. Stamped ids that carry the
 * bks_weapon_arts: prefix are resolved through the same map.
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
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/// Validated projection of the bundled art input graph.
public final class RosterArtControls {
  /// Time windows where one graph edge is accepted.
  public record Rule(
      String from,
      String to,
      String input,
      List<RosterTimeline.Window> windows,
      boolean pay,
      boolean requiresHeld) {
    /**
     * Accepts the edge when at least one window overlaps the span from the previous to the current
     * time, as judged by Window.overlaps.
     */
    public boolean available(double previous, double current) {
      return windows.stream().anyMatch(window -> window.overlaps(previous, current));
    }

    /**
     * True once no window ends after current. A rule with no windows counts as expired, because
     * noneMatch on an empty stream is true.
     */
    public boolean expired(double current) {
      return windows.stream().noneMatch(window -> current < window.end());
    }
  }

  /// A complete input graph for one art.
  public record Profile(
      String id,
      String entry,
      String hold,
      Map<String, String> walks,
      List<Rule> rules,
      String guide) {
    /**
     * Keeps file order and returns an empty list when no edge leaves stage under this input.
     */
    public List<Rule> rules(String stage, String input) {
      return rules.stream()
          .filter(rule -> rule.from().equals(stage) && rule.input().equals(input))
          .toList();
    }

    /**
     * light and heavy are the names that button gives for ATTACK_CLICK and RIGHT_CLICK.
     */
    public boolean mouseBranches() {
      return rules.stream()
          .anyMatch(rule -> rule.input().equals("light") || rule.input().equals("heavy"));
    }
  }

  /**
   * Built during class initialisation, so a read or validation failure in load surfaces when the
   * class is first used.
   */
  private static final Map<String, Profile> PROFILES = load();

  private RosterArtControls() {}

  public static Profile profile(String id) {
    return PROFILES.get(id);
  }

  public static Map<String, Profile> profiles() {
    return PROFILES;
  }

  public static String button(ArtInput input) {
    return switch (input) {
      case ART_PRESS -> "press";
      case ATTACK_CLICK -> "light";
      case RIGHT_CLICK -> "heavy";
      // Any other input maps to null, which equals no rule's input, so it opens no edge.
      default -> null;
    };
  }

  public static boolean capturesAttack(String stamped) {
    if (stamped == null || !stamped.startsWith("bks_weapon_arts:")) {
      return false;
    }
    // The namespace prefix is stripped to get the profile id, so "bks_weapon_arts:x" looks up "x".
    Profile profile = profile(stamped.substring("bks_weapon_arts:".length()));
    // The attack is captured when any rule listens for light or for an input name starting with
    // r1_.
    return profile != null
        && profile.rules().stream()
            .anyMatch(rule -> rule.input().equals("light") || rule.input().startsWith("r1_"));
  }

  public static boolean observesMouse(String stamped) {
    if (stamped == null || !stamped.startsWith("bks_weapon_arts:")) {
      return false;
    }
    Profile profile = profile(stamped.substring("bks_weapon_arts:".length()));
    return profile != null && profile.mouseBranches();
  }

  private static Map<String, Profile> load() {
    try (InputStream input =
        RosterArtControls.class.getResourceAsStream(
            "/assets/bks_weapon_arts/weapon_art_controls.json")) {
      // A missing resource gives an empty map instead of an error, so every profile lookup then
      // returns null.
      if (input == null) {
        return Map.of();
      }
      JsonObject root =
          JsonParser.parseReader(new InputStreamReader(input, StandardCharsets.UTF_8))
              .getAsJsonObject();
      if (root.get("schema").getAsInt() != 1) {
        throw new IllegalArgumentException("Unknown art input schema");
      }
      Map<String, Profile> profiles = new LinkedHashMap<>();
      for (JsonElement row : root.getAsJsonArray("arts")) {
        JsonObject source = row.getAsJsonObject();
        Map<String, String> walks = new LinkedHashMap<>();
        source
            .getAsJsonObject("walks")
            .entrySet()
            .forEach(walk -> walks.put(walk.getKey(), walk.getValue().getAsString()));
        List<Rule> rules = new ArrayList<>();
        for (JsonElement rule : source.getAsJsonArray("rules")) {
          JsonObject value = rule.getAsJsonObject();
          List<RosterTimeline.Window> windows = new ArrayList<>();
          for (JsonElement windowRow : value.getAsJsonArray("windows")) {
            JsonArray bounds = windowRow.getAsJsonArray();
            double start = bounds.get(0).getAsDouble();
            double end = bounds.get(1).getAsDouble();
            // Each window must be finite, start at zero or later and have positive length. For
            // example, [0.5, 0.5] is rejected. The message names the art, not the rule.
            if (!Double.isFinite(start)
                || !Double.isFinite(end)
                || start < 0
                || end <= start) {
              throw new IllegalArgumentException("Invalid input window: " + source.get("id"));
            }
            windows.add(new RosterTimeline.Window(start, end));
          }
          rules.add(
              new Rule(
                  value.get("from_stage").getAsString(),
                  value.get("to_stage").getAsString(),
                  value.get("input").getAsString(),
                  List.copyOf(windows),
                  value.get("pay").getAsBoolean(),
                  value.get("requires_art_held").getAsBoolean()));
        }
        String id = source.get("id").getAsString();
        Profile profile =
            new Profile(
                id,
                source.get("entry").getAsString(),
                source.get("hold").isJsonNull() ? null : source.get("hold").getAsString(),
                Map.copyOf(walks),
                List.copyOf(rules),
                source.get("guide").getAsString());
        // putIfAbsent returns the earlier profile for a repeated id, which makes the load fail.
        // LinkedHashMap keeps the file order of the arts.
        if (profiles.putIfAbsent(id, profile) != null) {
          throw new IllegalArgumentException("Duplicate art inputs: " + id);
        }
      }
      return Collections.unmodifiableMap(profiles);
    } catch (IOException exception) {
      throw new IllegalStateException("Cannot read art inputs", exception);
    }
  }
}
