// Stand-in for Minecraft 1.21.1 (net.minecraft.client.resources.sounds.TickableSoundInstance): a sound the
// sound manager ticks every client tick until it says it has stopped.
package net.minecraft.client.resources.sounds;

public interface TickableSoundInstance extends SoundInstance {
    boolean isStopped();

    void tick();
}
