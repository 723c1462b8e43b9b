/*
 * Player ticks write the locks, and lookOr and placementLook read them. While WeaponArtActivity
 * reports an art, the first tick of each animation play (numbered by AnimationRelease.generation)
 * stores the look and the body facing. Each read accepts a lock only for the same entity object
 * and the same play. Locks are dropped when the art stops, on logout and when the server stops.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.art.WeaponArtActivity;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Holds a player's aim while a weapon art plays: the look and the body facing are taken when the
 * art's animation starts and kept until the art ends or another clip starts, so effects released
 * late in a clip still go where the art was aimed. Registered on the game bus by BKWeaponArts.
 */
public final class AimLock {
    /**
     * owner is kept so that a different entity object can be told apart from the one that took the
     * lock.
     */
    private record Lock(LivingEntity owner, long generation, Vec3 look, Vec3 placement) {}

    private static final Map<UUID, Lock> LOCKS = new ConcurrentHashMap<>();

    private AimLock() {}

    /** The locked look of the caster's running art, or its live look. */
    public static Vec3 lookOr(LivingEntity owner) {
        Lock lock = valid(owner);
        return lock == null ? owner.getLookAngle() : lock.look();
    }

    /** The locked body facing used to place effects on the ground, or the live body facing. */
    public static Vec3 placementLook(LivingEntity owner) {
        Lock lock = valid(owner);
        return lock == null ? WeaponDirection.bodyForward(owner) : lock.placement();
    }

    private static Lock valid(LivingEntity owner) {
        // A lock from an earlier play counts as absent, so reads fall back to the live aim until
        // the next tick locks again.
        Lock lock = LOCKS.get(owner.getUUID());
        // Another entity object with the same UUID (a respawned player) never inherits a lock.
        return lock != null && lock.owner() == owner && lock.generation() == AnimationRelease.generation(owner)
                ? lock : null;
    }

    @SubscribeEvent
    public static void playerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Once the art is no longer active the lock is dropped, so the next art takes a fresh aim.
        if (!WeaponArtActivity.active(player)) {
            LOCKS.remove(player.getUUID());
            return;
        }
        // An entity without an Epic Fight patch reports -1 here on every tick, so its single lock
        // lasts for the whole art.
        long generation = AnimationRelease.generation(player);
        Lock lock = LOCKS.get(player.getUUID());
        // A new clip of the same art aims again; the same clip keeps its first aim.
        if (lock == null || lock.owner() != player || lock.generation() != generation) {
            LOCKS.put(player.getUUID(), new Lock(player, generation, player.getLookAngle(),
                    WeaponDirection.bodyForward(player)));
        }
    }

    @SubscribeEvent
    public static void loggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        LOCKS.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void serverStopped(ServerStoppedEvent event) {
        LOCKS.clear();
    }
}
