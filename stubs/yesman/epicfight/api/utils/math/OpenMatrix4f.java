// Stand-in for Epic Fight (yesman.epicfight.api.utils.math.OpenMatrix4f): a mutable 4x4 float matrix.
package yesman.epicfight.api.utils.math;

import java.nio.FloatBuffer;

import net.minecraft.world.phys.Vec3;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * Convention: column vectors, p' = M * p. Field mCR is column C, row R (the JOML layout), so the
 * translation sits in m30, m31, m32, and store/load use column-major order m00, m01, m02, m03, m10, ...
 * mul(a, b) = a * b applies b first, then a; mulBack(m) is this = this * m, mulFront(m) is this = m * this.
 * rotateDeg turns counter-clockwise (right hand) about the axis. fromQuaternion(q) gives the matrix of
 * the inverse rotation (the transpose of q's rotation matrix): callers conjugate a quaternion to apply it.
 */
public class OpenMatrix4f {
    public float m00 = 1, m01, m02, m03;
    public float m10, m11 = 1, m12, m13;
    public float m20, m21, m22 = 1, m23;
    public float m30, m31, m32, m33 = 1;

    public OpenMatrix4f() {}

    public static OpenMatrix4f mul(OpenMatrix4f left, OpenMatrix4f right, OpenMatrix4f dest) {
        return (dest == null ? new OpenMatrix4f() : dest).set(left.joml().mul(right.joml()));
    }
    public OpenMatrix4f mulBack(OpenMatrix4f m) { return mul(this, m, this); }
    public OpenMatrix4f mulFront(OpenMatrix4f m) { return mul(m, this, this); }

    public static OpenMatrix4f invert(OpenMatrix4f src, OpenMatrix4f dest) {
        Matrix4f m = src.joml();
        float det = m.determinant();
        if (det == 0.0F || !Float.isFinite(det)) throw new IllegalArgumentException("Singular matrix");
        return (dest == null ? new OpenMatrix4f() : dest).set(m.invert());
    }

    /** Transforms the point v (w = 1, translation included). */
    public static Vec3f transform3v(OpenMatrix4f m, Vec3f v, Vec3f dest) {
        float x = m.m00 * v.x + m.m10 * v.y + m.m20 * v.z + m.m30;
        float y = m.m01 * v.x + m.m11 * v.y + m.m21 * v.z + m.m31;
        float z = m.m02 * v.x + m.m12 * v.y + m.m22 * v.z + m.m32;
        if (dest == null) return new Vec3f(x, y, z);
        dest.x = x; dest.y = y; dest.z = z;
        return dest;
    }
    /** Transforms the point v (w = 1, translation included). */
    public static Vec3 transform(OpenMatrix4f m, Vec3 v) {
        return new Vec3(m.m00 * v.x + m.m10 * v.y + m.m20 * v.z + m.m30,
                m.m01 * v.x + m.m11 * v.y + m.m21 * v.z + m.m31,
                m.m02 * v.x + m.m12 * v.y + m.m22 * v.z + m.m32);
    }

    /** The inverse rotation of q: transform(fromQuaternion(q), v) equals q.conjugate() applied to v. */
    public static OpenMatrix4f fromQuaternion(Quaternionf q) {
        Matrix3f r = new Matrix3f().rotation(new Quaternionf(q).normalize().conjugate());
        return new OpenMatrix4f().set(new Matrix4f(r));
    }

    /** this = this * R, R turning by degrees about the axis (normalized here). */
    public OpenMatrix4f rotateDeg(float degrees, Vec3f axis) {
        float l = (float) Math.sqrt(axis.x * axis.x + axis.y * axis.y + axis.z * axis.z);
        return set(joml().rotate((float) Math.toRadians(degrees), axis.x / l, axis.y / l, axis.z / l));
    }

    /** A copy without translation; this matrix is unchanged. */
    public OpenMatrix4f removeTranslation() {
        OpenMatrix4f m = new OpenMatrix4f().set(joml());
        m.m30 = 0; m.m31 = 0; m.m32 = 0;
        return m;
    }
    /** A copy whose three axis columns are scaled to unit length; this matrix is unchanged. */
    public OpenMatrix4f removeScale() {
        OpenMatrix4f m = new OpenMatrix4f().set(joml());
        float sx = len(m00, m01, m02), sy = len(m10, m11, m12), sz = len(m20, m21, m22);
        if (sx > 0) { m.m00 /= sx; m.m01 /= sx; m.m02 /= sx; }
        if (sy > 0) { m.m10 /= sy; m.m11 /= sy; m.m12 /= sy; }
        if (sz > 0) { m.m20 /= sz; m.m21 /= sz; m.m22 /= sz; }
        return m;
    }

    /** Reads 16 floats in column-major order from the buffer's position. */
    public OpenMatrix4f load(FloatBuffer buf) {
        float[] a = new float[16];
        buf.get(a);
        return set(new Matrix4f().set(a));
    }
    /** Writes 16 floats in column-major order at the buffer's position. */
    public void store(FloatBuffer buf) {
        buf.put(new float[] { m00, m01, m02, m03, m10, m11, m12, m13, m20, m21, m22, m23, m30, m31, m32, m33 });
    }

    private static float len(float x, float y, float z) { return (float) Math.sqrt(x * x + y * y + z * z); }
    private Matrix4f joml() {
        return new Matrix4f(m00, m01, m02, m03, m10, m11, m12, m13, m20, m21, m22, m23, m30, m31, m32, m33);
    }
    private OpenMatrix4f set(Matrix4f m) {
        m00 = m.m00(); m01 = m.m01(); m02 = m.m02(); m03 = m.m03();
        m10 = m.m10(); m11 = m.m11(); m12 = m.m12(); m13 = m.m13();
        m20 = m.m20(); m21 = m.m21(); m22 = m.m22(); m23 = m.m23();
        m30 = m.m30(); m31 = m.m31(); m32 = m.m32(); m33 = m.m33();
        return this;
    }

    @Override public String toString() {
        return "[" + m00 + " " + m10 + " " + m20 + " " + m30 + " / " + m01 + " " + m11 + " " + m21 + " " + m31 + " / "
                + m02 + " " + m12 + " " + m22 + " " + m32 + " / " + m03 + " " + m13 + " " + m23 + " " + m33 + "]";
    }
}
