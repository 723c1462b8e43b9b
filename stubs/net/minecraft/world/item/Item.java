// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.Item): an item kind.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;

public class Item {
    private final Properties properties;

    public Item(Properties properties) { this.properties = properties; }

    public int getDefaultMaxStackSize() { return properties.maxStackSize; }
    @Override public String toString() {
        var id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? super.toString() : id.toString();
    }

    public static class Properties {
        int maxStackSize = 64;

        public Properties stacksTo(int size) { maxStackSize = size; return this; }
    }
}
