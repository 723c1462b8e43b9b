/*
 * Builds the effect list for each roster clip and routes due effects to handlers. events merges a
 * clip's own effects with synthetic contacts. bind registers one handler per clip and source event
 * after checking that the event can be dispatched. finish compares the animation player's previous
 * and current elapsed times and dispatches the effects whose start falls in between. dispatch
 * tries the Elfriede blackflame path first, then a bound handler, then RosterEffectBindings. The
 * handler map is static and concurrent and is shared by every caller.
 */
package com.bk.arts.art;

import com.bk.arts.vfx.effect.ElfriedeBlackflame;
import com.bk.arts.vfx.effect.RosterEffectBindings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/// Dispatch registry keyed by clip and source event.
public final class RosterEffectHooks {
  /**
   * Holds one handler per clip and source event. Entries are only ever added, never removed or
   * replaced.
   */
  private static final Map<Key, BiConsumer<LivingEntityPatch<?>, RosterTimeline.Effect>> HANDLERS =
      new ConcurrentHashMap<>();

  private RosterEffectHooks() {}

  /// Returns the clip's source effects plus synthetic contacts for phases without one.
  public static List<RosterTimeline.Effect> events(String clipId) {
    RosterTimeline.Clip clip = RosterAnimations.timeline().clip(clipId);
    if (clip == null) {
      throw new IllegalArgumentException("Unknown roster clip: " + clipId);
    }
    List<RosterTimeline.Effect> events = new ArrayList<>();
    for (RosterTimeline.Effect event : clip.effects()) {
      // Effects that SourceArtTiming marks as incoming are moved to start at 0 and keep their end,
      // so they are due from the first tick.
      events.add(
          SourceArtTiming.incoming(clip, event.sourceEvent())
              ? new RosterTimeline.Effect(
                  event.sourceEvent(), event.kind(), 0D, event.end())
              : event);
    }
    // Phases without a matching source event get a contact effect spanning
    // their active window.
    for (RosterTimeline.Phase phase : clip.phases()) {
      // A phase whose event number already appears gets no synthetic effect. Otherwise a Root
      // joint gives area_contact and any other joint gives weapon_contact, spanning open(preDelay)
      // to close(contact).
      if (events.stream().noneMatch(event -> event.sourceEvent() == phase.sourceEvent())) {
        events.add(
            new RosterTimeline.Effect(
                phase.sourceEvent(),
                "Root".equals(phase.joint()) ? "area_contact" : "weapon_contact",
                AttackTickTiming.open(phase.preDelay()),
                AttackTickTiming.close(phase.contact())));
      }
    }
    // The list is rebuilt and copied on every call, so bind and finish each recompute it.
    return List.copyOf(events);
  }

  /// Binds a handler to a source effect that is dispatchable within the clip.
  public static void bind(String clipId, int sourceEvent,
      BiConsumer<LivingEntityPatch<?>, RosterTimeline.Effect> handler) {
    Objects.requireNonNull(handler, "handler");
    RosterTimeline.Clip clip = RosterAnimations.timeline().clip(clipId);
    // A handler can only target an event that events produces and that is dispatchable within the
    // clip's duration. An unknown clip also throws here.
    if (clip == null
        || events(clipId).stream()
            .noneMatch(event ->
                event.sourceEvent() == sourceEvent
                    && event.dispatchable(clip.duration()))) {
      throw new IllegalArgumentException(
          "No in-clip source effect: " + clipId + "/" + sourceEvent);
    }
    // A second bind for the same clip and event throws and leaves the first handler in place.
    if (HANDLERS.putIfAbsent(new Key(clipId, sourceEvent), handler) != null) {
      throw new IllegalStateException(
          "Effect already bound: " + clipId + "/" + sourceEvent);
    }
  }

  /// Dispatches the effects whose start falls within the last elapsed interval.
  static void finish(String clipId, LivingEntityPatch<?> patch) {
    AnimationPlayer player = patch.getAnimator().getPlayerFor(null);
    float previous = player.getPrevElapsedTime();
    float current = player.getElapsedTime();
    double duration = RosterAnimations.timeline().clip(clipId).duration();
    for (RosterTimeline.Effect event : events(clipId)) {
      if (!event.dispatchable(duration)) {
        continue;
      }
      // The half-open test previous <= time < current fires each effect in exactly one tick. A
      // start equal to current waits for the next tick instead of firing twice.
      float time = (float) AttackTickTiming.close(event.start());
      if (previous <= time && time < current) {
        dispatch(clipId, event, patch);
      }
    }
  }

  public static boolean bound(String clipId, int sourceEvent) {
    // An event counts as bound if any of the three routes that dispatch uses would handle it.
    return ElfriedeSource.application(clipId, sourceEvent)
        || HANDLERS.containsKey(new Key(clipId, sourceEvent))
        || RosterEffectBindings.bound(clipId, sourceEvent);
  }

  static void dispatch(String clipId, RosterTimeline.Effect event,
      LivingEntityPatch<?> patch) {
    // The Elfriede source takes priority over any handler registered through bind.
    if (ElfriedeSource.application(clipId, event.sourceEvent())) {
      ElfriedeBlackflame.apply(
          patch.getOriginal(),
          clipId, event.sourceEvent());
      return;
    }
    BiConsumer<LivingEntityPatch<?>, RosterTimeline.Effect> handler =
        HANDLERS.get(new Key(clipId, event.sourceEvent()));
    if (handler != null) {
      handler.accept(patch, event);
    } else {
      RosterEffectBindings.dispatch(clipId, event, patch);
    }
  }

  private record Key(String clip, int event) {}
}
