/*
 * Plays one throttled sound per wave row, taking its sound, volume and base pitch from a Style and
 * raising the pitch with the row number.
 */
package com.bk.arts.vfx.effect;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/** Sounds of a travelling wave as its spike rows break out of the ground. */
public final class WaveSounds {
    /** How a wave's rows sound; each wave variant names one (only the ender wave exists). */
    public enum Style {
        ENDER(SoundEvents.ENDERMAN_TELEPORT, 0.8F, 0.60F);

        final SoundEvent sound;
        final float volume;
        final float pitch;

        Style(SoundEvent sound, float volume, float pitch) {
            this.sound = sound;
            this.volume = volume;
            this.pitch = pitch;
        }
    }

    private WaveSounds() {}

    /**
     * Plays on rows 0, every, 2 × every and so on; an every of 0 or less keeps the wave silent.
     * Later rows sound slightly higher, up to +0.16 from row 16 on, with a little random spread.
     */
    public static void travel(ServerLevel level, Vec3 at, Style style, int row, int every) {
        // With every 2, rows 0, 2, 4 and so on sound and odd rows stay quiet.
        if (every <= 0 || row % every != 0) return;
        // For ENDER, row 10 gives 0.60 + 0.10 = 0.70 before the random term of up to ±0.05; row 30
        // is capped at 0.60 + 0.16 = 0.76.
        float pitch = style.pitch + Math.min(row, 16) * 0.01F + (level.random.nextFloat() - 0.5F) * 0.1F;
        // A null player sends the sound to every player nearby.
        level.playSound(null, at.x, at.y, at.z, style.sound, SoundSource.PLAYERS, style.volume, pitch);
    }
}
