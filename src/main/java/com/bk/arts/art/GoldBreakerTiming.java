/*
 * Gathers Gold Breaker's timing in pure functions and one small state holder. visualHeight
 * reshapes the root height with a tanh curve. shouldStrike tells when the flight clip reaches its
 * strike point, and accepts lists the clip events the skill plays itself. ImpactGate is a one-shot
 * latch: it fires once per landing, on the first valid on-ground tick at non-negative clip time,
 * and a fresh gate is needed for each landing.
 */
package com.bk.arts.art;

import java.util.Set;

/**
 * Gold Breaker's timing: the climb curve of the airborne slash, the strike point where the queued
 * landing takes over, and the landing impact, which fires once.
 */
public final class GoldBreakerTiming {
    public static final String FLIGHT = "biped_weapon_skill_gold_breaker_attack1";
    public static final String LANDING = "biped_weapon_skill_gold_breaker_attack1_end";
    /**
     * Where the flight turns into the dive. GoldBreakerLanding spreads the flight's travel from this
     * point to 2.15 s over its link, so the landing starts here.
     */
    public static final double STRIKE = 1.95D;
    /** Landing events Gold Breaker plays by itself: the impact gate fires event 16 of the landing. */
    private static final Set<String> EVENTS = Set.of(LANDING + "/16");
    /** Highest visual climb, in blocks, that the curve approaches. */
    private static final float CEILING = 4.0F;
    /** Slope of the curve at the start: the first half block of root rise reads as 0.75. */
    private static final float GAIN = 1.5F;

    private GoldBreakerTiming() {}

    /**
     * Height drawn for the clip's root height: amplified near the ground and easing towards the
     * ceiling, so the climb reads higher than the source clip without ever passing 4 blocks.
     * Heights at or below the start pass through unchanged.
     */
    public static float visualHeight(float efRootY) {
        // A non-positive height, and also NaN since the comparison is false for it, is returned as
        // given.
        if (!(efRootY > 0.0F)) return efRootY;
        // Example: a root height of 4 gives 4 × tanh(1.5), about 3.62; larger heights move closer
        // to 4 without reaching it.
        return CEILING * (float) Math.tanh(GAIN * efRootY / CEILING);
    }

    /** True once the flight has reached its strike point. */
    public static boolean shouldStrike(String clip, double elapsed) {
        // The 1e-6 tolerance lets an elapsed time that rounds just below 1.95 still strike; NaN
        // and infinite values never strike.
        return FLIGHT.equals(clip) && Double.isFinite(elapsed) && elapsed >= STRIKE - 1.0E-6D;
    }

    /** Whether Gold Breaker itself plays this clip event (outside the clip's authored events). */
    public static boolean accepts(String clip, int sourceEvent) {
        // Matches the "clip/event" key form, so only event 16 of the landing clip is accepted.
        return clip != null && EVENTS.contains(clip + "/" + sourceEvent);
    }

    /**
     * One landing's impact. It fires once, on the first valid tick of the clip on the ground. The
     * link into the landing (negative clip time) is watched but never fires it: GoldBreakerLanding
     * plays the impact only from the clip's own ticks. An invalid tick (interrupted play) closes it
     * without firing.
     */
    public static final class ImpactGate {
        private boolean done;

        /**
         * The checks run in order: a closed gate returns false, an invalid tick closes it, a
         * negative clip time only waits, and the first ground tick closes the gate and returns
         * true.
         */
        public boolean advance(double clipTime, boolean onGround, boolean valid) {
            if (done) return false;
            if (!valid) {
                done = true;
                return false;
            }
            if (clipTime < 0.0D) return false;
            if (onGround) {
                done = true;
                return true;
            }
            return false;
        }
    }
}
