// Stand-in for NeoForge (net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent): posted on the mod
// bus once the registries are filled, so that mods give existing entity types more attributes; entities made
// afterwards have them (see DefaultAttributes).
package net.neoforged.neoforge.event.entity;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/**
 * NeoForge's event also has has(type, attribute) and getTypes(), which are missing here.
 */
public class EntityAttributeModificationEvent extends Event implements IModBusEvent {
    /** Gives entities of the type the attribute at its default base value. */
    public void add(EntityType<? extends LivingEntity> type, Holder<Attribute> attribute) { add(type, attribute, Double.NaN); }

    /** Gives entities of the type the attribute with the base value. */
    public void add(EntityType<? extends LivingEntity> type, Holder<Attribute> attribute, double baseValue) {
        DefaultAttributes.add(type, attribute, baseValue);
    }
}
