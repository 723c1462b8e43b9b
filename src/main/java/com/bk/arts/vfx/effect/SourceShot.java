/*
 * Validated projectile timing: seconds finite and in (0, 30], speed in (0, 600], radius in (0,
 * 16], converted at 20 ticks per second.
 */
package com.bk.arts.vfx.effect;

public record SourceShot(double seconds, double speed, double radius, boolean pierces) {
    public SourceShot {
        if (!Double.isFinite(seconds) || seconds <= 0 || seconds > 30
                || !Double.isFinite(speed) || speed <= 0 || speed > 600
                || !Double.isFinite(radius) || radius <= 0 || radius > 16) {
            throw new IllegalArgumentException("Invalid source projectile");
        }
    }

    /**
     * For example, 1.5 s gives ceil(30 - 1e-5) = 30 ticks.
     */
    public int ticks() { return Math.max(1, (int) Math.ceil(seconds * 20D - 1e-5D)); }

    public double step(int tick) {
        if (tick < 0 || tick >= ticks()) return 0D;
        return speed * Math.min(.05D, Math.max(0D, seconds - tick / 20D));
    }
}
