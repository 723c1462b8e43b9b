/*
 * Routes game events to the tick and cleanup hooks of the art systems. Server ticks drive
 * EffectTicker, and each server player's tick and logout update WeaponArtActivity. A stopped
 * server drops both, and client ticks advance the VfxEntity particles. Every tick handler listens
 * to the Post phase, after the tick's own work.
 */
package com.bk.arts.vfx;

import com.bk.arts.art.WeaponArtActivity;
import com.bk.arts.vfx.effect.EffectTicker;
import com.bk.arts.vfx.entity.VfxEntity;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Drives what art effects need from the game: the running effects tick once per server tick and
 * are dropped when the server stops; each player's art-activity lease is refreshed every tick (so
 * an art that ended is published as ended) and closed on logout (StanceArtPacket resends it to new
 * trackers); on the client, the slash-aftermath particles tick once per client tick. Registered on
 * the game bus by BKWeaponArts.
 */
public final class ArtEffects {
    private ArtEffects() {}

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        EffectTicker.tick();
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Only server players are ticked; client-side player ticks pass through untouched.
        if (event.getEntity() instanceof ServerPlayer player) WeaponArtActivity.tick(player);
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) WeaponArtActivity.clear(player);
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Running effects and activity state are cleared together, so none of either carries into
        // the next world started in the same game session.
        EffectTicker.clear();
        WeaponArtActivity.clearServer();
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        VfxEntity.clientParticleTick();
    }
}
