// Stand-in for Minecraft 1.21.1 (net.minecraft.client.resources.model.ModelResourceLocation): the id of a
// model: a resource id and a variant ("inventory", a block state, or "standalone" for extra models).
package net.minecraft.client.resources.model;

import net.minecraft.resources.ResourceLocation;

public record ModelResourceLocation(ResourceLocation id, String variant) {
    public static final String INVENTORY_VARIANT = "inventory";
    public static final String STANDALONE_VARIANT = "standalone";

    public static ModelResourceLocation inventory(ResourceLocation id) { return new ModelResourceLocation(id, INVENTORY_VARIANT); }

    public static ModelResourceLocation standalone(ResourceLocation id) { return new ModelResourceLocation(id, STANDALONE_VARIANT); }

    @Override public String toString() { return id + "#" + variant; }
}
