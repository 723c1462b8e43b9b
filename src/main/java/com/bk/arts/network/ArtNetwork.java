/*
 * Registers this mod's network payloads and wraps server-side sends so a payload only goes to
 * players whose connection reports its channel. register hooks onRegisterPayloads onto the mod
 * bus, and that listener declares one client-to-server payload and five server-to-client payloads
 * under protocol "4", all marked optional. The player-targeted helpers filter through canReceive,
 * so fake players, players with no connection and clients lacking the channel are skipped.
 */
package com.bk.arts.network;

import com.bk.arts.vfx.flight.FlightPacket;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ArtNetwork {

    private static final String PROTOCOL = "4";

    private ArtNetwork() {}

    public static void register(IEventBus modBus) {
        modBus.addListener(ArtNetwork::onRegisterPayloads);
    }

    private static void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
        // Marking the registrar optional lets a peer that lacks these channels still connect,
        // which is why sends check hasChannel first.
        PayloadRegistrar registrar = event.registrar(PROTOCOL).optional();

        registrar.playToServer(WeaponArtPacket.TYPE, WeaponArtPacket.STREAM_CODEC,
                WeaponArtPacket::handle);

        registrar.playToClient(StanceArtPacket.TYPE, StanceArtPacket.STREAM_CODEC,
                StanceArtPacket::handle);

        registrar.playToClient(ManaSyncPacket.TYPE, ManaSyncPacket.STREAM_CODEC,
                ManaSyncPacket::handle);

        registrar.playToClient(RosterStancePacket.TYPE, RosterStancePacket.STREAM_CODEC,
                RosterStancePacket::handle);

        registrar.playToClient(FlightPacket.TYPE, FlightPacket.STREAM_CODEC,
                FlightPacket::handle);

        registrar.playToClient(WeaponArtActivityPacket.TYPE, WeaponArtActivityPacket.STREAM_CODEC,
                WeaponArtActivityPacket::handle);
    }

    /**
     * Builds the namespaced id for each payload Type, e.g. id("roster_stance") gives
     * bks_weapon_arts:roster_stance.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("bks_weapon_arts", path);
    }

    /**
     * Null and FakePlayer are rejected before the connection is touched; hasChannel then tells
     * whether that client registered this payload type.
     */
    public static boolean canReceive(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        return player != null && !(player instanceof FakePlayer)
                && player.connection != null && player.connection.hasChannel(type);
    }

    /** Sends to one player if they can receive this payload; silently skips otherwise. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        if (canReceive(player, payload.type())) {
            PacketDistributor.sendToPlayer(player, payload);
        }
    }

    /** Tracking-based send, skipping any player that cannot receive it. */
    public static void sendToTracking(Entity entity, CustomPacketPayload payload) {
        // A client-side entity has no players to send to, so nothing is sent.
        if (!(entity.level() instanceof ServerLevel level)) return;

        // If every player in the level can receive the payload, the distributor's own tracking
        // send is used. A single player who cannot receive it switches to the loop below, which
        // checks each watcher.
        boolean everyone = true;
        for (ServerPlayer p : level.players()) {
            if (!canReceive(p, payload.type())) { everyone = false; break; }
        }
        if (everyone) {
            PacketDistributor.sendToPlayersTrackingEntity(entity, payload);
            return;
        }
        // The entity itself is not added here; sendToTrackingAndSelf covers that case.
        for (ServerPlayer p : level.getChunkSource().chunkMap.getPlayersWatching(entity)) {
            if (canReceive(p, payload.type())) {
                PacketDistributor.sendToPlayer(p, payload);
            }
        }
    }

    /** Tracking-based send that also reaches the entity itself when it is a player. */
    public static void sendToTrackingAndSelf(Entity entity, CustomPacketPayload payload) {
        sendToTracking(entity, payload);
        if (entity instanceof ServerPlayer self) {
            sendToPlayer(self, payload);
        }
    }

    public static void sendNear(ServerLevel level, Vec3 at, double radius, CustomPacketPayload payload) {
        // Distances are compared squared to avoid a square root: radius 16 gives r2 256, so a
        // player 15 blocks away (225) is included and one 17 away (289) is not.
        double r2 = radius * radius;
        for (ServerPlayer p : level.players()) {
            if (p.distanceToSqr(at) <= r2) {
                sendToPlayer(p, payload);
            }
        }
    }

    /**
     * Client-to-server send; unlike the helpers above it makes no channel check.
     */
    public static void sendToServer(CustomPacketPayload payload) {
        PacketDistributor.sendToServer(payload);
    }
}
