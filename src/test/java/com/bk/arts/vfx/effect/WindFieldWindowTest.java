/*
 * Checks WindFieldWindow. Its constructor rejects bad arguments, and its radius grows from the
 * second argument to the third over the number of advances given fourth. canHit refuses a victim
 * already in hits, and refuses everyone once the field has expired. The static intersects tests a
 * vertical cylinder against an axis-aligned box.
 */
package com.bk.arts.vfx.effect;

import static org.junit.jupiter.api.Assertions.*;

import java.util.UUID;
import org.junit.jupiter.api.Test;

class WindFieldWindowTest {
    @Test
    void validatesGrowsThenHoldsAndHitsOncePerVictimWhileActive() {
        assertThrows(IllegalArgumentException.class, () -> new WindFieldWindow(0, 1, 2, 2, 1));
        assertThrows(IllegalArgumentException.class, () -> new WindFieldWindow(5, 2, 1, 2, 1));
        // With zero growth advances the radius starts at the full 3.0.
        assertEquals(3.0, new WindFieldWindow(6, 1.0, 3.0, 0, 2.0).radius());
        WindFieldWindow field = new WindFieldWindow(6, 1.0, 3.0, 4, 2.0);
        UUID a = UUID.randomUUID();
        field.hits().add(a);
        assertFalse(field.canHit(a));
        assertTrue(field.canHit(UUID.randomUUID()));
        field.advance();
        field.advance();
        // Two of four growth advances: 1.0 + (3.0 - 1.0) × 2/4 = 2.0.
        assertEquals(2.0, field.radius(), 1e-12);
        for (int i = 0; i < 10; i++) field.advance();
        assertEquals(3.0, field.radius(), 1e-12);
        assertFalse(field.canHit(UUID.randomUUID()), "an expired field hits nobody");
    }

    @Test
    void intersectsCylinderWithBox() {
        // The cylinder stands at (0, 64, 0) with radius 2 and height 3, so its top is at y 67;
        // this box's nearest x face is at 2, exactly the radius away.
        assertTrue(WindFieldWindow.intersects(0, 64, 0, 2, 3, 2, 64, -1, 3, 65, 1), "the circle's edge counts");
        // The nearest box corner, (1.5, 1.5), lies about 2.12 from the axis, beyond radius 2.
        assertFalse(WindFieldWindow.intersects(0, 64, 0, 2, 3, 1.5, 64, 1.5, 3, 65, 3), "corner beyond the radius");
        assertTrue(WindFieldWindow.intersects(0, 64, 0, 2, 3, -1, 67, -1, 1, 68, 1), "touching the top counts");
        // This box starts at y 67.1, above the top at 67, and the next box ends at 63.9, below the
        // base at 64.
        assertFalse(WindFieldWindow.intersects(0, 64, 0, 2, 3, -1, 67.1, -1, 1, 68, 1));
        assertFalse(WindFieldWindow.intersects(0, 64, 0, 2, 3, -1, 62, -1, 1, 63.9, 1));
    }
}
