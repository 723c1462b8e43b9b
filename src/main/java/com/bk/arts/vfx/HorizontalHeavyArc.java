package com.bk.arts.vfx;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Small geometry helpers for horizontal-line heavy attacks.
 */
public final class HorizontalHeavyArc {

    public static final double HEIGHT_DROP = 0.3D;
    public static final double HALF_HEIGHT = 0.1D;

    private HorizontalHeavyArc() {}

    /**
     * True when the roll lies within 0.001 degrees of an odd multiple of 90, such as 90, -90 or
     * 270. NaN and infinities give false.
     */
    public static boolean isFlatRoll(float degrees) {
        return Float.isFinite(degrees)
            && Math.abs(Math.abs(Math.IEEEremainder(degrees, 180.0D)) - 90.0D) < 0.001D;
    }

    public static Vec3 lower(Vec3 origin) {
        return origin.subtract(0.0D, HEIGHT_DROP, 0.0D);
    }

    /** Box around the swept segment, widened by the radius plus a small margin. */
    public static AABB sweep(Vec3 from, Vec3 to, double radius) {
        // The horizontal margin is 0.20 beyond the radius, while the vertical half height stays
        // 0.1, so the box is a thin slab.
        return new AABB(from, to).inflate(radius + 0.20D, HALF_HEIGHT, radius + 0.20D);
    }
}
