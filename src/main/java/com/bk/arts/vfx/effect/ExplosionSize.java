/*
 * Maps authored levels to three explosion footprints and back, deriving each size's diameter and
 * radius from its constant. fromLevel and level() round-trip, so only the int level needs to
 * travel.
 */
package com.bk.arts.vfx.effect;

/** Explosion footprints by authored level 1..3, named by their diameter in blocks. */
public enum ExplosionSize {
    THREE_BLOCKS(1), FOUR_BLOCKS(2), SIX_BLOCKS(3);

    private final int level;

    ExplosionSize(int level) {
        this.level = level;
    }

    /** The footprint of an authored level; levels outside 1..3 are clamped, so any level decodes. */
    public static ExplosionSize fromLevel(int level) {
        // Level 0 or -4 gives THREE_BLOCKS, and 2 gives FOUR_BLOCKS. Any level of 3 or more, such
        // as 9, gives SIX_BLOCKS.
        return level <= 1 ? THREE_BLOCKS : level == 2 ? FOUR_BLOCKS : SIX_BLOCKS;
    }

    /** The level that {@link #fromLevel} turns back into this size (what a packet carries). */
    public int level() {
        return level;
    }

    public float diameter() {
        return switch (this) {
            case THREE_BLOCKS -> 3.0F;
            case FOUR_BLOCKS -> 4.0F;
            case SIX_BLOCKS -> 6.0F;
        };
    }

    public double radius() {
        // For FOUR_BLOCKS this is 4.0 / 2.0 = 2.0 blocks from the centre.
        return diameter() / 2.0;
    }
}
