// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.ai.attributes.DefaultAttributes): the attributes
// each entity type has beyond those every living entity has (what NeoForge's attribute creation and
// modification events add); a living entity gets its type's when it is made.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EntityType;

public final class DefaultAttributes {
    private static final Map<EntityType<?>, Map<Holder<Attribute>, Double>> EXTRA = new LinkedHashMap<>();

    private DefaultAttributes() {}

    /** Gives entities of the type the attribute with the base value (NaN: the attribute's default). */
    public static void add(EntityType<?> type, Holder<Attribute> attribute, double baseValue) {
        EXTRA.computeIfAbsent(type, t -> new LinkedHashMap<>()).put(attribute, baseValue);
    }

    /** Puts the type's extra attributes into a new entity's map. */
    public static void apply(EntityType<?> type, AttributeMap map) {
        if (type == null) return;
        EXTRA.getOrDefault(type, Map.of()).forEach((attribute, base) -> {
            AttributeInstance instance = map.register(attribute);
            if (!Double.isNaN(base)) instance.setBaseValue(base);
        });
    }
}
