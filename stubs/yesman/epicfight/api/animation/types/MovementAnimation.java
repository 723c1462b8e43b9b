// Stand-in for Epic Fight (yesman.epicfight.api.animation.types.MovementAnimation): a looping animation of
// walking or running, played faster the faster the entity walks.
package yesman.epicfight.api.animation.types;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class MovementAnimation extends StaticAnimation {
    public MovementAnimation(boolean isRepeat, AnimationManager.AnimationAccessor<? extends MovementAnimation> accessor,
            AssetAccessor<? extends Armature> armature) {
        this(0.15F, isRepeat, accessor, armature);
    }

    public MovementAnimation(float transitionTime, boolean isRepeat, AnimationManager.AnimationAccessor<? extends MovementAnimation> accessor,
            AssetAccessor<? extends Armature> armature) {
        super(transitionTime, isRepeat, accessor, armature);
    }

    /** The walking speed of the last tick (blocks per tick) against a walk of 0.15 per tick, between 0.5 and 2. */
    @Override public float getPlaySpeed(LivingEntityPatch<?> entitypatch, DynamicAnimation animation) {
        float base = super.getPlaySpeed(entitypatch, animation);
        if (entitypatch == null || entitypatch.getOriginal() == null) return base;
        double dx = entitypatch.getOriginal().getX() - entitypatch.getXOld();
        double dz = entitypatch.getOriginal().getZ() - entitypatch.getZOld();
        float speed = (float) Math.sqrt(dx * dx + dz * dz);
        return speed < 1.0E-4F ? base : base * Math.max(0.5F, Math.min(2.0F, speed / 0.15F));
    }
}
