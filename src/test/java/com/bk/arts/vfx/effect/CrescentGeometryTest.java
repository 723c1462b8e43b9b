/*
 * Checks CrescentGeometry: column boxes that change with slice and beat phase, the fraction of a
 * swept move at which the crescent first enters a box, how far it sits above the ground, and how
 * descending directions are flattened for grounded followers. The tests pin exact numbers, so a
 * change to any constant shows up here.
 */
package com.bk.arts.vfx.effect;

import static org.junit.jupiter.api.Assertions.*;

import com.bk.arts.vfx.effect.CrescentGeometry.Box;
import com.bk.arts.vfx.effect.CrescentGeometry.V;
import org.junit.jupiter.api.Test;

class CrescentGeometryTest {
    private static final V X = new V(1, 0, 0), O = new V(0, 0, 0), DOWN = new V(0, -1, 0);

    @Test
    void columnValidatesAndFollowsBeatAndSlices() {
        assertThrows(IllegalArgumentException.class, () -> CrescentGeometry.column(28, 32, 0));
        assertEquals(12.99, CrescentGeometry.leadingEdgeOffset(32), 0.005);
        Box rest = CrescentGeometry.column(13, 32, 0), peak = CrescentGeometry.column(13, 32, 8);
        // At phase 8 the column is 7% wider and 4% shorter than at rest, and by phase 16 it is
        // back to the rest box.
        assertEquals(1.07, peak.maxX() / rest.maxX(), 1e-9);
        assertEquals(0.96, peak.maxY() / rest.maxY(), 1e-9);
        assertEquals(rest, CrescentGeometry.column(13, 32, 16));
        assertEquals(14, CrescentGeometry.column(27, 32, 0).maxZ(), 1e-9);
    }

    @Test
    void hitFractionFindsEarliestSubstepEntry() {
        // A box the sweep never reaches gives positive infinity, which means no hit.
        assertEquals(Double.POSITIVE_INFINITY, CrescentGeometry.hitFraction(32, X, 0, O, DOWN, 0, new Box(100, 100, 100, 101, 101, 101)));
        // A box that already overlaps the blade at the start gives 0.
        assertEquals(0.0, CrescentGeometry.hitFraction(32, X, 0, O, O, 0, new Box(7, -1, -1, 9, 1, 1)));
        // The lower face (-0.5 at phase 16) meets y = -3.5 halfway through substep 1 of an 8-block drop.
        assertEquals(0.375, CrescentGeometry.hitFraction(32, X, 0, O, new V(0, -8, 0), 15.75,
                new Box(-100, -100, -100, 100, -3.5, 100)), 1e-9);
    }

    @Test
    void groundClearanceNeverNegativeAndOffsetCoversWidestPhase() {
        // At the origin the blade clears the ground by 0.625, and ten blocks up the clearance is
        // held at zero rather than going negative.
        assertEquals(0.625, CrescentGeometry.groundClearance(32, X, 0, O, 0.1), 1e-9);
        assertEquals(0.0, CrescentGeometry.groundClearance(32, X, 0, new V(0, 10, 0), 0.1));
        // The grounded offset moves the blade down to where it would rest: 0.625 - 10 = -9.375.
        assertEquals(-9.375, CrescentGeometry.groundedOffset(32, X, 0, new V(0, 10, 0), 0.1), 1e-9);
        // A downward blade (framed against world Z) reaches lowest when stretched at phase 8.
        assertTrue(CrescentGeometry.groundedOffset(32, DOWN, 0, O, 0) > 0.025 - CrescentGeometry.bounds(32, DOWN, 0, O, O, 0).minY());
    }

    @Test
    void groundedDirectionFlattensOnlyDescendingDirectionsOfGroundedFollowers() {
        // The descending (3, -4, 4) loses its y and is normalised: (3, 0, 4) / 5 = (0.6, 0, 0.8).
        assertEquals(new V(0.6, 0, 0.8), CrescentGeometry.groundedDirection(new V(3, -4, 4), X, true, false));
        // A NaN y is treated as flattened too, giving (1, 0, 0).
        assertEquals(new V(1, 0, 0), CrescentGeometry.groundedDirection(new V(1, Double.NaN, 0), X, true, false));
        V rising = new V(0, 0.5, 1), falling = new V(0, -1, 1);
        // Rising directions, and any direction when the fourth flag is set, are returned as the
        // same instance.
        assertSame(rising, CrescentGeometry.groundedDirection(rising, X, true, false));
        assertSame(falling, CrescentGeometry.groundedDirection(falling, X, true, true));
        // Straight down has no horizontal part, so the second vector's horizontal part is used:
        // (0, 0.3, -2) becomes (0, 0, -1).
        assertEquals(new V(0, 0, -1), CrescentGeometry.groundedDirection(DOWN, new V(0, 0.3, -2), true, false));
        // When the second vector is vertical as well, there is no horizontal direction and the
        // call is refused.
        assertThrows(IllegalArgumentException.class, () -> CrescentGeometry.groundedDirection(DOWN, new V(0, 1, 0), true, false));
    }
}
