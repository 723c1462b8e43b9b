/*
 * Checks that FlightSpec survives a write and read through a FriendlyByteBuf unchanged, and that
 * the byOrdinal lookups fall back on out-of-range ordinals. It also checks the sizes FlightSpec
 * derives from its fields and its fire and blade classification.
 */
package com.bk.arts.vfx.flight;

import static org.junit.jupiter.api.Assertions.*;

import com.bk.arts.vfx.flight.FlightSpec.Figure;
import com.bk.arts.vfx.flight.FlightSpec.Tier;
import net.minecraft.network.FriendlyByteBuf;
import org.junit.jupiter.api.Test;

class FlightSpecTest {
    @Test
    void writeReadRoundTripKeepsEveryField() {
        // Distinct values per field, so a swapped or skipped field changes the decoded record.
        FlightSpec spec = new FlightSpec(School.DEATH, Tier.HUGE, 1.5F, 2.5F, 3.5F, 300, 4.5F, 5, 6, 7.5F, 8.5F,
                9.5F, 10.5F, 11, 12, Figure.ARC_TITAN, 13.5F, 14.5F, 15.5F, true, false, 16.5F);
        // A second spec written right after the first shows that read consumes exactly one spec's
        // bytes; no bytes may be left at the end.
        FlightSpec next = FlightSpec.glint(Tier.SMALL, 1, 1, 1, 1, 1, 1).withFx(true);
        FriendlyByteBuf buf = new FriendlyByteBuf();
        spec.write(buf);
        next.write(buf);
        assertEquals(spec, FlightSpec.read(buf));
        assertEquals(next, FlightSpec.read(buf));
        assertEquals(0, buf.readableBytes());
    }

    @Test
    void unknownOrdinalsFallBack() {
        // Out-of-range ordinals map to a default rather than throwing: MID, MARBLE and GLINT.
        assertEquals(Tier.MID, Tier.byOrdinal(-1));
        assertEquals(Figure.MARBLE, Figure.byOrdinal(11));
        assertEquals(School.GLINT, School.byOrdinal(17));
    }

    @Test
    void derivedSizes() {
        FlightSpec base = FlightSpec.of(School.FROST, Tier.MID, 2F, 0.4F, 3, 0.7F, 4, 5);
        assertEquals(1.16F, base.bodyL(), 1e-6F);
        // charged(false) returns the same instance, not a copy.
        assertSame(base, base.charged(false));
        FlightSpec c = base.charged(true);
        // charged(true) multiplies the first size, 2 to 2.7, and multiplies bodyL and 0.4 by 1.35,
        // storing 1.35 as the last field; every other field keeps the value that of filled in.
        assertEquals(new FlightSpec(School.FROST, Tier.MID, 2.7F, base.bodyL() * 1.35F, 0.4F * 1.35F, 3, 0.7F, 4, 5,
                1, 0, 0, 1, 0, 0, Figure.MARBLE, 0, 0, 1, false, false, 1.35F), c);
        assertEquals(0.4F, FlightSpec.of(School.FIRE, Tier.SMALL, 0.4F, 0.1F, 1, 1, 1, 1).burstScale());
        // With the same 0.4 size, burstScale is 0.4 for SMALL but 0.6 for MID.
        assertEquals(0.6F, FlightSpec.of(School.FIRE, Tier.MID, 0.4F, 0.1F, 1, 1, 1, 1).burstScale());
        // afterOf gives 2.25 after withAfter(2F, 0) with size 1.2, and 1.25 with size 4.8 and no
        // withAfter call.
        assertEquals(2.25F, FlightSpec.of(School.FIRE, Tier.MID, 1.2F, 0.1F, 1, 1, 1, 1).withAfter(2F, 0).afterOf(), 1e-6F);
        assertEquals(1.25F, FlightSpec.of(School.FIRE, Tier.MID, 4.8F, 0.1F, 1, 1, 1, 1).afterOf(), 1e-6F);
    }

    @Test
    void fireAndBladeClassification() {
        FlightSpec glint = FlightSpec.glint(Tier.MID, 1, 1, 1, 1, 1, 1);
        assertFalse(glint.isFire());
        // withFx(true) makes even a glint count as fire, and whether a spec is a blade comes from
        // its figure: ARC_HORIZON is one, SPINDLE is not.
        assertTrue(glint.withFx(true).isFire());
        assertFalse(glint.withFigure(Figure.SPINDLE).isBlade());
        assertTrue(glint.withFigure(Figure.ARC_HORIZON).isBlade());
    }
}
