/*
 * Walks one ArtInputState through the ArtInput edges. An edge is accepted only when it changes the
 * held state it names, and the art key counts as held from the start. ALT_CLICK is accepted every
 * time. rejectContinuation clears every held and used flag, after which the art press is accepted
 * again.
 */
package com.bk.arts.art;

import static com.bk.arts.art.ArtInput.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ArtInputStateTest {
    @Test
    void acceptsOnlyEdgesThatChangeStateUntilRejected() {
        ArtInputState s = new ArtInputState();
        assertFalse(s.accept(ART_PRESS), "starts held");
        assertTrue(s.accept(ART_RELEASE));
        assertFalse(s.accept(ART_RELEASE));
        assertTrue(s.accept(ART_PRESS));
        assertTrue(s.accept(ATTACK_CLICK));
        assertFalse(s.accept(ATTACK_CLICK));
        assertTrue(s.accept(ATTACK_RELEASE));
        assertFalse(s.accept(ATTACK_RELEASE));
        assertTrue(s.primaryUsed, "a release keeps the used flag");
        // Refused because the right button was never down.
        assertFalse(s.accept(RIGHT_RELEASE));
        assertTrue(s.accept(RIGHT_CLICK));
        assertFalse(s.accept(RIGHT_CLICK));
        assertTrue(s.secondaryUsed);
        assertTrue(s.accept(ALT_CLICK) && s.accept(ALT_CLICK));
        s.rejectContinuation();
        assertFalse(s.artHeld || s.primaryHeld || s.secondaryHeld || s.primaryUsed || s.secondaryUsed);
        assertTrue(s.accept(ART_PRESS));
    }
}
