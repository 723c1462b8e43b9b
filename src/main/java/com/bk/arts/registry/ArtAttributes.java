/*
 * Registers two syncable player attributes, max_mana and mana_regen, through a deferred register
 * on the mod bus, and attaches them to the player entity type. valueOr reads either one, with a
 * fallback for entities that lack it or for a holder that is still unbound.
 */
package com.bk.arts.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Player attributes that gear and effects can modify: they adjust the mod's own mana pool on top
 * of the values in the config.
 */
public final class ArtAttributes {
    private static final DeferredRegister<Attribute> ATTRIBUTES =
            DeferredRegister.create(Registries.ATTRIBUTE, "bks_weapon_arts");

    /** Added to the configured maximum of the own mana pool. */
    public static final DeferredHolder<Attribute, Attribute> MAX_MANA = ATTRIBUTES.register("max_mana",
            () -> new RangedAttribute("attribute.name.bks_weapon_arts.max_mana", 0.0, -100000.0, 100000.0).setSyncable(true));
    /** Multiplies the configured mana regeneration of the own pool. */
    public static final DeferredHolder<Attribute, Attribute> MANA_REGEN = ATTRIBUTES.register("mana_regen",
            () -> new RangedAttribute("attribute.name.bks_weapon_arts.mana_regen", 1.0, 0.0, 100.0).setSyncable(true));

    private ArtAttributes() {}

    public static void register(IEventBus modBus) {
        ATTRIBUTES.register(modBus);
        // Without this listener, players have no instance of either attribute, and valueOr gives
        // them the fallback.
        modBus.addListener(ArtAttributes::addToPlayers);
    }

    private static void addToPlayers(EntityAttributeModificationEvent event) {
        event.add(EntityType.PLAYER, MAX_MANA);
        event.add(EntityType.PLAYER, MANA_REGEN);
    }

    /** The entity's value of the attribute, or the fallback when it lacks the attribute. */
    public static double valueOr(LivingEntity entity, DeferredHolder<Attribute, Attribute> attribute, double fallback) {
        // isBound is checked first, so a call made before registration has finished returns the
        // fallback instead of reading an empty holder.
        if (entity == null || !attribute.isBound()) return fallback;
        AttributeInstance instance = entity.getAttribute(attribute);
        return instance == null ? fallback : instance.getValue();
    }
}
