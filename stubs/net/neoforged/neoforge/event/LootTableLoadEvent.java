// Stand-in for NeoForge (net.neoforged.neoforge.event.LootTableLoadEvent): posted on the game bus for each loot
// table as it loads, so that mods may add pools to it or replace it.
package net.neoforged.neoforge.event;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.bus.api.Event;

public class LootTableLoadEvent extends Event {
    private final ResourceLocation name;
    private LootTable table;

    public LootTableLoadEvent(ResourceLocation name, LootTable table) {
        this.name = name;
        this.table = table;
    }

    public ResourceLocation getName() { return name; }
    /**
     * There is no setTable here, unlike NeoForge's event, so listeners cannot replace the table.
     */
    public LootTable getTable() { return table; }
}
