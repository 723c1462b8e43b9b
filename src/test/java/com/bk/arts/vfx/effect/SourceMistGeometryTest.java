/*
 * Pins the values of SourceMistGeometry's static curves: poisonRadius clamps to 1.0 below and 2.5
 * above, sleepDistance is 0 for negative input and caps at 2.775, and sleepStep falls from 0.275
 * to 0.
 */
package com.bk.arts.vfx.effect;

import static com.bk.arts.vfx.effect.SourceMistGeometry.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SourceMistGeometryTest {
    @Test
    void radiiGrowThenHoldAndSleepDistanceSlowsWithoutJumpThenCaps() {
        assertEquals(1.75, poisonRadius(10), 1e-12);
        assertEquals(1.0, poisonRadius(-5), 1e-12);
        assertEquals(2.5, poisonRadius(40), 1e-12);
        assertEquals(0.5, sleepRadius(12), 1e-12);
        assertEquals(0.65, sleepRadius(48), 1e-12);
        assertEquals(0.0, sleepDistance(-1), 1e-12);
        assertEquals(1.1, sleepDistance(0.2), 1e-12);
        assertEquals(2.075, sleepDistance(0.5), 1e-12);
        assertEquals(2.775, sleepDistance(5), 1e-12);
        // A backward difference over 1e-6 gives a slope of 1.0 at 0.5, so the curve's speed
        // carries on there without a jump.
        assertEquals(1.0, (sleepDistance(0.5) - sleepDistance(0.5 - 1e-6)) / 1e-6, 1e-4, "speed at the end of the hold");
        assertEquals(0.275, sleepStep(0), 1e-12);
        assertEquals(0.0, sleepStep(24), 1e-12);
    }
}
