/*
 * Checks that riseDelta counts a height below zero as zero before subtracting. So -0.3 to 0.4 is a
 * rise of 0.4, 0.4 to -0.3 a fall of 0.4, and two negative heights give 0.
 */
package com.bk.arts.art;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ArtVerticalMotionTest {
    @Test
    void riseDeltaCountsHeightsBelowZeroAsZero() {
        assertEquals(0.7F, ArtVerticalMotion.riseDelta(0.5F, 1.2F), 1e-6F);
        assertEquals(0.4F, ArtVerticalMotion.riseDelta(-0.3F, 0.4F), 1e-6F);
        assertEquals(-0.4F, ArtVerticalMotion.riseDelta(0.4F, -0.3F), 1e-6F);
        assertEquals(0.0F, ArtVerticalMotion.riseDelta(-0.5F, -0.2F));
    }
}
