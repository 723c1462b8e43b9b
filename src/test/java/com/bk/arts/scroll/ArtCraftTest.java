/*
 * Checks the art-scroll crafting recipe. craft() lays the given stacks into a 3x3 crafting input
 * and asks the server's recipe manager for the result, so tests using it need TestGame.start
 * first. The first test crafts the stance_moonlight scroll and shows that each wrong grid yields
 * nothing. The second parses recipe JSON through the serializer's codec and feeds
 * ExactIngredientMatch small tables of which stack fits which ingredient.
 */
package com.bk.arts.scroll;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.bk.arts.TestGame;
import com.bk.arts.registry.ArtItems;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;
import standin.Host;

class ArtCraftTest {
    @AfterEach
    void stop() { TestGame.stop(); }

    /** What the crafting grid's result slot shows for these stacks laid in a 3x3 grid (EMPTY when nothing). */
    private static ItemStack craft(ItemStack... stacks) {
        // Empties are added at the front, so the given stacks take the last slots: three stacks
        // fill slots 6, 7 and 8, the bottom row.
        List<ItemStack> grid = new ArrayList<>(Arrays.asList(stacks));
        while (grid.size() < 9) grid.add(0, ItemStack.EMPTY);
        CraftingInput input = CraftingInput.of(3, 3, grid);
        // The first recipe that matches is assembled; with no match the result is ItemStack.EMPTY,
        // which the failure checks rely on.
        return Host.server().getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input, Host.server().overworld())
                .map(recipe -> recipe.value().assemble(input, null)).orElse(ItemStack.EMPTY);
    }

    @Test
    void baseScrollAndExactlyTheMaterialsCraftTheResultScroll() {
        TestGame.start();
        var recipe = Host.server().getRecipeManager()
                .byKey(ResourceLocation.fromNamespaceAndPath("bks_weapon_arts", "stance_moonlight_scroll")).orElseThrow().value();
        // The recipe loaded by id must be an ArtCraftRecipe whose serializer is the registered
        // one.
        assertTrue(recipe instanceof ArtCraftRecipe && recipe.getSerializer() == ArtRecipes.ART_CRAFT_SERIALIZER.get());
        // The empty stack between the scroll and the paper shows that empty slots do not count as
        // items.
        ItemStack made = craft(ArtScrollTest.scroll("stance"), ItemStack.EMPTY, new ItemStack(Items.PAPER));
        assertTrue(made.is(ArtItems.ART_SCROLL.get()));
        assertEquals("stance_moonlight", ArtStamp.get(made));

        assertTrue(craft(ArtScrollTest.scroll("stance")).isEmpty(), "a material missing");
        assertTrue(craft(new ItemStack(Items.PAPER)).isEmpty(), "the base scroll missing");
        // Two papers where one is needed is refused, so matching is exact rather than at least the
        // materials.
        assertTrue(craft(ArtScrollTest.scroll("stance"), new ItemStack(Items.PAPER), new ItemStack(Items.PAPER)).isEmpty(), "an extra item");
        assertTrue(craft(ArtScrollTest.scroll("katana_stance"), new ItemStack(Items.PAPER)).isEmpty(), "a base of another art");
        assertTrue(craft(ArtScrollTest.scroll("stance"), new ItemStack(Items.STICK)).isEmpty(), "a wrong material");
    }

    @Test
    void recipeNeedsABaseOrMaterialsAndEachSlotTakesItsOwnIngredient() {
        var codec = new ArtCraftRecipe.Serializer().codec().codec();
        // A result alone is rejected, while a result with a base parses.
        assertTrue(codec.parse(JsonOps.INSTANCE, JsonParser.parseString("{\"result\":\"stance\"}")).isError());
        assertTrue(codec.parse(JsonOps.INSTANCE, JsonParser.parseString("{\"result\":\"stance\",\"base\":\"stomp\"}")).isSuccess());
        // Slot 0 fits A or B, slot 1 only A: slot 0 moves to B.
        assertTrue(ExactIngredientMatch.matches(new boolean[][] {{true, true}, {true, false}}));
        // Two stacks that both fit only A cannot fill A and B.
        assertFalse(ExactIngredientMatch.matches(new boolean[][] {{true, false}, {true, false}}));
        // A table whose second row lists only one ingredient also gives false.
        assertFalse(ExactIngredientMatch.matches(new boolean[][] {{true, true}, {true}}));
    }
}
