// Stand-in for Epic Fight (the item capabilities, yesman.epicfight.world.capabilities.item): each item's
// capability, made once from its preset: the one bound to it, else the preset its id ends with
// ("iron_sword" -> sword, "er_animations:moonknight_greatsword" -> er_animations:greatsword or
// epicfight:greatsword), else none (CapabilityItem.EMPTY).
package yesman.epicfight.world.capabilities.item;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class ItemCapabilityProvider {
    private static final Map<Item, ResourceLocation> BINDINGS = new IdentityHashMap<>();
    private static final Map<Item, CapabilityItem> CACHE = new IdentityHashMap<>();

    private ItemCapabilityProvider() {}

    /** Gives the item the preset (null: back to the preset its id names). */
    public static synchronized void bind(Item item, ResourceLocation preset) {
        if (preset == null) BINDINGS.remove(item);
        else BINDINGS.put(item, preset);
        CACHE.remove(item);
    }

    /** Gives the item a capability of its own. */
    public static synchronized void put(Item item, CapabilityItem capability) {
        BINDINGS.remove(item);
        CACHE.put(item, capability);
    }

    /** Drops every made capability (presets changed). */
    public static synchronized void clear() { CACHE.clear(); }

    public static synchronized CapabilityItem get(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return CapabilityItem.EMPTY;
        return CACHE.computeIfAbsent(stack.getItem(), ItemCapabilityProvider::make);
    }

    /** The preset the item takes, or null. */
    public static synchronized ResourceLocation presetOf(Item item) {
        ResourceLocation bound = BINDINGS.get(item);
        return bound != null ? bound : infer(item);
    }

    private static CapabilityItem make(Item item) {
        ResourceLocation preset = presetOf(item);
        Function<Item, ? extends CapabilityItem.Builder<?>> factory = preset == null ? null : WeaponCapabilityPresets.get(preset);
        if (factory == null) return CapabilityItem.EMPTY;
        CapabilityItem.Builder<?> builder = factory.apply(item);
        return builder == null ? CapabilityItem.EMPTY : builder.build();
    }

    private static ResourceLocation infer(Item item) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
        if (id == null) return null;
        String path = id.getPath();
        ResourceLocation best = null;
        for (ResourceLocation preset : WeaponCapabilityPresets.presets().keySet()) {
            String name = preset.getPath();
            if (!path.equals(name) && !path.endsWith("_" + name)) continue;
            if (best == null || rank(preset, id) > rank(best, id)) best = preset;
        }
        return best;
    }

    /** Longer preset names first; for the same name, the item's own namespace, then epicfight. */
    private static int rank(ResourceLocation preset, ResourceLocation item) {
        int namespace = preset.getNamespace().equals(item.getNamespace()) ? 2 : preset.getNamespace().equals("epicfight") ? 1 : 0;
        return preset.getPath().length() * 4 + namespace;
    }
}
