/*
 * Tests ArtActivityLease's nesting of begin and finish and its generation binding, along with its
 * Mirror's update ordering and equipment tracking. Each test builds fresh leases, and the order of
 * the calls within a test is what is being checked.
 */
package com.bk.arts.art;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ArtActivityLeaseTest {
    @Test
    void transactionKeepsLeaseAliveUntilFailureOrIdentityMismatch() {
        ArtActivityLease lease = new ArtActivityLease();
        // finish without any begin throws, so every finish must follow a begin.
        assertThrows(IllegalStateException.class, () -> lease.finish(true));
        lease.begin();
        lease.begin();
        assertTrue(lease.active(true, 9, false, false));
        // After two begins, one failed finish already ends the lease even though a begin is still
        // open.
        lease.finish(false);
        assertFalse(lease.active(true, 9, false, false), "a failed finish ends it inside outer transactions");
        lease.finish(true);
        // Neither the closing successful finish nor a later bind brings a failed lease back.
        lease.bind(1, true);
        assertFalse(lease.active(true, 1, true, true), "never valid again");
        ArtActivityLease other = new ArtActivityLease();
        other.begin();
        // A begun but unbound lease is inactive here whether the first argument is false or true.
        assertFalse(other.active(false, 0, true, true));
        assertFalse(other.active(true, 0, true, true));
    }

    @Test
    void boundLeaseFollowsGenerationAndItsOwnSource() {
        ArtActivityLease roster = new ArtActivityLease(), portable = new ArtActivityLease(), unbound = new ArtActivityLease();
        roster.bind(5, true);
        assertTrue(roster.active(true, 5, true, false));
        assertFalse(roster.active(true, 5, false, true), "portable liveness is ignored for a roster lease");
        portable.bind(5, false);
        // A portable lease bound to generation 5 fails at generation 6 even though its own
        // liveness is true.
        assertFalse(portable.active(true, 6, false, true));
        unbound.bind(-1, true);
        // Binding to -1 does not give an active lease, even when queried with -1.
        assertFalse(unbound.active(true, -1, true, true));
    }

    @Test
    void mirrorDropsStaleUpdatesAndTracksEquipment() {
        ArtActivityLease.Mirror mirror = new ArtActivityLease.Mirror();
        // The first update is accepted. A second one with the same sequence 0 is stale and
        // dropped.
        assertTrue(mirror.update(0, true));
        assertFalse(mirror.update(0, false));
        assertFalse(mirror.active(true, false), "a mismatch before any match keeps live");
        assertTrue(mirror.active(true));
        assertFalse(mirror.active(true, false));
        assertFalse(mirror.active(true, true), "a mismatch after a match clears live");
        // A newer sequence, 2, is accepted and starts the equipment history over.
        assertTrue(mirror.update(2, true));
        assertFalse(mirror.active(true, false));
        assertTrue(mirror.active(true, true), "an update resets the equipment history");
        assertFalse(mirror.active(false, true));
        assertFalse(mirror.active(true, true), "identity mismatch clears live");
    }
}
