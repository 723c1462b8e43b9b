// Stand-in for Minecraft 1.21.1 (net.minecraft.client.resources.sounds.SoundInstance): one sound to be
// played on the client: what, where, how loud, and whether it loops.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public interface SoundInstance {
    static RandomSource createUnseededRandom() { return RandomSource.create(); }

    ResourceLocation getLocation();

    SoundSource getSource();

    boolean isLooping();

    int getDelay();

    float getVolume();

    float getPitch();

    /** Whether it starts even while its volume is 0. */
    default boolean canStartSilent() { return false; }

    /** Whether it may play (or go on playing) now. */
    default boolean canPlaySound() { return true; }

    enum Attenuation { NONE, LINEAR }
}
