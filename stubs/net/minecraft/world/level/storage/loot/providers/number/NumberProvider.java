// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.storage.loot.providers.number.NumberProvider): a
// number drawn for a loot roll (how many rolls, how many items).
package net.minecraft.world.level.storage.loot.providers.number;

import net.minecraft.util.RandomSource;

public interface NumberProvider {
    /**
     * Minecraft passes a LootContext, not RandomSource.
     */
    float getFloat(RandomSource random);

    default int getInt(RandomSource random) { return Math.round(getFloat(random)); }
}
