/*
 * Tests the profile table that read builds from JSON, with a schema number, a positive fallback
 * poise and rows of profiles. active takes an animation, a time, a third number and two flags, and
 * returns a Bonus or null. It also checks which malformed rows make read throw
 * IllegalArgumentException.
 */
package com.bk.arts.art;

import static org.junit.jupiter.api.Assertions.*;

import com.bk.arts.art.PerformerPoiseProfiles.Bonus;
import java.io.StringReader;
import org.junit.jupiter.api.Test;

class PerformerPoiseProfilesTest {
    /**
     * Profile A gives 40 extra poise with hyper armor inside two touching windows, 0.5–1.0 and
     * 1.0–1.5.
     */
    private static final String A = """
        {"animation": "bks_weapon_arts:a", "finalExtraPoise": 40, "customHyperArmor": true,
         "activeWindows": [[0.5, 1.0], [1.0, 1.5]]}""";

    /**
     * Wraps the rows in the top-level object that read expects. The overload below uses schema 1
     * and fallback 25.
     */
    private static PerformerPoiseProfiles read(int schema, double fallback, String profiles) {
        return PerformerPoiseProfiles.read(new StringReader(
                "{\"schema\": " + schema + ", \"otherOwnedAttackPoise\": " + fallback + ", \"profiles\": [" + profiles + "]}"));
    }

    private static PerformerPoiseProfiles read(String profiles) { return read(1, 25, profiles); }

    @Test
    void activeAppliesWindowsCapAndFallback() {
        PerformerPoiseProfiles p = read(A + """
            , {"animation": "bks_weapon_arts:b", "finalExtraPoise": 10, "customHyperArmor": true, "activeWindows": []}
            , {"animation": "bks_weapon_arts:c", "finalExtraPoise": 5, "customHyperArmor": true}""");
        assertEquals(new Bonus(40, true), p.active("bks_weapon_arts:a", 0.7, 3, false, true));
        // Time 1.0 ends the first window and starts the second, and counts as inside.
        assertEquals(new Bonus(40, true), p.active("bks_weapon_arts:a", 1.0, 3, false, true));
        // Outside its windows a profile is capped at the fallback and loses hyper armor.
        assertEquals(new Bonus(25, false), p.active("bks_weapon_arts:a", 1.6, 3, false, true));
        // An empty window list leaves no time inside. b is capped at the smaller of its own 10 and
        // the fallback of 25, and loses its armor.
        assertEquals(new Bonus(10, false), p.active("bks_weapon_arts:b", 0.7, 3, false, true));
        // With no windows key, c counts as active at any time, even just below zero.
        assertEquals(new Bonus(5, true), p.active("bks_weapon_arts:c", -1.0E-7, 3, false, true));
        // Animations without a profile get the fallback only under emulation.
        assertEquals(new Bonus(25, false), p.active("bks_weapon_arts:z", 0.7, 3, true, true));
        assertNull(p.active("bks_weapon_arts:z", 0.7, 3, false, true));
        assertNull(p.active("other:c", 0.7, 3, true, true));
        // With 2.0 as the third argument, c gives null at 1.9999995.
        assertNull(p.active("bks_weapon_arts:c", 1.9999995, 2.0, true, true));
    }

    @Test
    void readRejectsBadRows() {
        // Schema 2 and a fallback of 0 are both refused.
        assertThrows(IllegalArgumentException.class, () -> read(2, 25, ""));
        assertThrows(IllegalArgumentException.class, () -> read(1, 0, ""));
        // A profile must name an animation in the mod's namespace, have non-negative poise and
        // appear only once. Zero poise passes, as the last line shows.
        assertThrows(IllegalArgumentException.class, () -> read(A.replace("bks_weapon_arts:a", "other:a")));
        assertThrows(IllegalArgumentException.class, () -> read(A.replace("40", "-1")));
        assertThrows(IllegalArgumentException.class, () -> read(A + "," + A));
        // Windows must not overlap, must be longer than zero, must start at zero or later and must
        // hold exactly two numbers.
        assertThrows(IllegalArgumentException.class, () -> read(A.replace("[1.0, 1.5]", "[0.9, 1.5]")));
        assertThrows(IllegalArgumentException.class, () -> read(A.replace("[1.0, 1.5]", "[1.5, 1.5]")));
        assertThrows(IllegalArgumentException.class, () -> read(A.replace("[0.5, 1.0]", "[-0.5, 1.0]")));
        assertThrows(IllegalArgumentException.class, () -> read(A.replace("[1.0, 1.5]", "[1.0, 1.5, 2.0]")));
        assertDoesNotThrow(() -> read(A.replace("40", "0")));
    }
}
