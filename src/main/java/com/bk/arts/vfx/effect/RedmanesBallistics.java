/*
 * Pure functions with no state. yaw spreads sixteen streams evenly over a fixed fan. distance
 * follows a front that slows exponentially toward REACH. lift adds height under constant upward
 * acceleration, so it grows with the square of time.
 */
package com.bk.arts.vfx.effect;

/**
 * Trajectory of the sixteen Redmanes flame streams: the fan angle of each stream, and how far out
 * and how high a stream's front has gone after a given time in seconds.
 */
public final class RedmanesBallistics {
    /** Number of streams in the fan; RedmanesFire keeps arrays of this length. */
    private static final int STREAMS = 16;
    /** The outer streams leave this many degrees to either side of the aim. */
    private static final double HALF_FAN = 55.0;
    /** The front approaches this distance as the flame slows down. */
    private static final double REACH = 10.0;
    /** Exponential slowing per second; the start speed is REACH × DRAG = 26 blocks/s. */
    private static final double DRAG = 2.6;
    /** Upward acceleration of the hot flame, blocks per second squared. */
    private static final double BUOYANCY = 1.2;

    /**
     * No instances; everything here is static.
     */
    private RedmanesBallistics() {}

    /**
     * Yaw of stream i in radians, spread evenly from -55 to +55 degrees: stream 0 is the outer
     * left stream, 15 the outer right one, and 7 and 8 sit 3.7 degrees off the aim.
     */
    public static double yaw(int i) {
        // The step between streams is 110/15, about 7.33 degrees, so yaw(0) is -55 and yaw(15) is
        // +55. Indices outside 0 to 15 are not clamped and give angles beyond the fan.
        return Math.toRadians(-HALF_FAN + 2.0 * HALF_FAN * i / (STREAMS - 1));
    }

    /**
     * Distance travelled after s seconds. The flame slows as it spreads: 4.7 blocks after 0.25 s,
     * 7.3 after 0.5 s and 9.6 at the end of the 1.22 s cast. Times before 0 give 0.
     */
    public static double distance(double s) {
        // At 1 s the front is at about 9.26. It never reaches 10 for any finite s.
        return s <= 0.0 ? 0.0 : REACH * (1.0 - Math.exp(-DRAG * s));
    }

    /** Height gained after s seconds as the flame rises: 0.15 after 0.5 s, 0.89 at 1.22 s. */
    public static double lift(double s) {
        // At 1 s the lift is 0.6. Unlike distance, it has no upper limit as s grows.
        return s <= 0.0 ? 0.0 : 0.5 * BUOYANCY * s * s;
    }
}
