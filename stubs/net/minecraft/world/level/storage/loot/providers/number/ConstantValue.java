// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.storage.loot.providers.number.ConstantValue): a
// fixed number.
package net.minecraft.world.level.storage.loot.providers.number;

import net.minecraft.util.RandomSource;

public record ConstantValue(float value) implements NumberProvider {
    public static ConstantValue exactly(float value) { return new ConstantValue(value); }

    /**
     * Minecraft's version takes a loot context instead; both ignore the argument.
     */
    @Override public float getFloat(RandomSource random) { return value; }
}
