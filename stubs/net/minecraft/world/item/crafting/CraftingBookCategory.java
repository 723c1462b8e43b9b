// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.crafting.CraftingBookCategory): recipe book tabs.
package net.minecraft.world.item.crafting;

public enum CraftingBookCategory {
    BUILDING, REDSTONE, EQUIPMENT, MISC;
}
