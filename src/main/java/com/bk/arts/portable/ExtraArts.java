/*
 * Holds a fixed, ordered list of five greatsword skill entries, each an id paired with a scroll
 * school or null, and hands the same list to every caller.
 */
package com.bk.arts.portable;

import java.util.List;

/**
 * The extra arts: this mod's own greatsword skills, beside the roster arts and the ported ashes.
 * Each has a bare id and the school its scroll is drawn in; a null school draws a plain scroll.
 */
public final class ExtraArts {
    public record Art(String id, String school) {}

    /**
     * Build order of the greatsword skills (BkWeaponSkills casts them). The elemental strike's
     * scroll shows its flaming form, the Carian Piercer's its glintstone blade; the three sword
     * techniques are plain steel.
     */
    private static final List<Art> ALL = List.of(
            new Art("elemental_strike", "fire"),
            new Art("carian_piercer", "evocation"),
            new Art("lions_claw", null),
            new Art("sword_dance", null),
            new Art("spinning_slash", null));

    private ExtraArts() {}

    /**
     * Returns the shared List.of instance, which is unmodifiable, so callers cannot reorder or
     * extend the build order.
     */
    public static List<Art> all() {
        return ALL;
    }
}
