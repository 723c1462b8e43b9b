/*
 * Pure stateless functions for the gold wave: a reach that grows linearly over 40 ticks, 17 evenly
 * spread lanes, and a particle life that shrinks near the end.
 */
package com.bk.arts.vfx.effect;

/**
 * Pure geometry of the gold wave: reach over time, lane angles and particle life.
 */
public final class GoldWaveShape {
    public static final int LANES = 17;
    public static final int TICKS = 40;
    public static final double REACH = 30.0;
    public static final double HALF_ANGLE = 12.0;
    public static final double CONTACT_RADIUS = 0.85;
    public static final double HEIGHT = 2.3;

    private GoldWaveShape() {}

    public static double distance(int tick) {
        // The tick is clamped to [0, 40], so distance runs from 1 to 30; tick 20 gives 1 + 29 * 20
        // / 40 = 15.5.
        int clamped = Math.max(0, Math.min(TICKS, tick));
        return 1.0 + (REACH - 1.0) * clamped / TICKS;
    }

    public static double step() {
        // The wave moves 29 / 40 = 0.725 blocks each tick.
        return (REACH - 1.0) / TICKS;
    }

    public static int particleLife(int tick) {
        // Life stays at 3 through tick 38, then falls to 2, 1 and 0 at ticks 39, 40 and 41, and
        // stays 0 after that.
        return Math.max(0, Math.min(3, TICKS + 1 - tick));
    }

    public static double angle(int lane) {
        if (lane < 0 || lane >= LANES) throw new IllegalArgumentException("lane");
        // Lanes spread evenly from -12 to +12 degrees in 1.5-degree steps: lane 0 is -12, lane 8
        // is 0 and lane 16 is +12; any other index throws.
        return Math.toRadians(-HALF_ANGLE + (2.0 * HALF_ANGLE) * lane / (LANES - 1));
    }
}
