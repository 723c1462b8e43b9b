/*
 * Models a wind field that lasts a fixed number of ticks. Its radius grows linearly from an
 * initial to a final value over growthTicks and then holds. Callers advance it once per tick, test
 * bodies with intersects and use canHit to skip victims already in the hit set. Same-package code
 * records victims through hits.
 */
package com.bk.arts.vfx.effect;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/** Timed cylindrical wind field with a growing radius and a per-field hit set. */
public final class WindFieldWindow {
    private final int ticks, growthTicks;
    private final double initialRadius, finalRadius, height;
    private final Set<UUID> hit = new HashSet<>();
    private int age;

    public WindFieldWindow(int ticks, double initialRadius, double finalRadius,
                           int growthTicks, double height) {
        // Rejects zero ticks, negative growth, non-finite sizes, a negative or shrinking radius
        // and a non-positive height.
        if (ticks < 1 || growthTicks < 0 || !Double.isFinite(initialRadius)
            || !Double.isFinite(finalRadius) || !Double.isFinite(height)
            || initialRadius < 0.0 || finalRadius < initialRadius || height <= 0.0) {
            throw new IllegalArgumentException("Invalid wind field");
        }
        this.ticks = ticks;
        this.initialRadius = initialRadius;
        this.finalRadius = finalRadius;
        this.growthTicks = growthTicks;
        this.height = height;
    }

    public boolean active() { return age < ticks; }
    public int remaining() { return Math.max(0, ticks - age); }
    public double height() { return height; }
    /**
     * With initial 1, final 3 and growth 4, age 2 gives 2.0 and age 4 or more gives 3.0. Zero
     * growth gives the final radius at once.
     */
    public double radius() {
        if (growthTicks == 0) return finalRadius;
        double s = Math.min(1.0, (double) age / growthTicks);
        return initialRadius + (finalRadius - initialRadius) * s;
    }
    public boolean canHit(UUID victim) { return active() && !hit.contains(victim); }
    Set<UUID> hits() { return hit; }
    /**
     * Stops at ticks, so age never exceeds the lifetime.
     */
    public void advance() { if (active()) age++; }

    /**
     * First rejects boxes outside rootY to rootY+height. Then it clamps the centre onto the box in
     * X and Z to find the nearest point, inclusively. For example, centre 0,0, box X 2..3, Z -1..1
     * and radius 2 gives distance 2, which hits.
     */
    public static boolean intersects(double cx, double rootY, double cz, double radius,
                                     double height, double minX, double minY, double minZ,
                                     double maxX, double maxY, double maxZ) {
        if (maxY < rootY || minY > rootY + height) return false;
        double x = Math.max(minX, Math.min(cx, maxX)) - cx;
        double z = Math.max(minZ, Math.min(cz, maxZ)) - cz;
        return x * x + z * z <= radius * radius;
    }
}
