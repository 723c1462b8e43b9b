/*
 * Opens a stomp follow-up window once per brace, tracked by player tick. Each post-tick expires
 * the stale window, then checks whether the brace clip is running. On the first tick of a brace it
 * stores the window's last tick. Callers ask canFollowUp and spend the window with closeFollowUp,
 * and BRACING stops a spent window from reopening during the same brace.
 */
package com.bk.arts.art;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/**
 * The stomp follow-up window. It opens when a player's brace starts playing and stays open for
 * WINDOW_TICKS, so a press during the brace (buffered until the brace lets skills through) or
 * shortly after it throws the stomp. It closes when the follow-up is spent, on expiry, on death,
 * and on logout. Registered on the game bus by BKWeaponArts.
 */
public final class StompTracker {
    /** Brace plus a short hold: 2.5 s from the start of the brace. */
    private static final long WINDOW_TICKS = 50L;

    /** Player to the last game tick (inclusive) of the open window. */
    private static final Map<UUID, Long> OPEN = new ConcurrentHashMap<>();
    /** Players whose current brace already opened a window, so a spent window stays spent. */
    private static final Set<UUID> BRACING = ConcurrentHashMap.newKeySet();

    private StompTracker() {}

    public static boolean canFollowUp(ServerPlayer player) {
        if (player == null) return false;
        Long until = OPEN.get(player.getUUID());
        // The last tick counts. A window opened on tick 200 ends at 250, so canFollowUp is true
        // through tick 250 and false from tick 251.
        return until != null && player.serverLevel().getGameTime() <= until;
    }

    public static void closeFollowUp(ServerPlayer player) {
        if (player != null) OPEN.remove(player.getUUID());
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        UUID id = player.getUUID();
        long now = player.serverLevel().getGameTime();
        Long until = OPEN.get(id);
        // Expiry, death and spectator mode close the window even while the brace still plays.
        if (until != null && (now > until || !player.isAlive() || player.isSpectator())) OPEN.remove(id);
        // Once the brace stops the player leaves BRACING, so the next brace can open a fresh
        // window.
        if (!bracing(player)) {
            BRACING.remove(id);
            return;
        }
        // First tick of this brace: the window opens once per brace.
        if (BRACING.add(id) && player.isAlive()) OPEN.put(id, now + WINDOW_TICKS);
    }

    /** Whether the brace clip is what the player's animator is running. */
    private static boolean bracing(ServerPlayer player) {
        // Before registration the brace accessor is null, and nobody counts as bracing.
        if (ArtAnimations.STOMP_BRACE == null) return false;
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
        AnimationPlayer animation = patch == null ? null : patch.getAnimator().getPlayerFor(null);
        if (animation == null || animation.isEnd()) return false;
        AssetAccessor<? extends StaticAnimation> real = animation.getRealAnimation();
        // Compares the underlying animation objects, not their keys.
        return real != null && real.get() == ArtAnimations.STOMP_BRACE.get();
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() == null) return;
        OPEN.remove(event.getEntity().getUUID());
        BRACING.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        OPEN.clear();
        BRACING.clear();
    }
}
