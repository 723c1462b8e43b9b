/*
 * Gates every effect's vanilla particle send on the mod's particle setting, then forwards all
 * arguments unchanged to ServerLevel.sendParticles.
 */
package com.bk.arts.vfx;

import com.bk.arts.config.ArtConfig;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;

/**
 * Vanilla particles sent from effects, under the same particle setting as the mod's own: with
 * particles disabled nothing is sent.
 */
public final class VfxDensity {
    private VfxDensity() {}

    /** As ServerLevel.sendParticles; a count of 0 sends one particle moving along (dx, dy, dz) times speed. */
    public static void send(ServerLevel level, ParticleOptions particle, double x, double y, double z, int count,
                            double dx, double dy, double dz, double speed) {
        // The setting is read on every call, so a change applies from the next send onward.
        if (ArtConfig.disableParticles()) return;
        level.sendParticles(particle, x, y, z, count, dx, dy, dz, speed);
    }
}
