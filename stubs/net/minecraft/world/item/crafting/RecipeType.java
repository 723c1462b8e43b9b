// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.crafting.RecipeType): the kind of station a recipe
// is made at.
package net.minecraft.world.item.crafting;

public interface RecipeType<T extends Recipe<?>> {
    /**
     * The type is not registered here, unlike Minecraft, which puts each recipe type in the
     * recipe-type registry.
     */
    RecipeType<CraftingRecipe> CRAFTING = simple("crafting");

    static <T extends Recipe<?>> RecipeType<T> simple(String name) {
        return new RecipeType<>() {
            @Override public String toString() { return name; }
        };
    }
}
