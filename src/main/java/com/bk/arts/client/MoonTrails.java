/*
 * Adds pale blue blade trails to Epic Fight attack clips. likeAnAttack turns each attack phase
 * into a band and passes the list to add, which also accepts hand-made bands. add copies the
 * clip's current trail list and appends one trail per band, built from Epic Fight's default trail
 * with this class's blade span, colour, lifetime and interpolation count. It then stores the
 * result back, so repeated calls keep adding trails rather than replacing them.
 */
package com.bk.arts.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.client.animation.property.ClientAnimationProperties;
import yesman.epicfight.api.client.animation.property.TrailInfo;

/**
 * Client only. The pale moonlit trails of the greatsword weapon skills: one ribbon along the blade
 * of a hand for each band of clip time. Trails are appended to whatever the clip already draws.
 */
public final class MoonTrails {
    /** One trail: the hand whose blade draws it and its window in clip seconds. */
    public record Band(InteractionHand hand, float start, float end) {}

    /** How much earlier than a phase's pre-delay an attack's trail starts. */
    private static final float ATTACK_LEAD = 0.05F;
    private static final Vec3 BLADE_NEAR = new Vec3(0, 0, -0.3);
    /** A greatsword's reach along the blade. */
    private static final Vec3 BLADE_FAR = new Vec3(0, 0, -2.0);
    private static final int LIFETIME = 10;
    /** Moonlight: a pale, cold blue. */
    private static final float MOON_R = 0.62F;
    private static final float MOON_G = 0.80F;
    private static final float MOON_B = 1.0F;

    private MoonTrails() {
    }

    /**
     * Trails the way an attack swings: each phase draws from just before its pre-delay to its
     * contact, on the phase's hand.
     */
    public static void likeAnAttack(AttackAnimation animation, int interpolations) {
        List<Band> bands = new ArrayList<>();
        for (AttackAnimation.Phase phase : animation.phases) {
            // A phase with pre-delay 0.3 starts its trail at 0.25; one with 0.03 would start at
            // -0.02, so the start is clamped to 0.
            bands.add(new Band(phase.hand, Math.max(0.0F, phase.preDelay - ATTACK_LEAD), phase.contact));
        }
        add(animation, bands, interpolations);
    }

    public static void add(AttackAnimation animation, List<Band> bands, int interpolations) {
        // Copied into a mutable list because the stored value may be the immutable list an earlier
        // call stored; a clip without trails starts from an empty list.
        List<TrailInfo> trails = new ArrayList<>(animation.getProperty(ClientAnimationProperties.TRAIL_EFFECT)
                .orElse(List.of()));
        for (Band band : bands) {
            InteractionHand hand = band.hand();
            // Off-hand bands follow the left tool joint and every other hand the right one;
            // settings not set below keep the default trail's values.
            trails.add(TrailInfo.PREVIEWER_DEFAULT_TRAIL.unpackAsBuilder()
                    .joint(hand == InteractionHand.OFF_HAND ? "Tool_L" : "Tool_R")
                    .startPos(BLADE_NEAR)
                    .endPos(BLADE_FAR)
                    .time(band.start(), band.end())
                    .r(MOON_R).g(MOON_G).b(MOON_B)
                    .lifetime(LIFETIME)
                    .interpolations(interpolations)
                    .itemSkinHand(hand)
                    .create());
        }
        // Replaces the property's earlier value with an immutable list that already holds every
        // earlier trail plus the new ones.
        animation.addProperty(ClientAnimationProperties.TRAIL_EFFECT, List.copyOf(trails));
    }
}
