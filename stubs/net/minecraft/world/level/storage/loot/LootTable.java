// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.storage.loot.LootTable): a loot table, a list of
// pools each rolled for its items (NeoForge lets mods add pools when the table loads, see LootTableLoadEvent).
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class LootTable {
    private final List<LootPool> pools = new ArrayList<>();

    public LootTable(List<LootPool> pools) { this.pools.addAll(pools); }

    public static LootTable empty() { return new LootTable(List.of()); }

    /** NeoForge: adds a pool (a table may not hold two pools of the same name). */
    public void addPool(LootPool pool) {
        if (pool.getName() != null && getPool(pool.getName()) != null) throw new IllegalStateException("Attempted to add a duplicate pool to loot table: " + pool.getName());
        pools.add(pool);
    }

    /** NeoForge: the pool of the name, or null. */
    public LootPool getPool(String name) {
        for (LootPool pool : pools) if (name.equals(pool.getName())) return pool;
        return null;
    }

    /** Rolls every pool once. */
    public List<ItemStack> getRandomItems(LootParams params) {
        List<ItemStack> items = new ArrayList<>();
        // Stacks are kept as the entries make them; Minecraft's table also applies table-level
        // functions and splits stacks above an item's maximum size.
        for (LootPool pool : pools) pool.addRandomItems(items::add, params);
        return items;
    }
}
