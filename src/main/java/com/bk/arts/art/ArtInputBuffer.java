/*
 * Keeps a FIFO queue of deferred art inputs per player UUID. hold fills it and the server player
 * tick handler drains it. The outer map is concurrent and each deque is guarded by synchronizing
 * on itself; a queue is dropped from the map once it is empty, and logout and server stop discard
 * the buffered inputs. Each tick the handler drops expired entries, checks only the head against
 * the entity-state gate, and replays at most one input.
 */
package com.bk.arts.art;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/**
 * Art inputs that arrived while the player could not act on them (an animation was still
 * recovering). Each is kept for its own number of ticks and replayed into WeaponArts.input, oldest
 * first and one per tick, as soon as the player may use a skill again (a basic attack, for the
 * attack click).
 */
@EventBusSubscriber(modid = "bks_weapon_arts")
public final class ArtInputBuffer {
    /**
     * expires is an absolute level game time, computed in hold as the current time plus the tick
     * count.
     */
    private record Held(ArtInput input, int mods, long expires) {}

    private static final Map<UUID, Deque<Held>> HELD = new ConcurrentHashMap<>();

    private ArtInputBuffer() {}

    /**
     * Keeps the input for the given ticks. A newer copy of the same input replaces the older one,
     * so a repeated press is replayed once, with the newer modifiers and deadline.
     */
    public static void hold(ServerPlayer player, ArtInput input, int mods, int ticks) {
        if (player == null || input == null || ticks <= 0) return;
        Deque<Held> queue = HELD.computeIfAbsent(player.getUUID(), id -> new ArrayDeque<>());
        synchronized (queue) {
            // The identity comparison on the enum removes any earlier copy, so the newer copy
            // moves to the back of the queue.
            queue.removeIf(held -> held.input() == input);
            queue.addLast(new Held(input, mods, player.serverLevel().getGameTime() + ticks));
        }
    }

    /** Drops a buffered art press, so it cannot start an art after its release was seen. */
    public static void clearPress(ServerPlayer player) {
        if (player == null) return;
        Deque<Held> queue = HELD.get(player.getUUID());
        if (queue == null) return;
        synchronized (queue) {
            queue.removeIf(held -> held.input() == ArtInput.ART_PRESS);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Deque<Held> queue = HELD.get(player.getUUID());
        if (queue == null) return;
        Held next;
        synchronized (queue) {
            long now = player.serverLevel().getGameTime();
            // Deadlines are inclusive: an input held for 8 ticks at tick 100 may replay up to tick 108.
            queue.removeIf(held -> now > held.expires());
            ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
            // Clearing on a missing patch or a dead player also means ready is never reached with
            // a null patch.
            if (patch == null || !player.isAlive()) queue.clear();
            next = queue.peekFirst();
            // Only the head is tested, so a head that is not ready holds back later inputs even if
            // they could play now.
            if (next != null && !ready(patch, next.input())) next = null;
            if (next != null) queue.pollFirst();
            // The two-argument remove drops the entry only while it still maps to this deque, so a
            // queue created concurrently by hold is kept.
            if (queue.isEmpty()) HELD.remove(player.getUUID(), queue);
        }
        // Replayed outside the lock: the dispatch may buffer again (with its own deadline).
        if (next != null) WeaponArts.input(player, next.input(), next.mods());
    }

    /** The same gates WeaponArts.input buffers on. */
    private static boolean ready(ServerPlayerPatch patch, ArtInput input) {
        return input == ArtInput.ATTACK_CLICK
                ? patch.getEntityState().canBasicAttack()
                : patch.getEntityState().canUseSkill();
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() != null) HELD.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        HELD.clear();
    }
}
