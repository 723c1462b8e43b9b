/*
 * Holds the particle-wiring hook BKWeaponArts calls; wire has an empty body, so calling it changes
 * nothing.
 */
package com.bk.arts.compat;

/**
 * Client only. BKWeaponArts wires this at construction to hand another mod's weapon magic
 * particles this mod's art timing. Nothing in this mod names that mod's API, and without it (the
 * other mods are absent) there is nothing to wire: weapons keep their own particles.
 */
public final class MagicParticlesLink {
    private MagicParticlesLink() {
    }

    /** Wires nothing: no particle consumer is present. */
    public static void wire() {
    }
}
