/*
 * Looks up an item's built-in art by its exact registry key string. Stacks that are null or empty,
 * or items missing from the fixed map, give null.
 */
package com.bk.arts.art;

import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Arts that an item carries natively. A stamp naming the item's own art is judged as item-bound
 * (WeaponArt.fitsItemBound) rather than against the category config.
 */
public final class DefaultArts {
    /** Item registry id to the bare id of the built-in art it is made for. */
    private static final Map<String, String> BY_ITEM = Map.of(
            "er_animations:moonknight_greatsword", "moonknight_stance");

    private DefaultArts() {}

    /** The bare art id the stack's item carries natively, or null. */
    public static String forStack(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return null;
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // The key is compared as its full namespaced string, so a matching path under another
        // namespace gives no art.
        return id == null ? null : BY_ITEM.get(id.toString());
    }
}
