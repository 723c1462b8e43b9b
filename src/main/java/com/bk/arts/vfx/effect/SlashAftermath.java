/*
 * Holds only the ParticleKind enum naming the aftermath particles; the private constructor keeps
 * the class itself from being instantiated.
 */
package com.bk.arts.vfx.effect;

/**
 * The drifting aftermath a slash leaves in the air. The kinds are shared by the server effects
 * that emit it and the client particles that draw it.
 */
public final class SlashAftermath {
    private SlashAftermath() {}

    /**
     * Air streaks, wisps and motes trail a plain swing; embers and wisps trail Destined Death. The
     * client switches over every constant, so a new kind needs a profile there too.
     */
    public enum ParticleKind {
        AIR_STREAK, AIR_WISP, AIR_MOTE, DEATH_EMBER, DEATH_WISP
    }
}
