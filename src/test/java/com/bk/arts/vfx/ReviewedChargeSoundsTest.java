/*
 * ReviewedChargeSounds.school turns alias names into bank keys (void to gravity, death to dark),
 * passes other names through, and gives an empty string for null.
 */
package com.bk.arts.vfx;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ReviewedChargeSoundsTest {
    @Test
    void schoolResolvesAliasesToBankKeys() {
        assertEquals("gravity", ReviewedChargeSounds.school("void"));
        assertEquals("dark", ReviewedChargeSounds.school("death"));
        assertEquals("acid", ReviewedChargeSounds.school("acid"));
        assertEquals("", ReviewedChargeSounds.school(null));
    }
}
