// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.storage.loot.LootParams): what a loot roll is made
// in: the level, whose random source the roll draws from.
package net.minecraft.world.level.storage.loot;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;

public class LootParams {
    private final ServerLevel level;

    /**
     * Only the level; no parameters or luck.
     */
    public LootParams(ServerLevel level) { this.level = level; }

    public RandomSource getRandom() { return level.getRandom(); }
}
