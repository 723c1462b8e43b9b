/*
 * Lets the first weapon trail of a hand begin at time zero when the caster has a wake key for that
 * hand, and keeps that hand's trail audio alive during the windup before its first trail. All
 * three entry points rely on firstStart, which scans the animation's trail property for the
 * earliest non-empty window on a hand. The extend method rewrites a single trail as it is used,
 * while touchPreparation polls every animation layer of a patch and touches persistent trail
 * audio.
 */
package com.bk.arts.client;

import com.bk.arts.art.RosterAnimations;
import com.bk.arts.art.SourceVisualWindows;
import com.bk.arts.vfx.effect.RosterEffectBindings;

import java.util.List;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.client.animation.ClientAnimator;
import yesman.epicfight.api.client.animation.Layer;
import yesman.epicfight.api.client.animation.property.ClientAnimationProperties;
import yesman.epicfight.api.client.animation.property.TrailInfo;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public final class ElementalTrailStartup {

    private ElementalTrailStartup() {}

    private static final Layer.Priority[] PRIORITIES = Layer.Priority.values();
    private static final InteractionHand[] HANDS = InteractionHand.values();


    /**
     * A clip disabled by the source windows is off; a clip with no canonical id stays on, and
     * otherwise the roster binding decides.
     */
    private static boolean enabled(String clip) {
        if (SourceVisualWindows.disabled(clip)) {
            return false;
        }
        String id = ParticleSchoolProfiles.canonicalClip(clip);
        return id == null || RosterEffectBindings.weaponTrailsEnabled(id);
    }

    /** Earliest start time of a non-empty trail on that hand (any hand when null), or positive
        infinity when there is none. */
    static double firstStart(StaticAnimation animation, String hand) {
        double first = Double.POSITIVE_INFINITY;
        for (TrailInfo t : animation.getProperty(ClientAnimationProperties.TRAIL_EFFECT).orElse(List.of())) {
            String actual = (t.hand() == null ? InteractionHand.MAIN_HAND : t.hand()).name();
            // A trail with no hand counts as main-hand, and a window whose end is not after its
            // start is skipped, so trails [0.3, 0.8] and [0.2, 0.2] on the same hand give 0.3.
            if (hand != null && !hand.equals(actual) || !(t.endTime() > t.startTime())) {
                continue;
            }
            first = Math.min(first, t.startTime());
        }
        return first;
    }

    /** Moves the start of a hand's first trail back to zero when the caster has a wake key for that
     *  hand; any other trail is returned unchanged. */
    public static TrailInfo extend(TrailInfo info, LivingEntityPatch<?> owner,
            AssetAccessor<? extends StaticAnimation> animation) {
        String clip = animation.registryName().toString();
        if (!enabled(clip)) {
            return info;
        }
        InteractionHand authored = info.hand() == null ? InteractionHand.MAIN_HAND : info.hand();
        // Mirror mode swaps a main-hand trail to the off hand for the wake lookup, while the
        // first-start scan still uses the authored hand because the trail windows are stored that
        // way.
        InteractionHand actual = owner.isMirrorMode() && authored == InteractionHand.MAIN_HAND
                ? InteractionHand.OFF_HAND : authored;
        double first = firstStart(animation.get(), authored.name());
        // Only the trail starting at the hand's first start, within 1e-6, is changed; a first
        // start at or below zero needs no extension, and infinity never matches.
        if (first <= 0.0 || Math.abs(info.startTime() - first) > 1.0E-6) {
            return info;
        }
        String wake = VisualTrailProfiles.wakeKey(clip, owner.getOriginal(), actual.name());
        if (wake == null || wake.isBlank()) {
            return info;
        }
        // Only the start moves; the end time and the rest of the trail are kept.
        return info.unpackAsBuilder().time(0.0F, info.endTime()).create();
    }
    /** Whether a mod clip is still before its first trail for the hand at the given time. */
    static boolean preparation(String clip, double seconds, String hand) {
        if (clip == null || !clip.startsWith("bks_weapon_arts:") || seconds < 0.0) return false;
        String id = ParticleSchoolProfiles.canonicalClip(clip);
        AnimationManager.AnimationAccessor<? extends StaticAnimation> animation =
                id == null ? null : RosterAnimations.byName(id);
        if (animation == null) return false;
        double first = firstStart(animation.get(), hand);
        // Returns true only inside the windup, so with a first start of 0.4 a time of 0.2 is
        // preparation and 0.5 is not.
        return Double.isFinite(first) && seconds < first;
    }

    /** Checks the base layer and every priority layer, and touches the trail audio of each hand whose
     *  first trail has not started yet. */
    static void touchPreparation(LivingEntityPatch<?> patch) {
        if (!(patch.getAnimator() instanceof ClientAnimator animator)) return;
        // Index 0 is the base layer and indices 1 through the priority count map to PRIORITIES[i -
        // 1], which is why the bound is inclusive.
        for (int i = 0; i <= PRIORITIES.length; i++) {
            AnimationPlayer clock = (i == 0 ? animator.baseLayer :
                    animator.baseLayer.getLayer(PRIORITIES[i - 1])).animationPlayer;
            if (clock == null || clock.isEnd()) continue;
            AssetAccessor<? extends StaticAnimation> animation = clock.getRealAnimation();
            if (animation == null || !ArtTrailScope.owns(animation, null)
                    || !enabled(animation.registryName().toString())) continue;
            // A negative elapsed time is treated as zero, so the windup check starts from the
            // clip's beginning.
            double seconds = Math.max(0.0F, clock.getElapsedTime());
            for (InteractionHand hand : HANDS) {
                double first = firstStart(animation.get(), hand.name());
                // Hands with no trail in this clip, or whose first trail has already begun, get no
                // audio touch.
                if (!Double.isFinite(first) || seconds >= first) continue;
                // The wake key here is looked up with the iterated hand as it stands, without the
                // mirror swap that extend applies.
                String wake = VisualTrailProfiles.wakeKey(animation.registryName().toString(),
                        patch.getOriginal(), hand.name());
                if (wake != null) {
                    PersistentTrailAudio.touch(patch.getOriginal(), wake);
                }
            }
        }
    }
}
