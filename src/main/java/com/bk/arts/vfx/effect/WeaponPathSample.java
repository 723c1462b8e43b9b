/*
 * Computes world-space points on a living entity's Epic Fight skeleton from the server animator: a
 * main-hand weapon segment, a hand attachment point, and chest and right-leg points. Each method
 * gets the entity's patch and samples a pose from an animation at a given time. It then builds a
 * model-to-world matrix from a 180-degree Y rotation and the patch's model matrix, and pushes a
 * local point through the joint's bound transform. current passes the live animation and its
 * elapsed time to sample. sample checks that this time still matches the live clip, then builds a
 * Segment through fromTransform.
 */
package com.bk.arts.vfx.effect;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.api.utils.math.Vec3f;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/** Server-side samples of the Epic Fight source-weapon model path. */
public final class WeaponPathSample {

    private WeaponPathSample() {}

    /**
     * Samples the main-hand weapon at the animator's current elapsed time. A missing patch,
     * animator or real animation is reported through WeaponDirection.unavailable before sample is
     * reached.
     */
    public static Segment current(LivingEntity entity) {
        LivingEntityPatch patch = EpicFightCapabilities.getEntityPatch(entity, LivingEntityPatch.class);
        if (patch == null || patch.getServerAnimator() == null) {
            throw WeaponDirection.unavailable(WeaponDirection.itemKey(entity, InteractionHand.MAIN_HAND),
                new IllegalStateException("No current weapon pose"));
        }
        AnimationPlayer player = patch.getServerAnimator().getPlayerFor(null);
        if (player == null || player.getRealAnimation() == null) {
            throw WeaponDirection.unavailable(WeaponDirection.itemKey(entity, InteractionHand.MAIN_HAND),
                new IllegalStateException("No current weapon animation"));
        }
        return sample(entity, player.getRealAnimation().get(), player.getElapsedTime());
    }

    /**
     * Requires server side, a non-null animation and a finite source time within 0 to the clip's
     * total time. Any RuntimeException or LinkageError, including the ones thrown here, is
     * rewrapped by WeaponDirection.unavailable with the main-hand item key.
     */
    public static Segment sample(LivingEntity entity, StaticAnimation animation, float source) {
        ResourceLocation key = WeaponDirection.itemKey(entity, InteractionHand.MAIN_HAND);
        try {
            if (entity.level().isClientSide || animation == null || !Float.isFinite(source)
                    || source < 0.0F || source > animation.getTotalTime()) {
                throw new IllegalArgumentException("invalid server source animation sample");
            }
            LivingEntityPatch patch = EpicFightCapabilities.getEntityPatch(entity, LivingEntityPatch.class);
            if (patch == null || patch.getArmature() == null || patch.getServerAnimator() == null) {
                throw new IllegalStateException("Epic Fight server pose unavailable");
            }
            AnimationPlayer player = patch.getServerAnimator().getPlayerFor(null);
            // The passed animation must be the same instance the player is running and not a link
            // animation, so the sampled pose belongs to the requested clip rather than a
            // transition.
            if (player == null || player.getAnimation() == null || player.getRealAnimation() == null
                    || player.getRealAnimation().get() != animation
                    || player.getAnimation().get().isLinkAnimation()) {
                throw new IllegalStateException("source animation changed or is transitioning");
            }
            // partial places source within the last animator step, for example previous 0.4,
            // elapsed 0.5, source 0.45 gives 0.5. The same value drives the pose, the model matrix
            // and the position lerp so all three describe one instant.
            float partial = frameFraction(source, player.getPrevElapsedTime(), player.getElapsedTime());
            Armature armature = patch.getArmature();
            Joint tool = armature.searchJointByName("Tool_R");
            // A lookup that yields null, EMPTY or the root joint is treated as having no weapon
            // attachment.
            if (tool == null || tool == Joint.EMPTY || tool == armature.rootJoint) {
                throw new IllegalStateException("main-hand Tool_R attachment unavailable");
            }
            // tip is a point in the tool joint's local space; fromTransform moves it through the
            // same matrix as the grip.
            Vec3 tip = WeaponDirection.verifiedTip(patch, InteractionHand.MAIN_HAND);
            Pose pose = animation.getPoseByTime(patch, source, partial);
            OpenMatrix4f toWorld = new OpenMatrix4f().rotateDeg(180.0F, Vec3f.Y_AXIS)
                    .mulBack(patch.getModelMatrix(partial));
            OpenMatrix4f transform = armature.getBoundTransformFor(pose, tool).mulFront(toWorld);
            // The matrix yields offsets relative to the entity, so the absolute origin is
            // interpolated from the old to the current position by the same partial.
            Vec3 origin = new Vec3(patch.getXOld(), patch.getYOld(), patch.getZOld())
                    .lerp(entity.position(), partial);
            return fromTransform(transform, tip, origin);
        } catch (RuntimeException | LinkageError exception) {
            throw WeaponDirection.unavailable(key, exception);
        }
    }

    /**
     * Falls back to 0.9 above the entity's position when no patch, animator or animation exists.
     * Otherwise it uses the full frame (partial 1.0) and the current position without
     * interpolation.
     */
    public static Vec3 chest(LivingEntity entity) {
        LivingEntityPatch patch = EpicFightCapabilities.getEntityPatch(entity, LivingEntityPatch.class);
        if (patch == null || patch.getArmature() == null || patch.getServerAnimator() == null) {
            return entity.position().add(0.0, 0.9, 0.0);
        }
        AnimationPlayer player = patch.getServerAnimator().getPlayerFor(null);
        if (player == null || player.getRealAnimation() == null) {
            return entity.position().add(0.0, 0.9, 0.0);
        }
        Armature armature = patch.getArmature();
        Joint chest = armature.searchJointByName("Chest");
        Pose pose = player.getRealAnimation().get()
                .getPoseByTime(patch, player.getElapsedTime(), 1.0F);
        OpenMatrix4f toWorld = new OpenMatrix4f().rotateDeg(180.0F, Vec3f.Y_AXIS)
                .mulBack(patch.getModelMatrix(1.0F));
        return OpenMatrix4f.transform(armature.getBoundTransformFor(pose, chest).mulFront(toWorld), Vec3.ZERO)
                .add(entity.position());
    }

    /**
     * Samples the given animation at time with partial 1.0 and transforms a fixed offset along the
     * Leg_R joint's local Y axis. It throws only when the patch or armature is missing.
     */
    public static Vec3 foot(LivingEntity entity, StaticAnimation animation, float time) {
        LivingEntityPatch patch = EpicFightCapabilities.getEntityPatch(entity, LivingEntityPatch.class);
        if (patch == null || patch.getArmature() == null) throw new IllegalStateException("No stomp pose");
        Armature armature = patch.getArmature();
        Joint leg = armature.searchJointByName("Leg_R");
        Pose pose = animation.getPoseByTime(patch, time, 1.0F);
        OpenMatrix4f toWorld = new OpenMatrix4f().rotateDeg(180.0F, Vec3f.Y_AXIS).mulBack(patch.getModelMatrix(1.0F));
        return OpenMatrix4f.transform(armature.getBoundTransformFor(pose, leg).mulFront(toWorld),
            new Vec3(0.0, 0.38642088, 0.0)).add(entity.position());
    }

    /**
     * Rejects non-finite values and a reversed interval. An interval under 1.0E-7 returns 1.0
     * instead of dividing by almost zero. Otherwise the ratio is clamped, for example source 0.6,
     * previous 0.4, elapsed 0.5 gives 2.0, then 1.0.
     */
    public static float frameFraction(float source, float previous, float elapsed) {
        if (!Float.isFinite(source) || !Float.isFinite(previous) || !Float.isFinite(elapsed)
                || elapsed < previous) throw new IllegalArgumentException("invalid source animation interval");
        if (elapsed - previous < 1.0E-7F) return 1.0F;
        return Math.max(0.0F, Math.min(1.0F, (source - previous) / (elapsed - previous)));
    }

    /**
     * grip is the joint origin and transformedTip is the tip offset, both relative to the entity.
     * A squared length under 1.0E-10 (length under 1.0E-5) is rejected because normalizing it
     * would give no usable direction. Both points are returned shifted by actor.
     */
    public static Segment fromTransform(OpenMatrix4f transform, Vec3 tip, Vec3 actor) {
        Vec3 grip = OpenMatrix4f.transform(transform, Vec3.ZERO);
        Vec3 transformedTip = OpenMatrix4f.transform(transform, tip);
        Vec3 delta = transformedTip.subtract(grip);
        if (!finite(grip) || !finite(transformedTip) || !finite(actor)
            || !Double.isFinite(delta.lengthSqr()) || delta.lengthSqr() < 1.0E-10) {
            throw new IllegalArgumentException("invalid world weapon segment");
        }
        return new Segment(grip.add(actor), transformedTip.add(actor), delta.normalize());
    }

    private static boolean finite(Vec3 value) {
        return value != null && Double.isFinite(value.x) && Double.isFinite(value.y) && Double.isFinite(value.z);
    }

    /**
     * Returns only the attachment origin for either hand: OFF_HAND selects Tool_L and any other
     * value selects Tool_R. Unlike sample, it does not check that the animation matches the live
     * clip and does not rewrap failures.
     */
    public static Vec3 attachment(LivingEntity entity,
                                   StaticAnimation animation, float source, InteractionHand hand) {
        LivingEntityPatch patch = EpicFightCapabilities.getEntityPatch(entity, LivingEntityPatch.class);
        if (patch == null || patch.getArmature() == null || patch.getServerAnimator() == null) throw new IllegalStateException("No source hand pose");
        AnimationPlayer player = patch.getServerAnimator().getPlayerFor(null);
        float partial = frameFraction(source, player.getPrevElapsedTime(), player.getElapsedTime());
        Armature armature = patch.getArmature();
        Joint joint = armature.searchJointByName(hand == InteractionHand.OFF_HAND ? "Tool_L" : "Tool_R");
        if (joint == null || joint == Joint.EMPTY) throw new IllegalStateException("No source hand attachment");
        Pose pose = animation.getPoseByTime(patch, source, partial);
        OpenMatrix4f toWorld = new OpenMatrix4f().rotateDeg(180.0F, Vec3f.Y_AXIS).mulBack(patch.getModelMatrix(partial));
        OpenMatrix4f transform = armature.getBoundTransformFor(pose, joint).mulFront(toWorld);
        Vec3 origin = new Vec3(patch.getXOld(), patch.getYOld(), patch.getZOld()).lerp(entity.position(), partial);
        return OpenMatrix4f.transform(transform, Vec3.ZERO).add(origin);
    }

    /**
     * grip and tip are world positions; direction is the unit vector from grip to tip.
     */
    public record Segment(Vec3 grip, Vec3 tip, Vec3 direction) {}
}
