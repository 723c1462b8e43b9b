/*
 * Works out, for a clip, when each hand's swing trail first opens, and registers server-side
 * animation events at those times that apply an elemental weapon coating through a caller-supplied
 * Application. starts resolves the clip to its roster stage and builds trail spans, either from
 * authored visual windows or from the clip's phases. A start override read from a bundled JSON can
 * replace the earliest span's start, and the spans are then reduced to one start per hand. attach
 * turns each start into an event, and reached filters the contact and picks an element from the
 * hand's school. reached also records, per wielder, which stack was coated in the current release
 * generation so the same stack is not coated twice; clear empties that record.
 */
package com.bk.arts.compat;

import com.bk.arts.art.AttackTickTiming;
import com.bk.arts.art.RosterAnimations;
import com.bk.arts.art.RosterTimeline;
import com.bk.arts.art.RosterTrailWindows;
import com.bk.arts.art.SourceVisualWindows;
import com.bk.arts.art.WeaponArtActivity;
import com.bk.arts.art.WeaponSwingTrails;
import com.bk.arts.client.ParticleSchoolProfiles;
import com.bk.arts.vfx.effect.AnimationRelease;
import com.bk.arts.vfx.effect.EffectStageConfig;
import com.bk.arts.vfx.effect.ReviewedArtVariants;
import com.bk.arts.vfx.effect.RosterEffectBindings;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import yesman.epicfight.api.animation.property.AnimationEvent;
import yesman.epicfight.api.animation.types.ActionAnimation;

/** Applies Magical Trail's weapon-coating API at reviewed swing contacts. */
public final class MagicalTrailCoatings {
    /**
     * Coating length passed to every Application call; at Minecraft's 20 ticks per second this is
     * 15 seconds.
     */
    public static final int DURATION_TICKS = 300;

    @FunctionalInterface
    public interface Application {
        /**
         * Returns whether the coating took effect; reached records the stack only on true, so a
         * false result lets a later event in the same generation try again.
         */
        boolean apply(LivingEntity wielder, ItemStack stack, InteractionHand hand,
                String element, int durationTicks);
    }

    /**
     * One wielder's release generation from AnimationRelease and the stack object coated in each
     * hand during it; stacks are compared by identity.
     */
    private record Applied(long generation, Map<InteractionHand, ItemStack> hands) {
    }

    /**
     * Weak keys keep this record from holding wielders in memory; only the latest generation per
     * wielder is stored.
     */
    private static final WeakHashMap<LivingEntity, Applied> APPLIED = new WeakHashMap<>();
    /**
     * Loaded once at class initialization, so a missing or invalid resource fails the first use of
     * this class.
     */
    private static final Map<String, Double> SPECIAL_STARTS = specialStarts();

    private MagicalTrailCoatings() {
    }

    public static void clear() {
        APPLIED.clear();
    }

    /**
     * Each key under "profiles" is a clip name; a row without "start" gets 0.0, and NaN, infinite
     * or negative starts are rejected. The result is an immutable map.
     */
    private static Map<String, Double> specialStarts() {
        try (var stream = MagicalTrailCoatings.class
                .getResourceAsStream("/assets/bks_weapon_arts/weapon_art_visual_trails.json")) {
            if (stream == null) throw new IllegalStateException("Missing weapon-trail overrides");
            var root = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8))
                    .getAsJsonObject();
            var values = new LinkedHashMap<String, Double>();
            for (var entry : root.getAsJsonObject("profiles").entrySet()) {
                var row = entry.getValue().getAsJsonObject();
                double start = row.has("start") ? row.get("start").getAsDouble() : 0.0;
                if (!Double.isFinite(start) || start < 0.0) {
                    throw new IllegalStateException("Invalid trail start");
                }
                values.put(entry.getKey(), start);
            }
            return Map.copyOf(values);
        } catch (IOException exception) {
            throw new IllegalStateException("Cannot read weapon-trail overrides", exception);
        }
    }

    /** Earliest trail window start per hand in a clip, sorted by time and hand. */
    public static List<Start> starts(String animation) {
        // An unrecognised animation yields a null clip and so an empty list.
        String clip = ParticleSchoolProfiles.canonicalClip(animation);
        RosterTimeline.Clip source = clip == null ? null : RosterAnimations.timeline().clip(clip);
        // These two arts and clips whose source visuals are disabled never get coating starts.
        if (source == null || "eochaids_dancing_blade".equals(source.skill())
                || "elfriedes_blackflame".equals(source.skill())
                || SourceVisualWindows.disabled(clip)) return List.of();
        var art = RosterAnimations.timeline().art(source.skill());
        var stage = art == null ? null : art.stages().get(RosterAnimations.timeline().stageOf(clip));
        // A missing art or stage, or a stage whose role is end, hold or walk, gets no coating.
        if (stage == null || Set.of("end", "hold", "walk").contains(stage.role())) return List.of();
        var school = ParticleSchoolProfiles.profile(clip);
        // With more than one hand school the phase-derived spans are requested in split form;
        // authored windows ignore this flag.
        boolean split = school != null && school.handSchools().size() > 1;
        var authored = SourceVisualWindows.forClip(clip);
        // Copied into a mutable list so the override below can replace or add a span.
        List<RosterTrailWindows.Span> spans = new ArrayList<>(authored == null
                ? RosterTrailWindows.spans(source.phases(), split) : authored.ribbon());
        Double special = SPECIAL_STARTS.get(clip);
        if (special != null) {
            // With no spans, a single main-hand span is made from the override start to the clip's
            // end.
            if (spans.isEmpty()) {
                spans.add(new RosterTrailWindows.Span(special, source.duration(), "Tool_R", "MAIN_HAND"));
            } else {
                // Finds the span with the smallest start, keeping the lowest index on ties: starts
                // 0.4, 0.2, 0.2 pick index 1, whose start becomes the override while its end,
                // joint and hand stay.
                int first = 0;
                for (int i = 1; i < spans.size(); i++) {
                    if (spans.get(i).start() < spans.get(first).start()) first = i;
                }
                RosterTrailWindows.Span prior = spans.get(first);
                spans.set(first, new RosterTrailWindows.Span(
                        special, prior.end(), prior.joint(), prior.hand()));
            }
        }
        var earliest = new LinkedHashMap<String, Double>();
        for (var span : spans) {
            // Empty or inverted spans, and spans starting at or after the clip's end (0.9 s in a
            // 0.8 s clip), are dropped.
            if (span.end() <= span.start() || span.start() >= source.duration()) continue;
            // Keeps the minimum start per hand name, so spans at 0.5 and 0.3 for MAIN_HAND give
            // 0.3.
            earliest.merge(span.hand(), span.start(), Math::min);
        }
        // Sorted by time, then by hand name, so two hands both at 0.3 put MAIN_HAND before
        // OFF_HAND.
        return earliest.entrySet().stream()
                .map(entry -> new Start(entry.getKey(), entry.getValue()))
                .sorted(Comparator.comparingDouble(Start::seconds)
                        .thenComparing(Start::hand))
                .toList();
    }

    /** Attach per-hand coating events to one source animation. */
    public static void attach(ActionAnimation animation, String clip, Application application) {
        // Checked up front so no events are added with a null application.
        Objects.requireNonNull(application);
        for (Start start : starts(clip)) {
            // The event time is the start snapped through AttackTickTiming.close, and it fires
            // only on the server side.
            animation.addEvents(AnimationEvent.InTimeEvent.create(
                    (float) AttackTickTiming.close(start.seconds()),
                    (patch, player, parameters) -> reached(patch.getOriginal(), clip,
                            start.hand(), application),
                    AnimationEvent.Side.SERVER));
        }
    }

    private static void reached(LivingEntity wielder, String clip, String hand,
            Application application) {
        // Stops unless the wielder is on the server, has an active weapon art, holds an allowed
        // weapon for this hand, and the clip has weapon trails enabled.
        if (wielder == null || wielder.level().isClientSide
                || !WeaponArtActivity.active(wielder)
                || !WeaponSwingTrails.allowedWeapon(wielder, clip, hand)
                || !RosterEffectBindings.weaponTrailsEnabled(clip)) return;
        var profile = ParticleSchoolProfiles.profile(clip);
        var base = profile == null ? EffectStageConfig.SchoolChoice.NONE
                : profile.forHand(hand);
        // A reviewed variant may replace the hand's profile school for this wielder; a school
        // without a coating gives a null element.
        var choice = ReviewedArtVariants.school(wielder, clip, base, hand);
        String element = WeaponArtCoatings.coating(choice.name());
        if (element == null) return;
        // Sculk has no coating of its own here and is sent as dark.
        if ("sculk".equals(element)) element = "dark";

        // The hand string must name an InteractionHand constant such as MAIN_HAND; valueOf throws
        // for any other name.
        InteractionHand actual = InteractionHand.valueOf(hand);
        ItemStack held = WeaponSwingTrails.held(wielder, clip, hand);
        long generation = AnimationRelease.generation(wielder);
        // A negative generation means there is no current release to coat within.
        if (generation < 0L) return;
        // Skip a repeat coating of the same stack within the same release generation.
        Applied previous = APPLIED.get(wielder);
        // Identity comparison: a different stack object in the same hand and generation is coated
        // again.
        if (previous != null && previous.generation() == generation
                && previous.hands().get(actual) == held) return;
        if (!application.apply(wielder, held, actual, element, DURATION_TICKS)) return;
        Map<InteractionHand, ItemStack> hands = new EnumMap<>(InteractionHand.class);
        // Earlier hands carry over only within the same generation; for example, main hand coated
        // in generation 3 and then off hand in generation 3 records both, but a coating in
        // generation 4 starts a new map.
        if (previous != null && previous.generation() == generation) {
            hands.putAll(previous.hands());
        }
        hands.put(actual, held);
        APPLIED.put(wielder, new Applied(generation, Map.copyOf(hands)));
    }

    /**
     * Hand name as used by InteractionHand.valueOf, and seconds from the clip start.
     */
    public record Start(String hand, double seconds) {
    }
}
