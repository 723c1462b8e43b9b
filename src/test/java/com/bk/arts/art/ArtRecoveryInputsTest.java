/*
 * Tests when ArtRecoveryInputs lets a basic attack cut into an art clip. The WEED clip has its own
 * exit time, which wins over any recovery passed in but is capped by the duration. Other clips use
 * the given recovery clamped between 0 and the duration, or the whole duration when the recovery
 * is NaN.
 */
package com.bk.arts.art;

import static com.bk.arts.art.ArtRecoveryInputs.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import org.junit.jupiter.api.Test;

class ArtRecoveryInputsTest {
    private static final String WEED = "biped_weaponart_weed_cutter_initial";

    /**
     * Builds a Clip with art id "art" in which only the id and recovery vary. The remaining fields
     * are constants these tests do not read.
     */
    private static RosterTimeline.Clip clip(String id, double recovery) {
        return new RosterTimeline.Clip(id, "art", "s", "p", 3, 3, recovery, 0, 0, List.of(), List.of(),
                List.of(), List.of(), List.of(), List.of(), List.of(), List.of());
    }

    @Test
    void lockEndPrefersReviewedExitCappedByDuration() {
        assertEquals(2.2635417F, basicAttackLockEnd(WEED, 3.0F));
        assertEquals(2.0F, basicAttackLockEnd(WEED, 2.0F));
        assertEquals(2.2635417F, basicAttackLockEnd(WEED, 3.0F, 0.5F));
        assertEquals(0.5F, basicAttackLockEnd("other", 3.0F, 0.5F));
        assertEquals(3.0F, basicAttackLockEnd("other", 3.0F, 5.0F));
        assertEquals(0.0F, basicAttackLockEnd("other", 3.0F, -1.0F));
        assertEquals(3.0F, basicAttackLockEnd("other", 3.0F, Float.NaN));
    }

    @Test
    void permitsBasicAttackForActiveClipAfterItsLock() {
        RosterTimeline.Clip other = clip("other", 0.8);
        assertTrue(permitsBasicAttack("art", other, 0.8F, false), "an unreviewed clip unlocks at its recovery");
        assertFalse(permitsBasicAttack("art", other, 0.79F, false));
        // The final true refuses the attack even well past the lock.
        assertFalse(permitsBasicAttack("art", other, 1.0F, true));
        // An art id other than the clip's own "art" is refused.
        assertFalse(permitsBasicAttack("another", other, 1.0F, false));
        assertFalse(permitsBasicAttack("art", clip(WEED, 0.5), 2.0F, false), "the reviewed exit wins over recovery");
    }

    @Test
    void permitsBasicAttackByClipIdNeedsMatchingReviewedArt() {
        // Matched by clip id, ONYX_CLIP unlocks at 1.2 for ONYX_ART, and a hundredth earlier is
        // refused. A known clip id paired with any other art is refused at any time.
        assertTrue(permitsBasicAttack(ONYX_ART, ONYX_CLIP, 1.2F, false));
        assertFalse(permitsBasicAttack(ONYX_ART, ONYX_CLIP, 1.19F, false));
        assertTrue(permitsBasicAttack("promised_consort", "biped_weaponart_promised_consort_040010", 1.84F, false));
        assertFalse(permitsBasicAttack("weed_cutter", "biped_weaponart_promised_consort_040010", 5F, false));
        assertFalse(permitsBasicAttack("weed_cutter", ONYX_CLIP, 5F, false));
        assertFalse(permitsBasicAttack("promised_consort", WEED, 5F, false));
        // An unknown clip id under a known art is refused as well.
        assertFalse(permitsBasicAttack("weed_cutter", "biped_weaponart_weed_cutter_followup9", 5F, false));
    }
}
