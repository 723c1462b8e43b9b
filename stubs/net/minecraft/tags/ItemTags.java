// Stand-in for Minecraft 1.21.1 (net.minecraft.tags.ItemTags): makes item tag keys.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class ItemTags {
    private ItemTags() {}

    public static TagKey<Item> create(ResourceLocation id) { return TagKey.create(Registries.ITEM, id); }
}
