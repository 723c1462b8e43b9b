/*
 * Defines an Epic Fight action animation whose root height is remapped through
 * GoldBreakerTiming.visualHeight, both for the rendered pose and for the entity's actual movement.
 * modifyPose rewrites the root's y for display. displacement, registered as the coordinate
 * function, keeps the standard horizontal motion and replaces the vertical step with
 * ArtVerticalMotion.riseDelta of the remapped heights. Gravity is suspended from 0.5 to 2.1501
 * seconds of the clip.
 */
package com.bk.arts.art;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.animation.TransformSheet;
import yesman.epicfight.api.animation.property.AnimationProperty;
import yesman.epicfight.api.animation.property.MoveCoordFunctions;
import yesman.epicfight.api.animation.types.ActionAnimation;
import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.utils.TimePairList;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.api.utils.math.Vec3f;
import yesman.epicfight.gameasset.Armatures;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * Climb-only airborne slash for Gold Breaker: vertical root displacement follows the visual height
 * curve and only rises.
 */
public final class GoldBreakerFlight extends ActionAnimation {

  public GoldBreakerFlight(float transitionTime, AnimationManager.AnimationAccessor<? extends ActionAnimation> accessor) {
    super(transitionTime, accessor, Armatures.BIPED);

    // MOVE_VERTICAL lets the y from displacement move the entity; without it only horizontal
    // motion would apply.
    addProperty(AnimationProperty.ActionAnimationProperty.MOVE_VERTICAL, true);
    addProperty(AnimationProperty.ActionAnimationProperty.NO_GRAVITY_TIME, TimePairList.create(0.5F, 2.1501F));
    addProperty(AnimationProperty.ActionAnimationProperty.COORD_GET, GoldBreakerFlight::displacement);
  }

  @Override
  public void modifyPose(DynamicAnimation animation, Pose pose, LivingEntityPatch<?> entitypatch, float time, float elapsedTime) {
    // Only the pose of this animation is remapped, not poses passed in for other animations such
    // as a link.
    if (animation == this) {
      Vec3f root = pose.orElseEmpty("Root").translation();
      root.y = GoldBreakerTiming.visualHeight(root.y);
    }
    super.modifyPose(animation, pose, entitypatch, time, elapsedTime);
  }

  /**
   * Clamps below at zero, so a visual height of -0.3 yields 0; GoldBreakerLanding uses this to
   * measure the descent after the strike.
   */
  public static float actorHeight(float epicFightRoot) {
    return Math.max(0.0F, GoldBreakerTiming.visualHeight(epicFightRoot));
  }

  private static Vec3f displacement(DynamicAnimation animation, LivingEntityPatch<?> entitypatch, TransformSheet transform, float prevElapsedTime, float elapsedTime) {
    Vec3f vanilla = MoveCoordFunctions.MODEL_COORD.get(animation, entitypatch, transform, prevElapsedTime, elapsedTime);
    // While linking into this animation no vertical movement is applied.
    if (animation.isLinkAnimation()) {
      vanilla.y = 0.0F;
      return vanilla;
    }
    // Drops translation and scale from the model matrix and combines it with the root joint's
    // rotation, so the two heights are compared in world orientation.
    OpenMatrix4f rotation = entitypatch.getModelMatrix(1.0F).removeTranslation().removeScale().mulBack(entitypatch.getArmature().rootJoint.getLocalTransform().removeTranslation());
    // The sheet's vectors are copied before their y is overwritten with the visual height.
    Vec3f prev = transform.getInterpolatedTranslation(prevElapsedTime).copy();
    Vec3f cur = transform.getInterpolatedTranslation(elapsedTime).copy();
    prev.y = GoldBreakerTiming.visualHeight(prev.y);
    cur.y = GoldBreakerTiming.visualHeight(cur.y);
    vanilla.y = ArtVerticalMotion.riseDelta(
        OpenMatrix4f.transform3v(rotation, prev, null).y,
        OpenMatrix4f.transform3v(rotation, cur, null).y
    );
    return vanilla;
  }

}
