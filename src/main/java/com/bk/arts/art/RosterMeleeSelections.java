/*
 * Loads per-contact melee selections and trail-only marks from the bundled melee profile JSON,
 * checks them against the timeline, and resolves them for a clip either by slot index or by time.
 * Keys are clip id plus source event. A slot index is a position in weaponPhases, which holds the
 * clip's Tool_ phases sorted by preDelay. Every key must name exactly one such phase.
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
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/// Weapon-contact selections for the bundled clips.
public final class RosterMeleeSelections {
  /// A source event is the data key; the phase index exists only at a binding call site.
  public record Key(String clip, int sourceEvent) {}

  /// Multipliers and reaction applied at that event.
  public record Selection(float healthMultiplier, double outgoingStanceMultiplier,
      int sourceDamageLevel, String reaction, boolean weaponTrail) {}

  private final Map<Key, Selection> selected;
  /**
   * Keys that draw a trail without a selection. read keeps these apart from the selected keys.
   */
  private final Set<Key> trailOnly;

  private RosterMeleeSelections(Map<Key, Selection> selected, Set<Key> trailOnly) {
    this.selected = Map.copyOf(selected);
    this.trailOnly = Set.copyOf(trailOnly);
  }

  public Map<Key, Selection> all() {
    return selected;
  }

  public static RosterMeleeSelections bundled(RosterTimeline timeline) {
    try (InputStream input =
        RosterMeleeSelections.class.getResourceAsStream(
            "/assets/bks_weapon_arts/weapon_art_melee_profiles.json")) {
      if (input == null) {
        throw new IllegalStateException("Missing selected melee profiles");
      }
      // The reader wraps the stream, which try-with-resources closes after read returns.
      return read(new InputStreamReader(input, StandardCharsets.UTF_8), timeline);
    } catch (IOException exception) {
      throw new IllegalStateException("Cannot read selected melee profiles", exception);
    }
  }

  /// Parses and validates selections and trails against the timeline.
  public static RosterMeleeSelections read(Reader source, RosterTimeline timeline) {
    JsonObject root = JsonParser.parseReader(source).getAsJsonObject();
    require(root.get("schema").getAsInt() == 1, "Unsupported melee profile schema");
    Map<Key, Selection> values = new LinkedHashMap<>();
    for (JsonElement element : root.getAsJsonArray("selections")) {
      JsonObject object = element.getAsJsonObject();
      Key key = new Key(
          object.get("clip").getAsString(), object.get("sourceEvent").getAsInt());
      RosterTimeline.Clip clip = timeline.clip(key.clip());
      require(clip != null, "Unknown melee clip: " + key.clip());
      // Zero matching weapon phases fail here, and so do two or more.
      require(
          weaponPhases(clip).stream()
                  .filter(phase -> phase.sourceEvent() == key.sourceEvent())
                  .count()
              == 1L,
          "Selected source event must name one native weapon contact: " + key);
      Selection selection = new Selection(
          object.get("healthMultiplier").getAsFloat(),
          object.get("outgoingStanceMultiplier").getAsDouble(),
          object.get("sourceDamageLevel").getAsInt(),
          object.get("reaction").getAsString(),
          object.get("weaponTrail").getAsBoolean());
      // The health multiplier must be strictly positive, while the stance multiplier may be zero.
      // NaN and infinities fail both checks.
      require(
          Float.isFinite(selection.healthMultiplier()) && selection.healthMultiplier() > 0F
              && Double.isFinite(selection.outgoingStanceMultiplier())
              && selection.outgoingStanceMultiplier() >= 0D,
          "Invalid selected melee multiplier: " + key);
      // The damage level must lie in 0 to 11 inclusive, and the reaction must be one of the eleven
      // listed names.
      require(
          selection.sourceDamageLevel() >= 0 && selection.sourceDamageLevel() <= 11
              && Set.of("minimum", "short", "medium", "long", "push", "weakpoint",
                  "knockdown", "blowaway", "launch", "slam", "breath")
                  .contains(selection.reaction()),
          "Invalid source melee reaction: " + key);
      require(values.putIfAbsent(key, selection) == null,
          "Duplicate selected melee contact: " + key);
    }
    // Trails may name contacts that have no selection.
    Set<Key> trails = new HashSet<>();
    if (root.has("trails")) {
      for (JsonElement element : root.getAsJsonArray("trails")) {
        JsonObject object = element.getAsJsonObject();
        Key key = new Key(
            object.get("clip").getAsString(), object.get("sourceEvent").getAsInt());
        RosterTimeline.Clip clip = timeline.clip(key.clip());
        require(clip != null
                && weaponPhases(clip).stream()
                        .filter(phase -> phase.sourceEvent() == key.sourceEvent())
                        .count()
                    == 1L,
            "Trail must name one native weapon contact: " + key);
        // A trail entry must not repeat a selected key, whose own weaponTrail flag already covers
        // it, and must not repeat another trail.
        require(!values.containsKey(key) && trails.add(key),
            "Duplicate trail contact: " + key);
      }
    }
    return new RosterMeleeSelections(values, trails);
  }

  /// Looks up the source event for a slot index in the clip's sorted weapon phases.
  public Selection forPhase(RosterTimeline.Clip clip, int index) {
    // An index outside the weapon phases throws from List.get. A phase without a selection yields
    // null.
    RosterTimeline.Phase phase = weaponPhases(clip).get(index);
    return selected.get(new Key(clip.id(), phase.sourceEvent()));
  }

  public boolean weaponTrail(RosterTimeline.Clip clip, int index) {
    RosterTimeline.Phase phase = weaponPhases(clip).get(index);
    Key key = new Key(clip.id(), phase.sourceEvent());
    Selection selection = selected.get(key);
    // && binds tighter than ||, so a trail-only key or a selection with weaponTrail set gives
    // true.
    return trailOnly.contains(key) || selection != null && selection.weaponTrail();
  }

  private static void require(boolean condition, String message) {
    if (!condition) {
      throw new IllegalArgumentException(message);
    }
  }

  /// Chooses the selection with the largest stance multiplier among the weapon
  /// phases active at this time.
  public Selection atContact(RosterTimeline.Clip clip, double seconds) {
    if (!Double.isFinite(seconds)) {
      return null;
    }
    Selection chosen = null;
    for (RosterTimeline.Phase phase : weaponPhases(clip)) {
      // Uses the same inclusive window and 1e-6 tolerance as RosterFlatContacts.atContact.
      if (seconds < AttackTickTiming.open(phase.preDelay()) - 1.0E-6
          || seconds > AttackTickTiming.close(phase.contact()) + 1.0E-6) {
        continue;
      }
      Selection candidate = selected.get(new Key(clip.id(), phase.sourceEvent()));
      // The strict > keeps the earlier phase on a tie, so two active selections both at 1.2
      // resolve to the one with the smaller preDelay.
      if (candidate != null
          && (chosen == null
              || candidate.outgoingStanceMultiplier()
                  > chosen.outgoingStanceMultiplier())) {
        chosen = candidate;
      }
    }
    return chosen;
  }

  public static List<RosterTimeline.Phase> weaponPhases(RosterTimeline.Clip clip) {
    // The sort is stable, so phases with equal preDelay keep their order from clip.phases(). Every
    // slot index depends on this order.
    return clip.phases().stream()
        .filter(phase -> phase.joint().startsWith("Tool_"))
        .sorted(Comparator.comparingDouble(RosterTimeline.Phase::preDelay))
        .toList();
  }
}
