// Stand-in for Epic Fight (yesman.epicfight.api.collider.MultiOBBCollider): a box on a joint (half sizes
// and center in the joint's space) swept through an attack tick as `count` boxes along its path.
package yesman.epicfight.api.collider;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class MultiOBBCollider extends Collider {
    protected final int count;
    protected final Vec3 halfSize;
    protected final Vec3 center;

    public MultiOBBCollider(int count, double sizeX, double sizeY, double sizeZ, double centerX, double centerY, double centerZ) {
        if (count < 1) throw new IllegalArgumentException("A collider needs at least one box");
        this.count = count;
        this.halfSize = new Vec3(sizeX, sizeY, sizeZ);
        this.center = new Vec3(centerX, centerY, centerZ);
    }

    /** `count` boxes at evenly spaced times from prevTime to time (one box at time when count is 1). */
    @Override public List<OBB> getWorldBoxes(LivingEntityPatch<?> patch, DynamicAnimation animation, float prevTime, float time, Joint joint) {
        List<OBB> boxes = new ArrayList<>();
        LivingEntity entity = patch.getOriginal();
        Vec3 now = entity.position();
        Vec3 before = new Vec3(patch.getXOld(), patch.getYOld(), patch.getZOld());
        for (int i = 0; i < count; i++) {
            float f = count == 1 ? 1.0F : (float) i / (count - 1);
            float t = prevTime + (time - prevTime) * f;
            boxes.add(OBB.of(jointToWorld(patch, animation, t, joint), center, halfSize, before.lerp(now, f)));
        }
        return boxes;
    }

    @Override public String toString() { return "MultiOBBCollider[" + count + ", half " + halfSize + ", at " + center + "]"; }
}
