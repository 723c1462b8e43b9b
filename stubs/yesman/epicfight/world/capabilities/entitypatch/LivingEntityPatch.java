// Stand-in for Epic Fight (yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch): a living
// entity's armature and animator.
package yesman.epicfight.world.capabilities.entitypatch;

import net.minecraft.world.entity.LivingEntity;
import yesman.epicfight.api.animation.Animator;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.api.utils.math.Vec3f;
import yesman.epicfight.gameasset.Armatures;

public class LivingEntityPatch<T extends LivingEntity> extends EntityPatch<T> {
    protected final Animator animator = new Animator(this);

    public LivingEntityPatch(T original) { super(original); }

    public Animator getAnimator() { return animator; }
    public Armature getArmature() { return Armatures.BIPED.get(); }

    /** Model space to the entity's facing: a turn about Y by the body's yaw (models face -Z, +X is their right). */
    public OpenMatrix4f getModelMatrix(float partialTick) {
        return new OpenMatrix4f().rotateDeg(-original.getYRot(), Vec3f.Y_AXIS);
    }
}
