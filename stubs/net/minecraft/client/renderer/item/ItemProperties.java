// Stand-in for Minecraft 1.21.1 (net.minecraft.client.renderer.item.ItemProperties): the registry of item
// properties, per item and property id, and the generic ones every item has.
package net.minecraft.client.renderer.item;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class ItemProperties {
    /**
     * Nothing ever fills this map here, so the real built-in generic properties, such as
     * custom_model_data, do not exist.
     */
    private static final Map<ResourceLocation, ItemPropertyFunction> GENERIC = new HashMap<>();
    private static final Map<Item, Map<ResourceLocation, ItemPropertyFunction>> PROPERTIES = new IdentityHashMap<>();

    private ItemProperties() {}

    public static ItemPropertyFunction register(Item item, ResourceLocation id, ItemPropertyFunction function) {
        PROPERTIES.computeIfAbsent(item, i -> new LinkedHashMap<>()).put(id, function);
        return function;
    }

    /** The item's own property of that id, else the generic one, else null. */
    public static ItemPropertyFunction getProperty(ItemStack stack, ResourceLocation id) {
        ItemPropertyFunction generic = GENERIC.get(id);
        if (generic != null) return generic;
        Map<ResourceLocation, ItemPropertyFunction> own = PROPERTIES.get(stack.getItem());
        return own == null ? null : own.get(id);
    }

    /** The property's value for the stack as held by the entity (0 when there is no such property). */
    public static float value(ItemStack stack, ResourceLocation id, ClientLevel level, LivingEntity entity, int seed) {
        ItemPropertyFunction function = getProperty(stack, id);
        return function == null ? 0.0F : function.call(stack, level, entity, seed);
    }
}
