// Stand-in for Minecraft 1.21.1 (net.minecraft.client.resources.sounds.AbstractSoundInstance): a sound
// instance with its settings in protected fields.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractSoundInstance implements SoundInstance {
    protected final ResourceLocation location;
    protected final SoundSource source;
    protected float volume = 1.0F;
    protected float pitch = 1.0F;
    protected double x;
    protected double y;
    protected double z;
    protected boolean looping;
    protected int delay;
    protected SoundInstance.Attenuation attenuation = SoundInstance.Attenuation.LINEAR;
    protected boolean relative;

    protected AbstractSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
        this(sound.getLocation(), source, random);
    }

    /**
     * The random source is dropped here, while the real instance keeps it to pick among the sound
     * event's variants.
     */
    protected AbstractSoundInstance(ResourceLocation location, SoundSource source, RandomSource random) {
        this.location = location;
        this.source = source;
    }

    @Override public ResourceLocation getLocation() { return location; }
    @Override public SoundSource getSource() { return source; }
    @Override public boolean isLooping() { return looping; }
    @Override public int getDelay() { return delay; }
    @Override public float getVolume() { return volume; }
    @Override public float getPitch() { return pitch; }

    @Override public String toString() {
        return getClass().getSimpleName() + "[" + location + ", " + source + ", volume " + volume + ", pitch " + pitch
                + (relative ? ", relative" : String.format(", at (%.2f, %.2f, %.2f)", x, y, z)) + (looping ? ", looping" : "") + "]";
    }
}
