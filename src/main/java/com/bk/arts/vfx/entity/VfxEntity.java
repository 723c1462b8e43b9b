/*
 * Sets every visual entity to move without block collision or gravity at construction, and gives
 * it empty save hooks. Also holds one static client hook: FlightClient swaps it in and callers run
 * it each tick. The field is volatile so a tick installed on one thread is seen by the thread that
 * runs it.
 */
package com.bk.arts.vfx.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Base of the mod's visual entities (surges and spikes): they pass through blocks under their own
 * motion, ignore gravity, and live only as long as the effect that spawned them, so nothing of
 * them is saved (their types are not saved either). The client particle tick that FlightClient
 * installs here is run once per client tick by ArtEffects.
 */
public abstract class VfxEntity extends Entity {
    /**
     * No-op default, so clientParticleTick can run the field before any install without a null
     * check.
     */
    private static final Runnable NONE = () -> {};
    /** Set once on the client while particle providers register; the server never installs one. */
    private static volatile Runnable clientParticleTick = NONE;

    protected VfxEntity(EntityType<?> type, Level level) {
        super(type, level);
        noPhysics = true;
        setNoGravity(true);
    }

    public static void installClientParticleTick(Runnable tick) {
        // A later install replaces the earlier one.
        clientParticleTick = tick;
    }

    /** Runs the installed client particle tick (nothing before one is installed). */
    public static void clientParticleTick() {
        clientParticleTick.run();
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {}

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {}
}
