// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.storage.loot.entries.LootItem): an entry giving one
// stack of an item, changed by the entry's functions.
package net.minecraft.world.level.storage.loot.entries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;

public class LootItem extends LootPoolEntryContainer {
    private final Item item;
    private final List<LootItemFunction> functions;

    private LootItem(Item item, int weight, List<LootItemFunction> functions) {
        super(weight);
        this.item = item;
        this.functions = List.copyOf(functions);
    }

    public static Builder lootTableItem(ItemLike item) { return new Builder(item.asItem()); }

    @Override public void createItemStack(Consumer<ItemStack> out, LootParams params) {
        ItemStack stack = new ItemStack(item);
        // Functions here always run in order; in Minecraft the entry and each function may carry
        // conditions that skip them.
        for (LootItemFunction function : functions) stack = function.apply(stack, params);
        if (!stack.isEmpty()) out.accept(stack);
    }

    public static class Builder extends LootPoolEntryContainer.Builder<Builder> {
        private final Item item;
        private final List<LootItemFunction> functions = new ArrayList<>();

        Builder(Item item) { this.item = item; }

        public Builder apply(LootItemFunction.Builder function) { functions.add(function.build()); return this; }

        @Override public LootItem build() { return new LootItem(item, weight, functions); }
    }
}
