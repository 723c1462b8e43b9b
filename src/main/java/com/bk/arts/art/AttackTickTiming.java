/*
 * Converts clip seconds to Epic Fight's 20 Hz tick grid. open floors and close ceils, each nudged
 * by EPSILON so values already on the grid are left alone, and extend applies both to a roster hit
 * window.
 */
package com.bk.arts.art;

/**
 * Snaps clip seconds to the server ticks Epic Fight samples animations on (20 per second, so every
 * 0.05 s). A window is widened to whole ticks: its open moves down to the tick at or before it and
 * its close up to the tick at or after it, so even a window shorter than a tick is seen once.
 */
public final class AttackTickTiming {
    private static final double TICKS_PER_SECOND = 20.0D;
    /** Keeps values already on a tick, such as 0.45 read as 0.45000000000000001, where they are. */
    private static final double EPSILON = 1.0E-6D;

    private AttackTickTiming() {}

    /** The tick at or before the time: 0.43 gives 0.40, 0.45 stays 0.45. */
    public static double open(double seconds) {
        return Math.floor(seconds * TICKS_PER_SECOND + EPSILON) / TICKS_PER_SECOND;
    }

    /** The tick at or after the time: 0.43 gives 0.45, 0.45 stays 0.45. */
    public static double close(double seconds) {
        return Math.ceil(seconds * TICKS_PER_SECOND - EPSILON) / TICKS_PER_SECOND;
    }

    /**
     * The hit widened to whole ticks. The roster must leave the clip's recovery at or after the
     * widened close, or RosterAnimations.definitions() rejects the clip.
     */
    public static RosterTimeline.Hit extend(RosterTimeline.Hit hit) {
        // Example: a hit from 0.41 to 0.44, shorter than a tick, widens to 0.40 to 0.45, so it
        // covers one full tick.
        return new RosterTimeline.Hit(open(hit.open()), close(hit.close()));
    }
}
