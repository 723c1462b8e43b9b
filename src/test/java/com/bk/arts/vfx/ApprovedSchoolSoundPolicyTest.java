/*
 * Pins ApprovedSchoolSoundPolicy: which schools get swing and explosion sounds, the playback rate
 * for each role and size, and which swing variant is picked for a given role and index.
 */
package com.bk.arts.vfx;

import static com.bk.arts.vfx.ApprovedSchoolSoundPolicy.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ApprovedSchoolSoundPolicyTest {
    @Test
    void scopesRatesAndVariants() {
        // The two school sets differ: gravity has swings but no explosion, fire has neither.
        assertTrue(swingSchool("gravity") && swingSchool("death") && swingSchool("dark"));
        assertFalse(swingSchool("fire"));
        assertTrue(explosionSchool("dark") && explosionSchool("death"));
        assertFalse(explosionSchool("gravity"));
        assertEquals(0.95F, rate(Role.SWING, Size.LARGE));
        assertEquals(2.0F, rate(Role.EXPLOSION, Size.SMALL));
        // Explosions play faster than swings or releases of a size; larger sizes play slower.
        for (Size size : Size.values()) assertTrue(rate(Role.EXPLOSION, size) > rate(Role.RELEASE, size));
        for (Role role : Role.values()) assertTrue(rate(role, Size.SMALL) > rate(role, Size.MEDIUM) && rate(role, Size.MEDIUM) > rate(role, Size.LARGE));
        assertEquals(2, swingVariant(Role.RELEASE, 7));
        // A negative index still yields a valid variant, 4 for a swing at -1, and an out-of-range
        // 7 gives 2 for a release.
        assertEquals(4, swingVariant(Role.SWING, -1));
        assertEquals(1, swingVariant(Role.EXPLOSION, 4));
    }
}
