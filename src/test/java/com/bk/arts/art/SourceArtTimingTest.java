/*
 * Checks SourceArtTiming. incoming holds only for the named early-release clip, queried for row 8,
 * whose row-8 effect starts before time 0 and ends after it; touching 0 at either end is not
 * enough. accepts is checked for one animation and row key.
 */
package com.bk.arts.art;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import org.junit.jupiter.api.Test;

class SourceArtTimingTest {
    private static final String EARLY = "biped_weapon_skill_divine_beast_frost_stomp_attack1_early_release";

    private static RosterTimeline.Clip clip(String id, int event, double start, double end) {
        // Builds a clip with one effect event and every other list empty, so only the effect's row
        // and times vary between cases.
        return new RosterTimeline.Clip(id, "art", "s", "p", 1, 1, 0.5, 0, 0, List.of(), List.of(), List.of(),
                List.of(), List.of(), List.of(), List.of(), List.of(new RosterTimeline.Effect(event, "k", start, end)));
    }

    @Test
    void incomingNeedsRowEightOfEarlyReleaseStraddlingZero() {
        assertTrue(SourceArtTiming.incoming(clip(EARLY, 8, -0.1, 0.1), 8));
        assertFalse(SourceArtTiming.incoming(clip(EARLY, 8, -0.1, 0.1), 7));
        assertFalse(SourceArtTiming.incoming(clip(EARLY, 7, -0.1, 0.1), 8));
        assertFalse(SourceArtTiming.incoming(clip(EARLY, 8, 0.0, 0.1), 8));
        assertFalse(SourceArtTiming.incoming(clip(EARLY, 8, -0.1, 0.0), 8));
        assertFalse(SourceArtTiming.incoming(clip("other", 8, -0.1, 0.1), 8));
        // Listed "animation/row" keys; unlisted rows need ExpandedSourceRows' bundled file.
        assertTrue(SourceArtTiming.accepts("biped_weapon_skill_thundercloud_form_attack1", 64));
    }
}
