// Stand-in for NeoForge (net.neoforged.neoforge.network.PacketDistributor): sends payloads through the
// players' connections.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class PacketDistributor {
    private PacketDistributor() {}

    /**
     * One payload per call; NeoForge's send methods also take more payloads as varargs.
     */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        player.connection.send(payload);
    }

    /** Every other player in the entity's level; the level is small enough that all of them track it. */
    public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload) {
        if (!(entity.level() instanceof ServerLevel level)) throw new IllegalStateException("Cannot send clientbound payloads on the client");
        for (ServerPlayer p : level.getChunkSource().chunkMap.getPlayersWatching(entity)) sendToPlayer(p, payload);
    }

    public static void sendToServer(CustomPacketPayload payload) { standin.Network.toServer(payload); }
}
