/*
 * Checks that ArtStepPolicy.height, given 0.4 and its flag, raises 0.5 to 0.6 but leaves 0.9
 * alone, and returns the base unchanged when the flag is off. It also checks that owns accepts any
 * path in the mod's namespace. In er_animations it accepts only a weapon_art path and the exact
 * katana stance walk path, not a longer one. It refuses a null namespace or path.
 */
package com.bk.arts.art;

import static com.bk.arts.art.ArtStepPolicy.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ArtStepPolicyTest {
    @Test
    void heightRisesButNeverLowersAndOwnershipByNamespace() {
        assertEquals(0.6F, height(0.5F, 0.4, true), 1e-6F);
        assertEquals(0.9F, height(0.9F, 0.4, true));
        assertEquals(0.5F, height(0.5F, 0.4, false));
        assertTrue(owns("bks_weapon_arts", "anything"));
        assertTrue(owns("er_animations", "biped/x/some_weapon_art_clip"));
        assertTrue(owns("er_animations", "biped/katana/katana_stance_walk"));
        assertFalse(owns("er_animations", "biped/katana/katana_stance_walk_2"));
        assertFalse(owns("epicfight", "biped/katana/katana_stance_walk"));
        assertFalse(owns(null, "x"));
        assertFalse(owns("bks_weapon_arts", null));
    }
}
