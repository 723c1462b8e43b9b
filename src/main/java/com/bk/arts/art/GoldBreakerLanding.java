/*
 * Defines the Gold Breaker landing animation, which on the server triggers the attack-end effect
 * when an impact gate reports a hit, and which reshapes the link from the attack clip. begin
 * stores a per-entity Play holding a fresh gate and the main-hand stack. tick and linkTick both
 * call impact to feed the gate each tick, and end discards the entry. setLinkAnimation rewrites
 * the link's root track when the previous animation is the Gold Breaker attack. The link then
 * carries the attack's remaining horizontal travel and descends from the height the actor had
 * reached.
 */
package com.bk.arts.art;

import com.bk.arts.vfx.effect.RosterEffectBindings;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.JointTransform;
import yesman.epicfight.api.animation.Keyframe;
import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.animation.TransformSheet;
import yesman.epicfight.api.animation.property.AnimationProperty;
import yesman.epicfight.api.animation.property.MoveCoordFunctions;
import yesman.epicfight.api.animation.types.ActionAnimation;
import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.animation.types.LinkAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.utils.TimePairList;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.api.utils.math.Vec3f;
import yesman.epicfight.gameasset.Armatures;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public final class GoldBreakerLanding extends ActionAnimation {

  /**
   * The weapon is the exact ItemStack held at begin and is later compared by identity.
   */
  private record Play(GoldBreakerTiming.ImpactGate gate, ItemStack weapon) {}

  /**
   * One animation instance serves every entity, so per-play state is keyed by entity; weak keys
   * let removed entities be collected.
   */
  private final Map<LivingEntity, Play> plays = new WeakHashMap<>();

  @Override
  public void begin(LivingEntityPatch<?> entitypatch) {
    super.begin(entitypatch);
    // No Play is stored on the client, so impact also does nothing there.
    if (!entitypatch.getOriginal().level().isClientSide)
      plays.put(entitypatch.getOriginal(), new Play(new GoldBreakerTiming.ImpactGate(), entitypatch.getOriginal().getMainHandItem()));
  }

  @Override
  public void tick(LivingEntityPatch<?> entitypatch) {
    super.tick(entitypatch);
    impact(entitypatch);
  }

  @Override
  public void linkTick(LivingEntityPatch<?> entitypatch, AssetAccessor<? extends DynamicAnimation> nextAnimation) {
    super.linkTick(entitypatch, nextAnimation);
    // Driving impact from linkTick too means the gate keeps advancing while the transition into
    // this animation is still playing.
    impact(entitypatch);
  }

  private void impact(LivingEntityPatch<?> entitypatch) {
    if (!(entitypatch.getOriginal().level() instanceof ServerLevel level)) return;
    Play play = plays.get(entitypatch.getOriginal());
    if (play == null) return;
    AnimationPlayer animationPlayer = entitypatch.getAnimator().getPlayerFor(null);
    // The play stays valid only while the entity is alive and present, still holds the same stack
    // instance (==, so a swapped or replaced stack ends it), and is actually running this
    // animation.
    boolean valid = entitypatch.getOriginal().isAlive()
        && !entitypatch.getOriginal().isRemoved()
        && entitypatch.getOriginal().getMainHandItem() == play.weapon()
        && animationPlayer != null
        && animationPlayer.getRealAnimation() != null
        && animationPlayer.getRealAnimation().get() == this;
    if (!valid) {
      // An invalid tick reports time 0 and inactive to the gate and plays nothing.
      play.gate().advance(0.0D, false, false);
      return;
    }
    double time = animationPlayer.getElapsedTime();
    // While still linking in, feed the gate the negative time left before the landing clip starts.
    if (animationPlayer.getAnimation().get() instanceof LinkAnimation link) {
      // Example: link total 0.2 with 0.05 elapsed gives remaining 0.15, so the gate receives
      // -0.15; a remainder of 1e-6 or less counts as finished and maps to time 0.
      double remaining = Math.max(0.0F, link.getTotalTime() - animationPlayer.getElapsedTime());
      if (remaining > 1.0E-6D) {
        play.gate().advance(-remaining, entitypatch.getOriginal().onGround(), true);
        return;
      }
      time = 0.0D;
    }
    // The effect is played only on the ticks where advance returns true.
    if (play.gate().advance(time, entitypatch.getOriginal().onGround(), true))
      RosterEffectBindings.play(level, entitypatch.getOriginal(), "biped_weapon_skill_gold_breaker_attack1_end", 16, false);
  }

  @Override
  public void end(LivingEntityPatch<?> entitypatch, AssetAccessor<? extends DynamicAnimation> nextAnimation, boolean isEnd) {
    // Removing the entry means a later begin starts with a new gate rather than the old state.
    plays.remove(entitypatch.getOriginal());
    super.end(entitypatch, nextAnimation, isEnd);
  }

  public GoldBreakerLanding(float transitionTime, AnimationManager.AnimationAccessor<? extends ActionAnimation> accessor) {
    // The transition time is fixed at 0.2 whatever transitionTime is passed in. The no-gravity
    // window covers only the first 0.0001 seconds.
    super(0.2F, accessor, Armatures.BIPED);

    addProperty(AnimationProperty.ActionAnimationProperty.MOVE_VERTICAL, true);
    addProperty(AnimationProperty.ActionAnimationProperty.NO_GRAVITY_TIME, TimePairList.create(0.0F, 0.0001F));
    addProperty(AnimationProperty.ActionAnimationProperty.COORD_GET, GoldBreakerLanding::displacement);
  }

  /**
   * Horizontal motion comes from the standard model coordinates. Vertical motion is zero during
   * the clip itself, and during a link it is the rotated change in the link's root y, which
   * setLinkAnimation sets to the descent.
   */
  private static Vec3f displacement(DynamicAnimation animation, LivingEntityPatch<?> entitypatch, TransformSheet transform, float prevElapsedTime, float elapsedTime) {
    Vec3f vanilla = MoveCoordFunctions.MODEL_COORD.get(animation, entitypatch, transform, prevElapsedTime, elapsedTime);
    vanilla.y = 0.0F;
    if (animation.isLinkAnimation()) {
      OpenMatrix4f rotation = entitypatch.getModelMatrix(1.0F).removeTranslation().removeScale().mulBack(entitypatch.getArmature().rootJoint.getLocalTransform().removeTranslation());
      float prev = OpenMatrix4f.transform3v(rotation, transform.getInterpolatedTranslation(prevElapsedTime), null).y;
      float cur = OpenMatrix4f.transform3v(rotation, transform.getInterpolatedTranslation(elapsedTime), null).y;
      vanilla.y = cur - prev;
    }
    return vanilla;
  }

  @Override
  public void setLinkAnimation(
      AssetAccessor<? extends DynamicAnimation> fromAnimation,
      Pose fromPose,
      boolean isOnSameLayer,
      float transitionTimeModifier,
      LivingEntityPatch<?> entitypatch,
      LinkAnimation linkAnimation
  ) {
    // Captured before the link is built; it is the elapsed time of the animation being left, used
    // below to sample the current height.
    float currentTime = entitypatch.getAnimator().getPlayerFor(null).getElapsedTime();
    super.setLinkAnimation(fromAnimation, fromPose, isOnSameLayer, transitionTimeModifier, entitypatch, linkAnimation);
    AnimationManager.AnimationAccessor<? extends StaticAnimation> attack = RosterAnimations.byName(
        "biped_weapon_skill_gold_breaker_attack1");
    // Only transitions coming from the Gold Breaker attack clip are reshaped; any other source
    // keeps the default link.
    if (attack == null || fromAnimation == null || fromAnimation.get() != attack.get()) return;
    TransformSheet baseRoot = attack.get().getTransfroms().get("Root");
    TransformSheet coord = linkAnimation.getAnimationClip().getJointTransform("Root");
    if (baseRoot == null || coord == null || linkAnimation.getTotalTime() <= 0.0F) return;

    // Spread the attack's 1.95-2.15 horizontal travel over the link and descend from the current height.
    Vec3f start = baseRoot.getInterpolatedTranslation((float) GoldBreakerTiming.STRIKE);
    Vec3f end = baseRoot.getInterpolatedTranslation(2.15F);
    float dx = end.x - start.x;
    float dz = end.z - start.z;
    // Clamps into [STRIKE, 2.15] so the height is sampled on the attack's strike segment. A time
    // of 2.5 samples 2.15 and gives dy 0, while an earlier time inside the range gives a negative
    // dy if the actor is higher than at 2.15.
    float clamped = Math.max((float) GoldBreakerTiming.STRIKE, Math.min(2.15F, currentTime));
    float dy = GoldBreakerFlight.actorHeight(end.y) - GoldBreakerFlight.actorHeight(baseRoot.getInterpolatedTranslation(clamped).y);
    for (Keyframe keyframe : coord.getKeyframes()) {
      // x and z grow linearly over the link: in a 0.2-second link, a keyframe at 0.1 gets half of
      // dx and dz.
      float progress = keyframe.time() / linkAnimation.getTotalTime();
      keyframe.transform().translation().x = dx * progress;
      keyframe.transform().translation().z = dz * progress;
    }
    TransformSheet correct = new TransformSheet(
        new Keyframe[] {
            new Keyframe(0.0F, JointTransform.translation(new Vec3f(0.0F, 0.0F, 0.0F))),
            new Keyframe(linkAnimation.getTotalTime(), JointTransform.translation(new Vec3f(dx, dy, dz)))
        }
    );
    // The straight-line track from zero to (dx, dy, dz) becomes the link's coordinates and is also
    // copied into the shared action coordinate variable, so movement this tick already follows it.
    linkAnimation.loadCoord(correct);
    TransformSheet runtime = entitypatch.getAnimator().getVariables().getOrDefaultSharedVariable(
        ACTION_ANIMATION_COORD);
    runtime.readFrom(correct);
  }
}
