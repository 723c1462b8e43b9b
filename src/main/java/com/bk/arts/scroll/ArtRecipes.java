/*
 * Registers the serializer for the art crafting recipe type on a deferred register; register hooks
 * it to the mod bus so recipe files of that type can be read.
 */
package com.bk.arts.scroll;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The recipe serializers of the mod. */
public final class ArtRecipes {
    private static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, "bks_weapon_arts");

    /** Recipe files name it as "type": "bks_weapon_arts:art_craft". */
    public static final DeferredHolder<RecipeSerializer<?>, ArtCraftRecipe.Serializer> ART_CRAFT_SERIALIZER =
            SERIALIZERS.register("art_craft", ArtCraftRecipe.Serializer::new);

    private ArtRecipes() {}

    /**
     * Call once with the mod bus while the mod is constructed.
     */
    public static void register(IEventBus modBus) { SERIALIZERS.register(modBus); }
}
