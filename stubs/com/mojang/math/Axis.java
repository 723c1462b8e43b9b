// Stand-in for Minecraft 1.21.1 (com.mojang.math.Axis): a rotation axis that makes quaternions by angle.
package com.mojang.math;

import org.joml.Quaternionf;
import org.joml.Vector3f;

@FunctionalInterface
public interface Axis {
    Axis XN = rad -> new Quaternionf().rotationX(-rad);
    Axis XP = rad -> new Quaternionf().rotationX(rad);
    Axis YN = rad -> new Quaternionf().rotationY(-rad);
    Axis YP = rad -> new Quaternionf().rotationY(rad);
    Axis ZN = rad -> new Quaternionf().rotationZ(-rad);
    Axis ZP = rad -> new Quaternionf().rotationZ(rad);

    /** A rotation about an arbitrary axis (normalised here). */
    static Axis of(Vector3f axis) {
        Vector3f unit = new Vector3f(axis).normalize();
        return rad -> new Quaternionf().rotationAxis(rad, unit);
    }

    Quaternionf rotation(float radians);

    default Quaternionf rotationDegrees(float degrees) { return rotation((float) Math.toRadians(degrees)); }
}
