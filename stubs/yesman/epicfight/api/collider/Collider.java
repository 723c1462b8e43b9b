// Stand-in for Epic Fight (yesman.epicfight.api.collider.Collider): a hit volume fixed to a joint; during an
// attack window it is placed by the joint's posed matrix and the entities it overlaps are hit.
package yesman.epicfight.api.collider;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.api.utils.math.Vec3f;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public abstract class Collider {
    /** The world-space boxes the collider covers for the joint between the two animation times. */
    public abstract List<OBB> getWorldBoxes(LivingEntityPatch<?> patch, DynamicAnimation animation, float prevTime, float time, Joint joint);

    /** The living entities (the attacker excepted) whose boxes overlap the collider between the two times. */
    public List<LivingEntity> getCollideEntities(LivingEntityPatch<?> patch, DynamicAnimation animation, float prevTime, float time, Joint joint) {
        LivingEntity attacker = patch.getOriginal();
        List<OBB> boxes = getWorldBoxes(patch, animation, prevTime, time, joint);
        List<LivingEntity> hit = new ArrayList<>();
        if (boxes.isEmpty() || attacker == null) return hit;
        AABB area = boxes.get(0).bounds();
        for (OBB box : boxes) area = area.minmax(box.bounds());
        for (LivingEntity target : attacker.level().getEntitiesOfClass(LivingEntity.class, area, e -> e != attacker && e.isAlive())) {
            AABB targetBox = target.getBoundingBox();
            for (OBB box : boxes) {
                if (box.intersects(targetBox)) {
                    hit.add(target);
                    break;
                }
            }
        }
        return hit;
    }

    /**
     * The joint's matrix in the world at the animation time, translation excluded: (180 degree turn about Y) *
     * model matrix * posed joint matrix. The entity's position is added by the caller.
     */
    protected static OpenMatrix4f jointToWorld(LivingEntityPatch<?> patch, DynamicAnimation animation, float time, Joint joint) {
        Armature armature = patch.getArmature();
        Pose pose = animation == null ? new Pose() : animation.getPoseByTime(patch, time, 1.0F);
        OpenMatrix4f toWorld = new OpenMatrix4f().rotateDeg(180.0F, Vec3f.Y_AXIS).mulBack(patch.getModelMatrix(1.0F));
        OpenMatrix4f bound = joint == null || armature == null || armature.searchJointByName(joint.getName()) != joint
                ? new OpenMatrix4f() : armature.getBoundTransformFor(pose, joint);
        return OpenMatrix4f.mul(toWorld, bound, null);
    }

    /** An oriented box: center, three unit axes and the half size along each. */
    public static final class OBB {
        public final Vec3 center;
        public final Vec3[] axes;
        public final double[] halfSize;

        public OBB(Vec3 center, Vec3[] axes, double[] halfSize) {
            this.center = center;
            this.axes = axes;
            this.halfSize = halfSize;
        }

        /** The box (local center c, half sizes h) placed by the matrix, then moved by offset. */
        public static OBB of(OpenMatrix4f m, Vec3 c, Vec3 h, Vec3 offset) {
            Vec3 center = OpenMatrix4f.transform(m, c).add(offset);
            Vec3[] cols = { new Vec3(m.m00, m.m01, m.m02), new Vec3(m.m10, m.m11, m.m12), new Vec3(m.m20, m.m21, m.m22) };
            double[] half = { h.x, h.y, h.z };
            Vec3[] axes = new Vec3[3];
            Vec3[] units = { new Vec3(1, 0, 0), new Vec3(0, 1, 0), new Vec3(0, 0, 1) };
            for (int i = 0; i < 3; i++) {
                double len = cols[i].length();
                axes[i] = len < 1.0E-9 ? units[i] : cols[i].scale(1.0 / len);
                half[i] *= len;
            }
            return new OBB(center, axes, half);
        }

        public AABB bounds() {
            double ex = 0, ey = 0, ez = 0;
            for (int i = 0; i < 3; i++) {
                ex += Math.abs(axes[i].x) * halfSize[i];
                ey += Math.abs(axes[i].y) * halfSize[i];
                ez += Math.abs(axes[i].z) * halfSize[i];
            }
            return new AABB(center.x - ex, center.y - ey, center.z - ez, center.x + ex, center.y + ey, center.z + ez);
        }

        /** Separating-axis test against an axis-aligned box. */
        public boolean intersects(AABB box) {
            Vec3 boxCenter = box.getCenter();
            double[] boxHalf = { box.getXsize() / 2, box.getYsize() / 2, box.getZsize() / 2 };
            Vec3[] boxAxes = { new Vec3(1, 0, 0), new Vec3(0, 1, 0), new Vec3(0, 0, 1) };
            Vec3 d = boxCenter.subtract(center);
            List<Vec3> tests = new ArrayList<>();
            for (Vec3 a : axes) tests.add(a);
            for (Vec3 b : boxAxes) tests.add(b);
            for (Vec3 a : axes) for (Vec3 b : boxAxes) tests.add(a.cross(b));
            for (Vec3 axis : tests) {
                double len = axis.lengthSqr();
                if (len < 1.0E-12) continue;
                double r = 0;
                for (int i = 0; i < 3; i++) r += halfSize[i] * Math.abs(axes[i].dot(axis));
                for (int i = 0; i < 3; i++) r += boxHalf[i] * Math.abs(boxAxes[i].dot(axis));
                if (Math.abs(d.dot(axis)) > r) return false;
            }
            return true;
        }

        @Override public String toString() { return "OBB[" + center + ", half " + halfSize[0] + " " + halfSize[1] + " " + halfSize[2] + "]"; }
    }
}
