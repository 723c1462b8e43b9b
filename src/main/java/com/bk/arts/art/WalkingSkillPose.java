/*
 * attach registers pose as a pose modifier and keeps movement allowed, but only for the clip names
 * in MOBILE; allows is the same name check offered to callers. pose gathers entity state, namely
 * ground contact, walk speed and walk phase, samples the entity's walk animation at that phase and
 * passes both poses to blend, which does the joint arithmetic without touching the entity. The
 * speed ratio worked out in pose is the one weight used for every interpolation in blend.
 */
package com.bk.arts.art;

import java.util.Set;

import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.animation.JointTransform;
import yesman.epicfight.api.animation.LivingMotions;
import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.animation.property.AnimationProperty;
import yesman.epicfight.api.animation.types.ActionAnimation;
import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/** Lets selected weapon-art clips be performed while walking.
 *
 * <p>While the entity moves on the ground, the lower body of the walk
 * animation is blended into the action pose, scaled by walking speed. The
 * upper body stays with the action; the Root translation is blended once
 * and is not inherited as an additional lower-limb delta. */
public final class WalkingSkillPose {
    private WalkingSkillPose() {}

    /**
     * Exact clip names; attach leaves any other clip unchanged.
     */
    private static final Set<String> MOBILE = Set.of(
            "biped_weaponart_wild_strikes_loop_1",
            "biped_weaponart_wild_strikes_loop_2",
            "biped_weaponart_wind_wheel_entry",
            "biped_weaponart_wind_wheel_spin");

    /**
     * Root and the Thigh_ joints are handled separately in blend, so the loop over this array only
     * interpolates the Leg_ and Knee_ joints.
     */
    private static final String[] LOWER = {
            "Root", "Thigh_R", "Leg_R", "Knee_R", "Thigh_L", "Leg_L", "Knee_L"};

    public static boolean allows(String name) {
        return MOBILE.contains(name);
    }

    public static void attach(ActionAnimation animation, String name) {
        if (allows(name)) {
            animation.addProperty(
                    AnimationProperty.StaticAnimationProperty.POSE_MODIFIER,
                    (AnimationProperty.PoseModifier) WalkingSkillPose::pose);
            // Keep movement allowed while the clip plays.
            animation.addProperty(
                    AnimationProperty.ActionAnimationProperty.STOP_MOVEMENT,
                    false);
        }
    }

    private static void pose(
            DynamicAnimation animation,
            Pose pose,
            LivingEntityPatch<?> patch,
            float time,
            float partialTick) {
        var original = patch.getOriginal();
        if (!original.onGround()) return;
        // Walk speed is doubled and clamped to 0..1, so a walk speed of 0.5 or more blends the
        // walk fully and 0.25 gives a ratio of 0.5.
        float speedRatio = Math.min(1.0f, Math.max(0.0f,
                original.walkAnimation.speed(partialTick) * 2.0f));
        // Below 0.001 the entity counts as standing and the action pose is left as it is.
        if (speedRatio < 0.001f) return;

        StaticAnimation walk =
                patch.getAnimator()
                        .getLivingAnimation(
                                LivingMotions.WALK,
                                Animations.BIPED_WALK)
                        .get();
        float walkLength = walk.getTotalTime();
        // A walk length that is zero, negative or NaN would break the modulo below, and blending
        // the walk into itself is skipped when the playing animation is the walk.
        if (!(walkLength > 0.0f) || walk == animation) return;

        // Walk position is scaled by 1.16 / 20 and wrapped into the walk length; position 40 gives
        // 2.32, which with a length of 1.0 wraps to about 0.32. The max keeps a negative remainder
        // from a negative position at 0.
        float walkTime = Math.max(0.0f,
                original.walkAnimation.position(partialTick) * 1.16f / 20.0f % walkLength);
        Pose target = walk.getPoseByTime(
                patch, walkTime, partialTick);
        // blend returns early if the Torso lookup yields null or Joint.EMPTY, although Torso is
        // not otherwise used.
        blend(pose, target, patch.getArmature().rootJoint,
                patch.getArmature().searchJointByName("Torso"), speedRatio);
    }

    /** Works on poses alone, without entity state: the Root translation is
     * lerped once, the action keeps every other joint, and only the walk
     * pose's lower limbs are blended in. */
    public static void blend(
            Pose pose,
            Pose target,
            Joint rootJoint,
            Joint torsoJoint,
            float speedRatio) {
        // A speedRatio of 0 or less leaves the pose unchanged.
        if (torsoJoint == null || torsoJoint == Joint.EMPTY
                || speedRatio <= 0.0f) return;
        // Both Root bind matrices are taken before Root is overwritten, so each thigh's world
        // transform below is computed against the unmodified Root of its own pose.
        OpenMatrix4f originalActionRootBind =
                pose.orElseEmpty("Root").getAnimationBoundMatrix(
                        rootJoint, new OpenMatrix4f());
        OpenMatrix4f targetRootBind =
                target.orElseEmpty("Root").getAnimationBoundMatrix(
                        rootJoint, new OpenMatrix4f());

        // Only Root's translation moves toward the walk; the copied rotation and scale stay those
        // of the action.
        var actionRoot = pose.orElseEmpty("Root").copy();
        actionRoot.translation().set(JointTransform.interpolate(
                actionRoot, target.orElseEmpty("Root"), speedRatio).translation());
        pose.getJointTransformData().put("Root", actionRoot);
        // The blended Root's bind matrix is the parent space the blended thighs are converted back
        // into.
        OpenMatrix4f actionRootBind =
                actionRoot.getAnimationBoundMatrix(
                        rootJoint, new OpenMatrix4f());

        for (String name : LOWER) {
            if (name.equals("Root") || name.startsWith("Thigh_")) continue;
            // Joints absent from the walk pose keep the action's transform.
            if (target.getJointTransformData().containsKey(name)) {
                pose.getJointTransformData().put(name,
                        JointTransform.interpolate(
                                pose.orElseEmpty(name), target.orElseEmpty(name), speedRatio));
            }
        }
        // Only Thigh_ joints that are direct children of Root are handled. They are blended in
        // world space so the Root movement is not applied twice, once through Root and again
        // through the thigh.
        for (Joint joint : rootJoint.getSubJoints()) {
            if (!joint.getName().startsWith("Thigh_")) continue;
            var actionWorld = JointTransform.fromMatrix(
                    pose.orElseEmpty(joint.getName()).getAnimationBoundMatrix(
                            joint, originalActionRootBind));
            var targetWorld = JointTransform.fromMatrix(
                    target.orElseEmpty(joint.getName()).getAnimationBoundMatrix(
                            joint, targetRootBind));
            var blendedWorld = JointTransform.interpolate(
                    actionWorld, targetWorld, speedRatio).toMatrix();
            // Turns the blended world matrix back into the thigh's local transform by removing the
            // blended Root's bind matrix and the joint's local transform.
            var parentLocal = OpenMatrix4f.mul(
                    OpenMatrix4f.invert(
                            joint.getLocalTransform(), null),
                    OpenMatrix4f.mul(
                            OpenMatrix4f.invert(actionRootBind, null),
                            blendedWorld,
                            null),
                    null);
            pose.getJointTransformData().put(joint.getName(),
                    JointTransform.fromMatrix(parentLocal));
        }
    }
}
