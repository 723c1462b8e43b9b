/*
 * Defines a shapeless crafting recipe that turns an optional base art scroll plus a list of
 * material ingredients into a new scroll stamped with the result art. matches keeps only non-empty
 * grid stacks and requires their count to equal the materials plus the base. It then builds a
 * stack-by-slot acceptance table and lets ExactIngredientMatch decide whether each stack can fill
 * a different slot. The nested serializer reads the same three values from data files and sends
 * them over the network.
 */
package com.bk.arts.scroll;

import com.bk.arts.registry.ArtItems;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

/**
 * Shapeless art crafting: an optional base scroll plus materials, matched by exact ingredient
 * assignment, yields a scroll of the result art.
 */
public class ArtCraftRecipe extends CustomRecipe {
    private final String result;
    @Nullable private final String base;
    private final NonNullList<Ingredient> ingredients;

    public ArtCraftRecipe(String result, @Nullable String base, NonNullList<Ingredient> ingredients) {
        super(CraftingBookCategory.MISC);
        this.result = result;
        this.base = base;
        this.ingredients = ingredients;
    }

    @Override
    public boolean matches(CraftingInput grid, Level level) {
        List<ItemStack> given = new ArrayList<>();
        for (int i = 0; i < grid.size(); i++) {
            ItemStack stack = grid.getItem(i);
            if (!stack.isEmpty()) given.add(stack);
        }
        // Exact count: every non-empty stack must be used.
        int columns = ingredients.size() + (base != null ? 1 : 0);
        // With a base and two materials, columns is 3, so a grid holding four non-empty stacks, or
        // only two, fails here before any ingredient is tested.
        if (given.size() != columns) return false;

        // Rows are the stacks in grid order and columns are recipe slots. The count check above
        // makes the table square, which ExactIngredientMatch requires, since it rejects any row
        // whose length differs from the row count.
        boolean[][] accepts = new boolean[columns][columns];
        int offset = base == null ? 0 : 1;
        for (int i = 0; i < columns; i++) {
            ItemStack stack = given.get(i);
            // With a base, column 0 takes the base scroll; materials fill the rest in any order.
            if (offset != 0) accepts[i][0] = isBaseScroll(stack);
            for (int j = 0; j < ingredients.size(); j++) {
                // Materials are shifted right by offset so they never overlap the base column.
                accepts[i][j + offset] = ingredients.get(j).test(stack);
            }
        }
        return ExactIngredientMatch.matches(accepts);
    }

    private boolean isBaseScroll(ItemStack stack) {
        if (!ArtScrollItem.isArtScroll(stack)) return false;
        String stamped = ArtStamp.get(stack);
        // The base matches whether the scroll was stamped with the bare id or with it under this
        // mod's namespace, so base flaming_strike accepts a stamp of
        // bks_weapon_arts:flaming_strike.
        return stamped != null && (stamped.equals(base)
                || stamped.equals("bks_weapon_arts:" + base));
    }

    @Override
    public ItemStack assemble(CraftingInput grid, HolderLookup.Provider registries) {
        // The grid is not read: the output is a fresh scroll for the result art, whatever base was
        // used.
        return ArtScrollItem.of(ArtItems.ART_SCROLL.get(), result);
    }

    public String resultArt() {
        return result;
    }

    /** The scroll overlaid on, or {@code null} for a recipe that assembles a scroll from loose
     *  ingredients alone. */
    @Nullable
    public String baseArt() {
        return base;
    }

    public NonNullList<Ingredient> materials() {
        return ingredients;
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        // The grid must have room for every item. A base with four materials needs five cells, so
        // a 2x2 grid (4 cells) is refused and a 3x3 grid (9 cells) is accepted.
        return width * height >= ingredients.size() + (base != null ? 1 : 0);
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ArtRecipes.ART_CRAFT_SERIALIZER.get();
    }

    public static class Serializer implements RecipeSerializer<ArtCraftRecipe> {
        /**
         * In the data-file form, result is required, base is optional and ingredients default to
         * an empty list, so a recipe may be base-only, materials-only or both.
         */
        private static final MapCodec<ArtCraftRecipe> CODEC = RecordCodecBuilder.mapCodec(i ->
                i.group(
                        Codec.STRING.fieldOf("result").forGetter(ArtCraftRecipe::resultArt),
                        Codec.STRING.optionalFieldOf("base").forGetter(r -> Optional.ofNullable(r.baseArt())),
                        Ingredient.CODEC_NONEMPTY.listOf().optionalFieldOf("ingredients", List.of())
                                .forGetter(ArtCraftRecipe::materials)
                ).apply(i, (result, base, ingredients) ->
                        new ArtCraftRecipe(result, base.orElse(null), NonNullList.copyOf(ingredients))))
                // Reject recipes with neither a base nor materials.
                .validate(recipe -> recipe.materials().isEmpty() && recipe.baseArt() == null
                        ? DataResult.error(() ->
                                "art_craft recipe has neither a base scroll nor ingredients")
                        : DataResult.success(recipe));

        /**
         * The network form carries the same three fields in constructor order, with base as an
         * optional string and the ingredients as a list written with the contents codec.
         */
        private static final StreamCodec<RegistryFriendlyByteBuf, ArtCraftRecipe> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, ArtCraftRecipe::resultArt,
                ByteBufCodecs.optional(ByteBufCodecs.STRING_UTF8), r -> Optional.ofNullable(r.baseArt()),
                Ingredient.CONTENTS_STREAM_CODEC.apply(ByteBufCodecs.list()), ArtCraftRecipe::materials,
                (result, base, ingredients) -> new ArtCraftRecipe(result, base.orElse(null),
                        NonNullList.copyOf(ingredients))
        );

        @Override
        public MapCodec<ArtCraftRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, ArtCraftRecipe> streamCodec() {
            return STREAM_CODEC;
        }
    }
}
