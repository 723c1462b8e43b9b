// Stand-in for Minecraft 1.21.1 (net.minecraft.sounds.SoundEvent): a sound id and how far it carries.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/**
 * Lacks Minecraft's getRange(volume), so range is kept but never read.
 */
public final class SoundEvent {
    private final ResourceLocation location;
    private final float range;
    private final boolean fixedRange;

    private SoundEvent(ResourceLocation location, float range, boolean fixedRange) {
        this.location = location;
        this.range = range;
        this.fixedRange = fixedRange;
    }

    /** Heard as far as its volume carries (16 blocks per unit of volume above 1). */
    public static SoundEvent createVariableRangeEvent(ResourceLocation location) { return new SoundEvent(location, 16.0F, false); }
    /** Heard up to the given range whatever its volume. */
    public static SoundEvent createFixedRangeEvent(ResourceLocation location, float range) { return new SoundEvent(location, range, true); }
    public ResourceLocation getLocation() { return location; }
    @Override public String toString() { return location.toString(); }
}
