/*
 * Pins GoldWaveShape: the wave's reach per tick is clamped between 1 and 30 with a fixed step,
 * particle life runs down to zero near tick 41, and 17 lanes are spaced 1.5 degrees apart around
 * straight ahead.
 */
package com.bk.arts.vfx.effect;

import static com.bk.arts.vfx.effect.GoldWaveShape.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class GoldWaveShapeTest {
    @Test
    void reachLifeAndLanes() {
        // Reach clamps at both ends: tick -5 gives 1 and tick 99 gives 30.
        assertEquals(1.0, distance(-5), 1e-12);
        assertEquals(15.5, distance(20), 1e-12);
        assertEquals(30.0, distance(99), 1e-12);
        assertEquals(distance(11) - distance(10), step(), 1e-12);
        // Particle life falls from 3 at tick 38 to 2 at 39 and 0 at 41.
        assertEquals(3, particleLife(38));
        assertEquals(2, particleLife(39));
        assertEquals(0, particleLife(41));
        // 17 lanes, 1.5 degrees apart, lane 8 straight ahead.
        assertEquals(-12.0, Math.toDegrees(angle(0)), 1e-9);
        assertEquals(0.0, Math.toDegrees(angle(8)), 1e-9);
        assertEquals(1.5, Math.toDegrees(angle(9)), 1e-9);
        assertThrows(IllegalArgumentException.class, () -> angle(17));
        assertThrows(IllegalArgumentException.class, () -> angle(-1));
    }
}
