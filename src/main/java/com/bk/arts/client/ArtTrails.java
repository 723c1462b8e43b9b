package com.bk.arts.client;

import com.bk.arts.art.RosterTimeline;
import com.bk.arts.art.RosterTrailWindows;
import com.bk.arts.art.SourceVisualWindows;

import java.util.List;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.client.animation.property.ClientAnimationProperties;
import yesman.epicfight.api.client.animation.property.TrailInfo;

/**
 * Adds the swept weapon trails that arts and the equipped armament show while an art plays.
 */
public final class ArtTrails {

    /** Near end of the trail, along the blade just past the hand. */
    private static final Vec3 TIP_NEAR = new Vec3(0, 0, -0.3);

    /** Far end of the vortex trail, along the blade. */
    private static final Vec3 VORTEX_TIP_FAR = new Vec3(0, 0, -2.6);

    /** Lifetime of the vortex trail. */
    private static final int VORTEX_LIFETIME = 13;
    /** Interpolation count of the vortex trail. */
    private static final int VORTEX_INTERPOLATIONS = 12;

    /** The trail colour: a pale, slightly cool silver-white. */
    private static final float TRAIL_R = 0.92F;
    private static final float TRAIL_G = 0.95F;
    private static final float TRAIL_B = 1.0F;

    /** How far ahead of the requested start time a built trail begins (never before zero). */
    private static final float START_LEAD = 0.05F;

    private ArtTrails() {
    }

    /**
     * Gives a destined-death strike two fire trails along the right-hand blade.
     */
    public static void addDestinedDeath(StaticAnimation animation) {
        // Not dressed by the equipped-weapon fallback, so these trails keep their own look.
        EquippedTrailFallback.unmark(animation);
        // The two windows leave a gap from 1.25 to 1.50. These trails keep the default trail's
        // colour, lifetime and texture.
        animation.addProperty(ClientAnimationProperties.TRAIL_EFFECT,
                List.of(deathFireTrail(0.05F, 1.25F),
                        deathFireTrail(1.50F, 2.20F)));
    }

    /**
     * One fire trail along the blade over a {@code [start, end]} window.
     */
    private static TrailInfo deathFireTrail(float start, float end) {
        // Built directly rather than through buildTrail, so there is no START_LEAD shift and no
        // silver tint; start and end are used as given.
        return TrailInfo.PREVIEWER_DEFAULT_TRAIL.unpackAsBuilder()
                .joint("Tool_R")
                .startPos(TIP_NEAR)
                .endPos(new Vec3(0, 0, -2.1))
                .time(start, end)
                .itemSkinHand(InteractionHand.MAIN_HAND)
                .interpolations(4)
                .create();
    }

    /**
     * The vortex art's trail, reaching along the blade to {@link #VORTEX_TIP_FAR}.
     */
    public static void addVortex(StaticAnimation anim, float startTime, float endTime) {
        anim.addProperty(ClientAnimationProperties.TRAIL_EFFECT,
                List.of(buildTrail("Tool_R", InteractionHand.MAIN_HAND, startTime, endTime,
                        VORTEX_TIP_FAR, VORTEX_LIFETIME, VORTEX_INTERPOLATIONS)));
    }

    /**
     * A stance art's weapon stroke on the main hand.
     *
     * @param tipZ the body-space z of the trail's far end along the blade
     */
    public static void addStance(StaticAnimation anim, float startTime, float endTime, double tipZ) {
        // Lifetime 12 and interpolation count 8 are fixed for every stance art; only the far end
        // along the blade varies.
        anim.addProperty(ClientAnimationProperties.TRAIL_EFFECT,
                List.of(buildTrail("Tool_R", InteractionHand.MAIN_HAND, startTime, endTime,
                        new Vec3(0, 0, tipZ), 12, 8)));
    }

    /**
     * Shared builder for the tinted arts trails: near end is always TIP_NEAR, colour is always the
     * silver-white TRAIL_R/G/B.
     */
    private static TrailInfo buildTrail(String joint, InteractionHand hand, float startTime, float endTime,
            Vec3 far, int lifetime, int interpolations) {
        // The start moves START_LEAD earlier, clamped at zero: start 0.40 gives 0.35, start 0.02
        // gives 0. The end is never moved.
        return TrailInfo.PREVIEWER_DEFAULT_TRAIL.unpackAsBuilder()
                .joint(joint)
                .startPos(TIP_NEAR)
                .endPos(far)
                .time(Math.max((float) 0, startTime - START_LEAD), endTime)
                .r(TRAIL_R).g(TRAIL_G).b(TRAIL_B)
                .lifetime(lifetime)
                .interpolations(interpolations)
                .itemSkinHand(hand)
                .create();
    }

    /**
     * Appends the equipped armament's trail to an adopted melee art for each of its strike contacts.
     */
    public static void addEquippedWeapon(StaticAnimation animation,
            List<RosterTimeline.Phase> contacts) {
        // Same as the three-argument form with paired visuals off.
        addEquippedWeapon(animation, contacts, false);
    }

    /**
     * Adds one equipped-weapon trail per span derived from the contacts, each on its own joint and hand.
     */
    public static void addEquippedWeapon(StaticAnimation animation,
            List<RosterTimeline.Phase> contacts, boolean pairedVisuals) {
        // Marked before the trails are added, so EquippedTrailFallback.restore dresses these
        // trails in the held item's look.
        EquippedTrailFallback.mark(animation);
        // One trail per span. A span's hand must name an InteractionHand constant, or valueOf
        // throws. No spans adds an empty trail list.
        animation.addProperty(ClientAnimationProperties.TRAIL_EFFECT,
                RosterTrailWindows.spans(contacts, pairedVisuals).stream()
                        .map(span -> skinTrail((float) span.start(), (float) span.end(),
                                span.joint(), InteractionHand.valueOf(span.hand())))
                        .toList());
    }

    /**
     * Single main-hand equipped-weapon trail over a given window.
     */
    public static void addEquippedWeapon(StaticAnimation animation, float startTime, float endTime) {
        EquippedTrailFallback.mark(animation);
        animation.addProperty(ClientAnimationProperties.TRAIL_EFFECT,
                List.of(skinTrail(startTime, endTime)));
    }

    /** A timed main-hand trail on {@code Tool_R}. */
    private static TrailInfo skinTrail(float startTime, float endTime) {
        return skinTrail(startTime, endTime, "Tool_R", InteractionHand.MAIN_HAND);
    }

    private static TrailInfo skinTrail(float startTime, float endTime, String joint,
            InteractionHand hand) {
        // No positions are set here; they and the grey colour can be replaced by the held item's
        // look in EquippedTrailFallback.restoreLook. Light 0 is replaced only when the look gives
        // a light of zero or more.
        return TrailInfo.PREVIEWER_DEFAULT_TRAIL.unpackAsBuilder()
                .joint(joint)
                .time(startTime, endTime)
                // neutral grey (216/255)
                .r(0.84705883F).g(0.84705883F).b(0.84705883F)
                .blockLight(0).skyLight(0)
                .itemSkinHand(hand)
                .create();
    }

    /** Adds the profile's ribbon windows as trails, or none when the profile has no ribbon. */
    public static void addAuthoredWindows(StaticAnimation animation, SourceVisualWindows.Profile profile) {
        // The animation is marked even when the ribbon is empty.
        EquippedTrailFallback.mark(animation);
        animation.addProperty(ClientAnimationProperties.TRAIL_EFFECT, profile.ribbon().stream()
                .map(w -> skinTrail((float) w.start(), (float) w.end(), w.joint(),
                        InteractionHand.valueOf(w.hand())))
                .toList());
    }
}
