// Stand-in for Epic Fight (yesman.epicfight.api.utils.math.Vec3f): a mutable 3D float vector.
package yesman.epicfight.api.utils.math;

/**
 * Only construction, copying and set are here; Epic Fight's Vec3f also has vector arithmetic.
 */
public class Vec3f {
    public static final Vec3f Y_AXIS = new Vec3f(0.0F, 1.0F, 0.0F);
    public float x, y, z;

    public Vec3f() {}
    public Vec3f(float x, float y, float z) { this.x = x; this.y = y; this.z = z; }

    public Vec3f set(Vec3f o) { x = o.x; y = o.y; z = o.z; return this; }
    public Vec3f copy() { return new Vec3f(x, y, z); }

    @Override public boolean equals(Object o) {
        return o instanceof Vec3f v && Float.compare(v.x, x) == 0 && Float.compare(v.y, y) == 0 && Float.compare(v.z, z) == 0;
    }
    @Override public int hashCode() { return java.util.Objects.hash(x, y, z); }
    @Override public String toString() { return "(" + x + ", " + y + ", " + z + ")"; }
}
