/*
 * Registers the two entity types on a deferred register, which takes effect when register(bus) is
 * called on the mod event bus. Both builders use MISC, are fire immune, are never saved, are
 * tracked by clients within 8 chunks and are synced every tick. They differ only in constructor
 * and hitbox.
 */
package com.bk.arts.vfx.registry;

import com.bk.arts.vfx.entity.SpikeEntity;
import com.bk.arts.vfx.entity.SurgeEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The mod's entity types: the flying surge (every SurgeEntity subclass spawns as it) and the ground
 * spike. Neither is saved; both are sent to clients every tick, since they move or grow quickly.
 */
public final class WAEntities {
    private static final DeferredRegister<EntityType<?>> ENTITIES =
        DeferredRegister.create(Registries.ENTITY_TYPE, "bks_weapon_arts");

    /**
     * The hitbox is half a block each way. The spike below has the same width but is a full block
     * tall.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SurgeEntity>> SURGE = ENTITIES.register("surge",
        () -> EntityType.Builder.<SurgeEntity>of(SurgeEntity::new, MobCategory.MISC)
            .sized(0.5F, 0.5F).fireImmune().noSave().clientTrackingRange(8).updateInterval(1).build("surge"));
    public static final DeferredHolder<EntityType<?>, EntityType<SpikeEntity>> SPIKE = ENTITIES.register("spike",
        () -> EntityType.Builder.<SpikeEntity>of(SpikeEntity::new, MobCategory.MISC)
            .sized(0.5F, 1.0F).fireImmune().noSave().clientTrackingRange(8).updateInterval(1).build("spike"));

    private WAEntities() {}

    public static void register(IEventBus bus) { ENTITIES.register(bus); }
}
