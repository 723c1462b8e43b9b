/*
 * Checks the static input-routing helpers of RosterArtInputs: which art, stage, released flag and
 * clip time map to the early-release stage, which input selects which follow-up branch, and which
 * arts count as a heavy follow-up.
 */
package com.bk.arts.art;

import static com.bk.arts.art.RosterArtInputs.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class RosterArtInputsTest {
    private static final String EARLY = "attack1_early_release";

    @Test
    void releaseStageOnlyInsideHalfOpenWindowBeforeRelease() {
        // For lightspeed_slash attack1, 0.0833 falls inside the early window and 0.6833 falls
        // outside it. A true released flag or the attack2 stage gives null at any time.
        assertEquals(EARLY, releaseStage("lightspeed_slash", "attack1", false, 0.08333333432674409));
        assertNull(releaseStage("lightspeed_slash", "attack1", false, 0.6833333134651184));
        assertNull(releaseStage("lightspeed_slash", "attack1", true, 0.5));
        assertNull(releaseStage("lightspeed_slash", "attack2", false, 0.5));
        assertEquals(EARLY, releaseStage("thundercloud_form", "attack1", false, 1.0));
        assertEquals(EARLY, releaseStage("divine_beast_frost_stomp", "attack1", false, 1.0));
        // flaming_strike has no early-release stage, even at a time that other arts accept.
        assertNull(releaseStage("flaming_strike", "attack1", false, 0.5));
    }

    @Test
    void branchAndHeavyFollowup() {
        assertEquals("followup_1", branch("ghostflame_ignition", ArtInput.RIGHT_CLICK));
        assertEquals("followup_2", branch("ghostflame_ignition", ArtInput.ATTACK_CLICK));
        assertNull(branch("ghostflame_ignition", ArtInput.ART_PRESS));
        assertEquals("followup", branch("flaming_strike", ArtInput.ART_PRESS));
        assertNull(branch("flaming_strike", ArtInput.RIGHT_CLICK));
        assertTrue(heavyFollowup("magma_guillotine"));
        assertFalse(heavyFollowup("lightspeed_slash"));
    }
}
