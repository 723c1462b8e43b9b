// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.ai.attributes.AttributeMap): the attributes a
// living entity has (an attribute it lacks has no instance).
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;

public class AttributeMap {
    private final Map<Attribute, AttributeInstance> instances = new LinkedHashMap<>();

    /** Gives the entity the attribute at its default base value (or keeps the one it has). */
    public AttributeInstance register(Holder<Attribute> attribute) {
        // Minecraft's map has no register: its instances come from the type's AttributeSupplier.
        return instances.computeIfAbsent(attribute.value(), a -> new AttributeInstance(attribute));
    }
    public AttributeInstance register(Holder<Attribute> attribute, double baseValue) {
        AttributeInstance instance = register(attribute);
        instance.setBaseValue(baseValue);
        return instance;
    }
    public AttributeInstance getInstance(Holder<Attribute> attribute) { return instances.get(attribute.value()); }
    public double getValue(Holder<Attribute> attribute) {
        AttributeInstance instance = getInstance(attribute);
        if (instance == null) throw new IllegalArgumentException("Can't find attribute " + attribute.value());
        return instance.getValue();
    }
}
