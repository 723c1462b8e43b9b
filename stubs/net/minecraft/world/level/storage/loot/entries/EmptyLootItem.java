// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.storage.loot.entries.EmptyLootItem): an entry that
// gives nothing when picked (a weighted chance of no loot).
package net.minecraft.world.level.storage.loot.entries;

import java.util.function.Consumer;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootParams;

public class EmptyLootItem extends LootPoolEntryContainer {
    private EmptyLootItem(int weight) { super(weight); }

    public static Builder emptyItem() { return new Builder(); }

    @Override public void createItemStack(Consumer<ItemStack> out, LootParams params) {}

    public static class Builder extends LootPoolEntryContainer.Builder<Builder> {
        @Override public EmptyLootItem build() { return new EmptyLootItem(weight); }
    }
}
