// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.crafting.CustomRecipe): a crafting recipe whose
// result is computed from the grid (no fixed result to show in the book).
package net.minecraft.world.item.crafting;

public abstract class CustomRecipe implements CraftingRecipe {
    /**
     * The category is stored but not exposed here, unlike Minecraft, which returns it from
     * category().
     */
    private final CraftingBookCategory category;

    public CustomRecipe(CraftingBookCategory category) { this.category = category; }
}
