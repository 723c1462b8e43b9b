// Stand-in for Epic Fight (yesman.epicfight.client.renderer.patched.item.RenderItemBase): how a held item is
// placed on the hand's joint, and the trail look the item gives (values unset take the animation's).
package yesman.epicfight.client.renderer.patched.item;

import net.minecraft.world.InteractionHand;
import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.client.animation.property.TrailInfo;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.api.utils.math.Vec3f;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class RenderItemBase {
    /** An item model points up (+Y); the tool joints point along -Z: a quarter turn about X lays it on the joint. */
    protected final OpenMatrix4f mainhandCorrection;
    protected final OpenMatrix4f offhandCorrection;
    protected final TrailInfo trailInfo;

    public RenderItemBase() { this(TrailInfo.builder().create()); }

    public RenderItemBase(TrailInfo trailInfo) {
        this.mainhandCorrection = new OpenMatrix4f().rotateDeg(-90.0F, new Vec3f(1.0F, 0.0F, 0.0F));
        this.offhandCorrection = new OpenMatrix4f().rotateDeg(-90.0F, new Vec3f(1.0F, 0.0F, 0.0F));
        this.trailInfo = trailInfo;
    }

    /** The trail look of the item. */
    public TrailInfo trailInfo() { return trailInfo; }

    /** The item's matrix: the posed matrix of the hand's joint (poses by joint id) times the item's correction. */
    public OpenMatrix4f getCorrectionMatrix(LivingEntityPatch<?> entitypatch, InteractionHand hand, OpenMatrix4f[] poses) {
        Joint joint = entitypatch.getParentJointOfHand(hand);
        OpenMatrix4f jointMatrix = joint != null && joint.getId() >= 0 && joint.getId() < poses.length && poses[joint.getId()] != null
                ? poses[joint.getId()] : new OpenMatrix4f();
        return OpenMatrix4f.mul(jointMatrix, hand == InteractionHand.OFF_HAND ? offhandCorrection : mainhandCorrection, null);
    }
}
