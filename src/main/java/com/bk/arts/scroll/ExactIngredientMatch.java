package com.bk.arts.scroll;

import java.util.Arrays;

/** Pure assignment test for shapeless art crafting. */
public final class ExactIngredientMatch {
    private ExactIngredientMatch() {}

    /** Accepts only when every grid slot can be assigned to a different ingredient. This rejects
     *  duplicate physical stacks and accidental shared matches while preserving intentionally
     *  equivalent ingredients as alternatives. */
    public static boolean matches(boolean[][] accepts) {
        // Slots and ingredients share one count, so every ingredient is used exactly once.
        int columns = accepts.length;
        for (boolean[] row : accepts) {
            // Missing or mis-sized rows reject the input instead of throwing.
            if (row == null || row.length != columns) return false;
        }

        int[] ingredientOwner = new int[columns];
        Arrays.fill(ingredientOwner, -1);
        for (int slot = 0; slot < columns; slot++) {
            // Each slot starts with a fresh visited set. For example, if slot 0 accepts A or B and
            // slot 1 only A, slot 1 moves slot 0 to B.
            if (!assign(slot, accepts, ingredientOwner, new boolean[columns])) return false;
        }
        return true;
    }

    /** Augmenting-path step: gives the slot a free ingredient, moving earlier owners if needed. */
    private static boolean assign(int slot, boolean[][] accepts, int[] ingredientOwner, boolean[] visited) {
        for (int ingredient = 0; ingredient < ingredientOwner.length; ingredient++) {
            if (!accepts[slot][ingredient] || visited[ingredient]) continue;
            visited[ingredient] = true;
            // Taken when the ingredient is free or its current owner can move to another one.
            if (ingredientOwner[ingredient] < 0
                    || assign(ingredientOwner[ingredient], accepts, ingredientOwner, visited)) {
                ingredientOwner[ingredient] = slot;
                return true;
            }
        }
        return false;
    }
}
