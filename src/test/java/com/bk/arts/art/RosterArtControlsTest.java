/*
 * Tests RosterArtControls. A Rule is available when the queried span meets one of its windows,
 * touching ends included. It is expired once the time reaches its last window's end, and a rule
 * with no windows is never available and always expired. Also checks rule lookup and mouse-branch
 * detection on a Profile, and the button names of inputs.
 */
package com.bk.arts.art;

import static org.junit.jupiter.api.Assertions.*;

import com.bk.arts.art.RosterArtControls.Profile;
import com.bk.arts.art.RosterArtControls.Rule;
import com.bk.arts.art.RosterTimeline.Window;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class RosterArtControlsTest {
    /**
     * Every rule built here leads to "to" with both flags false. Only the source state, the input
     * and the windows vary.
     */
    private static Rule rule(String from, String input, Window... windows) {
        return new Rule(from, "to", input, List.of(windows), false, false);
    }

    @Test
    void ruleAvailabilityAndExpiry() {
        Rule r = rule("s", "press", new Window(0.2, 0.4), new Window(0.6, 0.9));
        assertTrue(r.available(0.3, 0.35));
        assertFalse(r.available(0.45, 0.55));
        assertTrue(r.available(0.45, 0.6));
        assertFalse(r.expired(0.5));
        assertTrue(r.expired(0.9));
        assertFalse(rule("s", "press").available(0.0, 10.0));
        assertTrue(rule("s", "press").expired(0.0));
    }

    @Test
    void profileRulesInputsAndMouseBranches() {
        Rule a = rule("s1", "press"), b = rule("s1", "heavy"), c = rule("s1", "press");
        Profile profile = new Profile("art", "s1", null, Map.of(), List.of(a, b, c, rule("s2", "press")), "g");
        // rules keeps list order and returns every match, duplicates included, while skipping
        // rules from other states.
        assertEquals(List.of(a, c), profile.rules("s1", "press"));
        // Here a rule using "heavy" makes the profile count as having mouse branches, while a
        // profile with only "press" does not.
        assertTrue(profile.mouseBranches());
        assertFalse(new Profile("art", "s1", null, Map.of(), List.of(a), "g").mouseBranches());
        assertEquals("press", RosterArtControls.button(ArtInput.ART_PRESS));
        assertEquals("light", RosterArtControls.button(ArtInput.ATTACK_CLICK));
        assertEquals("heavy", RosterArtControls.button(ArtInput.RIGHT_CLICK));
        // ALT_CLICK has no button name.
        assertNull(RosterArtControls.button(ArtInput.ALT_CLICK));
    }
}
