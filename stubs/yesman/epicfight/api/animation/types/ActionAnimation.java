// Stand-in for Epic Fight (yesman.epicfight.api.animation.types.ActionAnimation): an animation that takes
// over the entity while it plays: its root keyframes move the entity (on the server), its windows may
// suspend gravity, and by default it locks movement, turning, basic attacks and skills for its length.
package yesman.epicfight.api.animation.types;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.phys.Vec3;
import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.AnimationVariables;
import yesman.epicfight.api.animation.Keyframe;
import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.animation.TransformSheet;
import yesman.epicfight.api.animation.property.AnimationProperty.ActionAnimationProperty;
import yesman.epicfight.api.animation.property.MoveCoordFunctions;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.TimePairList;
import yesman.epicfight.api.utils.math.Vec3f;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * Takes over the entity while it plays. The constructor locks movement, turning, living-motion
 * updates, combo attacks and skills for the whole length, and marks the entity in action. begin
 * copies the clip's Root sheet into the animator's shared ACTION_ANIMATION_COORD and, unless
 * STOP_MOVEMENT is false, zeroes horizontal motion. setLinkAnimation overwrites that shared sheet
 * with the link's root, which linkTick then applies. tick and linkTick pass the previous and
 * current elapsed times to move, which on the server moves the entity by the coord getter's step
 * and drops Y unless MOVE_VERTICAL is set. No-gravity windows save the entity's own flag in
 * gravityBefore and restore it when a window is left or at end.
 */
public class ActionAnimation extends StaticAnimation {
    /** The root movement the animator applies now: the link's while linking, else the animation's root. */
    public static final AnimationVariables.SharedAnimationVariableKey<TransformSheet> ACTION_ANIMATION_COORD =
            new AnimationVariables.SharedAnimationVariableKey<>("action_animation_coord", () -> new TransformSheet(new Keyframe[0]));

    /** Whether each entity had no gravity of its own before a no-gravity window changed it. */
    private final Map<LivingEntity, Boolean> gravityBefore = new WeakHashMap<>();

    public ActionAnimation(float transitionTime, AnimationManager.AnimationAccessor<? extends ActionAnimation> accessor,
            AssetAccessor<? extends Armature> armature) {
        super(transitionTime, false, accessor, armature);
        newTimePair(0.0F, Float.MAX_VALUE)
                .addState(EntityState.MOVEMENT_LOCKED, true)
                .addState(EntityState.TURNING_LOCKED, true)
                .addState(EntityState.UPDATE_LIVING_MOTION, false)
                .addState(EntityState.COMBO_ATTACKS_DOABLE, false)
                .addState(EntityState.SKILL_EXECUTABLE, false)
                .addState(EntityState.INACTION, true);
    }

    /** The root sheet of this animation's own keyframes (empty when it has none). */
    public TransformSheet getCoord() {
        TransformSheet root = animationClip.getJointTransform("Root");
        return root == null ? new TransformSheet(new Keyframe[0]) : root;
    }

    @Override public void begin(LivingEntityPatch<?> entitypatch) {
        super.begin(entitypatch);
        if (entitypatch == null || entitypatch.getOriginal() == null) return;
        entitypatch.getAnimator().getVariables().getOrDefaultSharedVariable(ACTION_ANIMATION_COORD).readFrom(getCoord());
        LivingEntity entity = entitypatch.getOriginal();
        if (getProperty(ActionAnimationProperty.STOP_MOVEMENT).orElse(true)) {
            Vec3 motion = entity.getDeltaMovement();
            entity.setDeltaMovement(0.0, motion.y, 0.0);
        }
    }

    @Override public void tick(LivingEntityPatch<?> entitypatch) {
        super.tick(entitypatch);
        AnimationPlayer player = entitypatch.getAnimator().getPlayerFor(getAccessor());
        if (player.getRealAnimation() == null || player.getRealAnimation().get() != this) return;
        updateGravity(entitypatch, player.getElapsedTime());
        move(entitypatch, this, getCoord(), player.getPrevElapsedTime(), player.getElapsedTime());
    }

    @Override public void linkTick(LivingEntityPatch<?> entitypatch, AssetAccessor<? extends DynamicAnimation> linkAnimation) {
        super.linkTick(entitypatch, linkAnimation);
        AnimationPlayer player = entitypatch.getAnimator().getPlayerFor(getAccessor());
        TransformSheet coord = entitypatch.getAnimator().getVariables().getOrDefaultSharedVariable(ACTION_ANIMATION_COORD);
        move(entitypatch, linkAnimation.get(), coord, player.getPrevElapsedTime(), player.getElapsedTime());
    }

    @Override public void end(LivingEntityPatch<?> entitypatch, AssetAccessor<? extends DynamicAnimation> nextAnimation, boolean isEnd) {
        if (entitypatch != null && entitypatch.getOriginal() != null) {
            Boolean before = gravityBefore.remove(entitypatch.getOriginal());
            if (before != null) entitypatch.getOriginal().setNoGravity(before);
        }
        super.end(entitypatch, nextAnimation, isEnd);
    }

    /** The link's root movement becomes the movement the animator applies while linking. */
    @Override public void setLinkAnimation(AssetAccessor<? extends DynamicAnimation> fromAnimation, Pose fromPose, boolean isOnSameLayer,
            float transitionTimeModifier, LivingEntityPatch<?> entitypatch, LinkAnimation dest) {
        super.setLinkAnimation(fromAnimation, fromPose, isOnSameLayer, transitionTimeModifier, entitypatch, dest);
        if (entitypatch == null) return;
        TransformSheet coord = dest.getCoord();
        entitypatch.getAnimator().getVariables().getOrDefaultSharedVariable(ACTION_ANIMATION_COORD)
                .readFrom(coord == null ? new TransformSheet(new Keyframe[0]) : coord);
    }

    /** Inside a NO_GRAVITY_TIME window the entity has no gravity; outside, its own setting is back. */
    private void updateGravity(LivingEntityPatch<?> entitypatch, float time) {
        TimePairList windows = getProperty(ActionAnimationProperty.NO_GRAVITY_TIME).orElse(null);
        LivingEntity entity = entitypatch.getOriginal();
        if (windows == null || entity == null) return;
        if (windows.isTimeInPairs(time)) {
            gravityBefore.putIfAbsent(entity, entity.isNoGravity());
            entity.setNoGravity(true);
            Vec3 motion = entity.getDeltaMovement();
            if (motion.y < 0) entity.setDeltaMovement(motion.x, 0.0, motion.z);
        } else {
            Boolean before = gravityBefore.remove(entity);
            if (before != null) entity.setNoGravity(before);
        }
    }

    /** Moves the entity (on the server) by the coord getter's movement between the two times. */
    protected void move(LivingEntityPatch<?> entitypatch, DynamicAnimation animation, TransformSheet coord, float from, float to) {
        LivingEntity entity = entitypatch.getOriginal();
        if (entity == null || entitypatch.isLogicalClient() || coord == null || coord.getKeyframes().length == 0 || to <= from) return;
        MoveCoordFunctions.MoveCoordGetter getter = getProperty(ActionAnimationProperty.COORD_GET).orElse(MoveCoordFunctions.MODEL_COORD);
        Vec3f step = getter.get(animation, entitypatch, coord, from, to);
        if (step == null) return;
        boolean vertical = getProperty(ActionAnimationProperty.MOVE_VERTICAL).orElse(false);
        entity.move(MoverType.SELF, new Vec3(step.x, vertical ? step.y : 0.0, step.z));
    }
}
