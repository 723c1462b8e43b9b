/*
 * Reads flat stance values for single weapon contacts from the bundled melee profile JSON and
 * checks each one against the timeline. atContact then finds the weapon phases of a clip that are
 * active at a given time and turns the largest of their flats into an Impact. Keys use the same
 * clip and source event pair as RosterMeleeSelections.
 */
package com.bk.arts.art;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/// Flat stance values for weapon contacts of the bundled clips.
public final class RosterFlatContacts {
  /// Poise and stance from a flat contact.
  public record Impact(double poise, double stance, boolean retainWeaponMaximum) {}

  private final Map<RosterMeleeSelections.Key, Double> flats;

  private RosterFlatContacts(Map<RosterMeleeSelections.Key, Double> flats) {
    this.flats = Map.copyOf(flats);
  }

  public static RosterFlatContacts bundled(RosterTimeline timeline) {
    try (InputStream input =
        RosterFlatContacts.class.getResourceAsStream(
            "/assets/bks_weapon_arts/weapon_art_melee_profiles.json")) {
      if (input == null) {
        throw new IllegalStateException("Missing melee profiles");
      }
      JsonObject root =
          JsonParser.parseReader(new InputStreamReader(
                  input, StandardCharsets.UTF_8))
              .getAsJsonObject();
      Map<RosterMeleeSelections.Key, Double> values = new LinkedHashMap<>();
      // flatContacts is optional. Without it no contact has a flat, and atContact always returns
      // null.
      if (root.has("flatContacts")) {
        for (JsonElement row : root.getAsJsonArray("flatContacts")) {
          JsonObject item = row.getAsJsonObject();
          RosterMeleeSelections.Key key = new RosterMeleeSelections.Key(
              item.get("clip").getAsString(), item.get("sourceEvent").getAsInt());
          RosterTimeline.Clip clip = timeline.clip(key.clip());
          double stance = item.get("sourceStanceFlat").getAsDouble();
          // A row must name a known clip and an event carried by exactly one weapon phase, with a
          // finite, non-negative stance and a key not seen before. Otherwise the whole load fails.
          if (clip == null
              || RosterMeleeSelections.weaponPhases(clip).stream()
                  .filter(phase -> phase.sourceEvent() == key.sourceEvent())
                  .count() != 1L
              || !Double.isFinite(stance)
              || stance < 0D
              || values.putIfAbsent(key, stance) != null) {
            throw new IllegalArgumentException("Invalid flat contact: " + key);
          }
        }
      }
      return new RosterFlatContacts(values);
    } catch (IOException failure) {
      throw new IllegalStateException("Cannot read flat contacts", failure);
    }
  }

  /// Uses the maximum flat among the weapon phases active at this time. The
  /// weapon maximum is retained when an active phase has no flat.
  public Impact atContact(RosterTimeline.Clip clip, double seconds) {
    if (!Double.isFinite(seconds)) {
      return null;
    }
    Double stance = null;
    boolean unaudited = false;
    for (RosterTimeline.Phase phase : RosterMeleeSelections.weaponPhases(clip)) {
      // A phase is active from open(preDelay) through close(contact), both ends inclusive, with a
      // 1e-6 tolerance that absorbs rounding at the edges.
      if (seconds < AttackTickTiming.open(phase.preDelay()) - 1.0E-6
          || seconds > AttackTickTiming.close(phase.contact()) + 1.0E-6) {
        continue;
      }
      Double candidate = flats.get(
          new RosterMeleeSelections.Key(clip.id(), phase.sourceEvent()));
      if (candidate == null) {
        // Any active phase without a flat sets retainWeaponMaximum in the result.
        unaudited = true;
      } else {
        stance = stance == null ? candidate : Math.max(stance, candidate);
      }
    }
    // Poise is ten times the stance. With active flats of 2.0 and 3.5, the stance is 3.5 and the
    // poise 35.0. The result is null when no active phase has a flat.
    return stance == null
        ? null
        : new Impact(stance * 10.0D, stance, unaudited);
  }
}
