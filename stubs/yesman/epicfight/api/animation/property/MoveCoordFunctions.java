// Stand-in for Epic Fight (yesman.epicfight.api.animation.property.MoveCoordFunctions): how an action's
// root movement becomes the entity's movement.
package yesman.epicfight.api.animation.property;

import yesman.epicfight.api.animation.TransformSheet;
import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.api.utils.math.Vec3f;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public final class MoveCoordFunctions {
    private MoveCoordFunctions() {}

    @FunctionalInterface
    public interface MoveCoordGetter {
        Vec3f get(DynamicAnimation animation, LivingEntityPatch<?> patch, TransformSheet transform, float start, float end);
    }

    /**
     * The root's movement from start to end, turned from model space (the body faces -Z) into the world by the
     * same turn that places the model: 180 degrees about Y, then the entity's facing (its model matrix).
     */
    public static final MoveCoordGetter MODEL_COORD = (animation, patch, transform, start, end) -> {
        Vec3f from = transform.getInterpolatedTransform(start).translation();
        Vec3f to = transform.getInterpolatedTransform(end).translation();
        OpenMatrix4f toWorld = new OpenMatrix4f().rotateDeg(180.0F, Vec3f.Y_AXIS).mulBack(patch.getModelMatrix(1.0F)).removeTranslation();
        return OpenMatrix4f.transform3v(toWorld, new Vec3f(to.x - from.x, to.y - from.y, to.z - from.z), null);
    };
}
