// Stand-in for Minecraft 1.21.1 (net.minecraft.client.sounds.SoundEngine): the engine behind the sound
// manager; here it only names its manager, which does the (recorded) work.
package net.minecraft.client.sounds;

public class SoundEngine {
    private final SoundManager manager;

    public SoundEngine(SoundManager manager) { this.manager = manager; }
}
