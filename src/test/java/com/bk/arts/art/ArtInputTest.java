/*
 * Checks that ArtInput.byId maps wire ids 0 to 6 onto constants and returns null, not an
 * exception, for 7 and -1.
 */
package com.bk.arts.art;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ArtInputTest {
    @Test
    void byIdMapsWireOrdinalsAndRejectsOutOfRange() {
        assertEquals(ArtInput.ART_PRESS, ArtInput.byId(0));
        assertEquals(ArtInput.ATTACK_CLICK, ArtInput.byId(4));
        assertEquals(ArtInput.RIGHT_RELEASE, ArtInput.byId(6));
        assertNull(ArtInput.byId(7));
        assertNull(ArtInput.byId(-1));
    }
}
