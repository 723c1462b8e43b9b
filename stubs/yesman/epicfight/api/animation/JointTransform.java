// Stand-in for Epic Fight (yesman.epicfight.api.animation.JointTransform): a joint's translation, rotation and scale in one pose.
package yesman.epicfight.api.animation;

import org.joml.Matrix3f;
import org.joml.Quaternionf;

import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.api.utils.math.Vec3f;

/** Its matrix is T * R * S (column vectors: scale first, then the rotation q, then the translation). */
public class JointTransform {
    private final Vec3f translation;
    private final Quaternionf rotation;
    private final Vec3f scale;

    public JointTransform(Vec3f translation, Quaternionf rotation, Vec3f scale) {
        this.translation = translation; this.rotation = rotation; this.scale = scale;
    }

    public static JointTransform empty() { return new JointTransform(new Vec3f(), new Quaternionf(), new Vec3f(1, 1, 1)); }
    public static JointTransform translation(Vec3f translation) {
        return new JointTransform(translation, new Quaternionf(), new Vec3f(1, 1, 1));
    }

    /** The live translation; changing it changes this transform. */
    public Vec3f translation() { return translation; }
    public JointTransform copy() { return new JointTransform(translation.copy(), new Quaternionf(rotation), scale.copy()); }

    /** Lerp of translation and scale, slerp of rotation; t = 0 gives a copy of a, t = 1 a copy of b. */
    public static JointTransform interpolate(JointTransform a, JointTransform b, float t) {
        if (t <= 0.0F) return a.copy();
        if (t >= 1.0F) return b.copy();
        return new JointTransform(lerp(a.translation, b.translation, t),
                new Quaternionf(a.rotation).slerp(b.rotation, t), lerp(a.scale, b.scale, t));
    }

    public OpenMatrix4f toMatrix() {
        Matrix3f r = new Matrix3f().rotation(new Quaternionf(rotation).normalize());
        OpenMatrix4f m = new OpenMatrix4f();
        m.m00 = r.m00 * scale.x; m.m01 = r.m01 * scale.x; m.m02 = r.m02 * scale.x;
        m.m10 = r.m10 * scale.y; m.m11 = r.m11 * scale.y; m.m12 = r.m12 * scale.y;
        m.m20 = r.m20 * scale.z; m.m21 = r.m21 * scale.z; m.m22 = r.m22 * scale.z;
        m.m30 = translation.x; m.m31 = translation.y; m.m32 = translation.z;
        return m;
    }

    /** Splits an affine matrix T * R * S back into its parts (a mirrored matrix gets a negative x scale). */
    public static JointTransform fromMatrix(OpenMatrix4f m) {
        float sx = len(m.m00, m.m01, m.m02), sy = len(m.m10, m.m11, m.m12), sz = len(m.m20, m.m21, m.m22);
        float det = m.m00 * (m.m11 * m.m22 - m.m21 * m.m12) - m.m10 * (m.m01 * m.m22 - m.m21 * m.m02)
                + m.m20 * (m.m01 * m.m12 - m.m11 * m.m02);
        if (det < 0) sx = -sx;
        float ix = sx == 0 ? 0 : 1 / sx, iy = sy == 0 ? 0 : 1 / sy, iz = sz == 0 ? 0 : 1 / sz;
        Matrix3f r = new Matrix3f(m.m00 * ix, m.m01 * ix, m.m02 * ix, m.m10 * iy, m.m11 * iy, m.m12 * iy,
                m.m20 * iz, m.m21 * iz, m.m22 * iz);
        Quaternionf q = new Quaternionf().setFromNormalized(r).normalize();
        return new JointTransform(new Vec3f(m.m30, m.m31, m.m32), q, new Vec3f(sx, sy, sz));
    }

    /** The joint's pose in model space: parentTransform * joint's local transform * this transform's matrix (a new matrix). */
    public OpenMatrix4f getAnimationBoundMatrix(Joint joint, OpenMatrix4f parentTransform) {
        return OpenMatrix4f.mul(OpenMatrix4f.mul(parentTransform, joint.getLocalTransform(), null), toMatrix(), null);
    }

    private static Vec3f lerp(Vec3f a, Vec3f b, float t) {
        return new Vec3f(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t, a.z + (b.z - a.z) * t);
    }
    private static float len(float x, float y, float z) { return (float) Math.sqrt(x * x + y * y + z * z); }

    @Override public String toString() { return "JointTransform[t=" + translation + ", r=" + rotation + ", s=" + scale + "]"; }
}
