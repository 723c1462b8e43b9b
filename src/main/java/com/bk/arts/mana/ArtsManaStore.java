/*
 * Keeps a mana pool per player on the server in a map keyed by UUID. A pool is created on first
 * access from the player's persistent data, and the amount is written back there on every change
 * and on logout. tryConsume and the post-tick regeneration change the amount under the pool's own
 * lock. sync() then decides whether to send the owner a ManaSyncPacket, holding back small drifts.
 * The client half only keeps the last values received, with NaN meaning none yet.
 */
package com.bk.arts.mana;

import com.bk.arts.config.SkillCostConfig;
import com.bk.arts.network.ArtNetwork;
import com.bk.arts.network.ManaSyncPacket;
import com.bk.arts.registry.ArtAttributes;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * The mod's own mana, used when Iron's Spells is absent: one pool per player whose maximum is the
 * configured one plus the player's max_mana attribute, refilled each tick by the configured rate
 * times the mana_regen attribute. The amount is kept in the player's persistent data, so it
 * survives logging out and restarts, and the owner's client gets a copy (ManaSyncPacket) for the
 * mana bar.
 */
public final class ArtsManaStore {
    /**
     * Key in the player's persistent data; when it is present, an amount was saved earlier.
     */
    private static final String TAG = "bks_weapon_arts:mana";
    /** A change of at least this much is sent at once; smaller ones wait for SYNC_EVERY ticks. */
    private static final float SYNC_STEP = 1.0F;
    /**
     * At 20 ticks per second, a drift below SYNC_STEP goes unsent for at most half a second.
     */
    private static final int SYNC_EVERY = 10;

    private static final class Pool {
        float mana;
        /**
         * NaN compares unequal to every float, so the first sync of a fresh pool always counts as
         * a change.
         */
        float sentMana = Float.NaN, sentMax = Float.NaN;
        /**
         * Counts sync() calls since the last send, whether or not anything changed.
         */
        int sinceSync;
    }

    private static final Map<UUID, Pool> POOLS = new ConcurrentHashMap<>();

    /** The client's copy of its own player's pool; NaN until the server sent one. */
    private static volatile float clientMana = Float.NaN, clientMax = Float.NaN;

    private ArtsManaStore() {}

    /** The player's mana now. */
    public static float mana(ServerPlayer player) { return pool(player).mana; }

    /** The player's maximum: the configured one plus the max_mana attribute, at least 1. */
    public static float maxMana(ServerPlayer player) {
        // Example: config 100 plus an attribute of 25 gives 125, and config 1 with an attribute of
        // -10 is raised to 1.
        return (float) Math.max(1.0, SkillCostConfig.maxMana() + ArtAttributes.valueOr(player, ArtAttributes.MAX_MANA, 0.0));
    }

    /** Takes the amount if the player has it all; the owner's client hears of it at once. */
    public static boolean tryConsume(ServerPlayer player, float amount) {
        // A zero or negative cost succeeds without touching the pool or sending anything.
        if (amount <= 0.0F) return true;
        Pool pool = pool(player);
        // The lock makes the check and the subtraction one step, matching the lock the tick
        // handler takes while regenerating.
        synchronized (pool) {
            if (pool.mana < amount) return false;
            pool.mana -= amount;
            store(player, pool);
        }
        // Forced, so even a change below SYNC_STEP reaches the client at once; the send happens
        // outside the lock.
        sync(player, pool, true);
        return true;
    }

    private static Pool pool(ServerPlayer player) {
        return POOLS.computeIfAbsent(player.getUUID(), id -> {
            Pool pool = new Pool();
            // A player seen for the first time starts full.
            float max = maxMana(player);
            // A saved amount is clamped into 0 to the current maximum, which may be lower than
            // when it was saved. Example: a saved 140 against a maximum of 100 loads as 100.
            pool.mana = player.getPersistentData().contains(TAG)
                    ? Math.max(0.0F, Math.min(max, player.getPersistentData().getFloat(TAG))) : max;
            return pool;
        });
    }

    private static void store(ServerPlayer player, Pool pool) {
        player.getPersistentData().putFloat(TAG, pool.mana);
    }

    /** Sends the pool to its owner when it changed enough (or when forced). */
    private static void sync(ServerPlayer player, Pool pool, boolean force) {
        float max = maxMana(player);
        float mana = pool.mana;
        // If neither value differs from what was last sent, nothing is sent, even when the sync is
        // forced.
        boolean changed = mana != pool.sentMana || max != pool.sentMax;
        pool.sinceSync++;
        if (!changed) return;
        // A small unforced drift waits until it reaches SYNC_STEP, the maximum changes, the pool
        // is full or SYNC_EVERY calls have passed. Example: regeneration of 0.1 per tick is sent
        // every 10 ticks, and the tick that fills the pool is sent at once so the bar shows full.
        if (!force && Math.abs(mana - pool.sentMana) < SYNC_STEP && max == pool.sentMax && mana < max
                && pool.sinceSync < SYNC_EVERY) return;
        pool.sentMana = mana;
        pool.sentMax = max;
        pool.sinceSync = 0;
        ArtNetwork.sendToPlayer(player, new ManaSyncPacket(mana, max));
    }

    @SubscribeEvent
    public static void onLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            Pool pool = pool(player);
            // Clearing the sent amount forces changed to true, so the login sync is sent even when
            // the amount matches what a previous session's client was sent.
            pool.sentMana = Float.NaN;
            sync(player, pool, true);
        }
    }

    /** Regeneration, and keeping the stored amount within a maximum that gear may have lowered. */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Pool pool = pool(player);
        float max = maxMana(player);
        synchronized (pool) {
            float before = pool.mana;
            // An amount above the maximum, for example after gear lowered it, is cut down to it
            // instead of regenerating.
            if (pool.mana > max) {
                pool.mana = max;
            } else if (player.isAlive() && pool.mana < max) {
                // The per-second rate is split across 20 ticks and scaled by the mana_regen
                // attribute (1 when the attribute is absent). Example: 2 per second with an
                // attribute of 1.5 gives 0.15 per tick, capped at max.
                double regen = SkillCostConfig.manaRegenPerSecond()
                        * ArtAttributes.valueOr(player, ArtAttributes.MANA_REGEN, 1.0) / 20.0;
                pool.mana = (float) Math.min(max, pool.mana + regen);
            }
            // Persistent data is written only when the amount actually changed.
            if (pool.mana != before) store(player, pool);
        }
        sync(player, pool, false);
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            Pool pool = POOLS.remove(player.getUUID());
            // The amount is stored before the entry is gone, so the next pool() call for this
            // player rebuilds it from persistent data.
            if (pool != null) store(player, pool);
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Pools are dropped without storing; each change was already written to persistent data
        // when it happened.
        POOLS.clear();
    }

    // ---- client copy ------------------------------------------------------------------------

    /** Applies the server's copy of the local player's pool. */
    public static void setClient(float mana, float max) {
        clientMana = mana;
        clientMax = max;
    }

    /** Forgets the copy (leaving a server). */
    public static void clearClient() {
        clientMana = Float.NaN;
        clientMax = Float.NaN;
    }

    /** Whether the server sent this client a pool. */
    public static boolean hasClientMana() { return !Float.isNaN(clientMana) && !Float.isNaN(clientMax); }

    /**
     * Returns 0 until the server has sent a pool, so a bar drawn before then shows empty.
     */
    public static float clientMana() { return hasClientMana() ? clientMana : 0.0F; }

    public static float clientMaxMana() { return hasClientMana() ? clientMax : 0.0F; }
}
