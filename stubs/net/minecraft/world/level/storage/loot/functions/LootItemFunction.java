// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.storage.loot.functions.LootItemFunction): a change
// made to a looted stack.
package net.minecraft.world.level.storage.loot.functions;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootParams;

public interface LootItemFunction {
    /**
     * Minecraft passes a LootContext, not LootParams.
     */
    ItemStack apply(ItemStack stack, LootParams params);

    interface Builder {
        LootItemFunction build();
    }
}
