// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer): one
// weighted choice of a loot pool, which gives zero or more stacks when picked.
package net.minecraft.world.level.storage.loot.entries;

import java.util.function.Consumer;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootParams;

public abstract class LootPoolEntryContainer {
    /**
     * The weight is fixed here; Minecraft's drawn weight adds quality times luck, floored at zero.
     */
    protected final int weight;

    protected LootPoolEntryContainer(int weight) { this.weight = Math.max(0, weight); }

    public int getWeight() { return weight; }

    /** Gives the entry's stacks. */
    public abstract void createItemStack(Consumer<ItemStack> out, LootParams params);

    public abstract static class Builder<T extends Builder<T>> {
        protected int weight = 1;

        @SuppressWarnings("unchecked")
        protected T getThis() { return (T) this; }

        public T setWeight(int weight) { this.weight = weight; return getThis(); }

        public abstract LootPoolEntryContainer build();
    }
}
