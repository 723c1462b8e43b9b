// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.storage.loot.LootPool): a pool of weighted entries,
// rolled a number of times; each roll picks one entry by weight.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

public class LootPool {
    private final String name;
    private final NumberProvider rolls;
    private final List<LootPoolEntryContainer> entries;

    private LootPool(String name, NumberProvider rolls, List<LootPoolEntryContainer> entries) {
        this.name = name;
        this.rolls = rolls;
        this.entries = List.copyOf(entries);
    }

    public static Builder lootPool() { return new Builder(); }

    /** NeoForge: the pool's name, or null. */
    public String getName() { return name; }

    /** Rolls the pool: each roll picks one entry with chance weight / total weight. */
    public void addRandomItems(Consumer<ItemStack> out, LootParams params) {
        RandomSource random = params.getRandom();
        int total = 0;
        for (LootPoolEntryContainer entry : entries) total += entry.getWeight();
        if (total <= 0) return;
        // The roll count comes only from the rolls provider, and each entry weighs its fixed
        // weight; Minecraft also adds bonus rolls scaled by luck, checks pool and entry
        // conditions, and lets quality times luck change each weight.
        for (int roll = rolls.getInt(random); roll > 0; roll--) {
            int pick = random.nextInt(total);
            for (LootPoolEntryContainer entry : entries) {
                pick -= entry.getWeight();
                if (pick < 0) {
                    entry.createItemStack(out, params);
                    break;
                }
            }
        }
    }

    public static class Builder {
        private String name;
        private NumberProvider rolls = ConstantValue.exactly(1.0F);
        private final List<LootPoolEntryContainer> entries = new ArrayList<>();

        public Builder name(String name) { this.name = name; return this; }
        public Builder setRolls(NumberProvider rolls) { this.rolls = rolls; return this; }
        public Builder add(LootPoolEntryContainer.Builder<?> entry) { entries.add(entry.build()); return this; }
        public LootPool build() { return new LootPool(name, rolls, entries); }
    }
}
