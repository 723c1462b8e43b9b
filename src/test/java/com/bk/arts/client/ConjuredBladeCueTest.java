/*
 * Checks ConjuredBladeCue. sample signals only on a first reading, a family change, a higher
 * stage, or a same-animation restart where time drops by more than 0.1 s. pitch maps stage counts
 * into 0.7 to 1.15, with -5 pinned to 0.7 and 60 to 1.15.
 */
package com.bk.arts.client;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ConjuredBladeCueTest {
    @Test
    void emitsOnFirstReadingFamilyChangeStageAdvanceAndRestart() {
        ConjuredBladeCue cue = new ConjuredBladeCue();
        assertTrue(cue.sample("a", "f", 1, 1.00));
        assertFalse(cue.sample("a", "f", 1, 1.05));
        assertTrue(cue.sample("a", "f", 2, 1.10));
        assertFalse(cue.sample("a", "f", 1, 1.20), "a lower stage");
        assertFalse(cue.sample("a", "f", 1, 1.15), "a drop of 0.05 s");
        assertTrue(cue.sample("a", "f", 1, 1.00), "a drop of more than 0.1 s");
        assertFalse(cue.sample("b", "f", 1, 0.20), "a drop on another animation");
        assertTrue(cue.sample("b", "g", 1, 0.30));
        // NaN gives false but clears the history, so the next reading counts as a first one.
        assertFalse(cue.sample("b", "g", 1, Double.NaN));
        assertTrue(cue.sample("b", "g", 1, 0.50), "an invalid reading resets the history");
        assertEquals(0.7F, ConjuredBladeCue.pitch(-5), 1e-6F);
        assertEquals(0.925F, ConjuredBladeCue.pitch(3), 1e-6F);
        assertEquals(1.15F, ConjuredBladeCue.pitch(60), 1e-6F);
    }
}
