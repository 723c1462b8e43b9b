/*
 * Carries one player's roster stance, as an art name and a direction, from server to clients,
 * which store it through RosterStances.setClient keyed by that player's UUID.
 */
package com.bk.arts.network;

import com.bk.arts.art.RosterStances;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record RosterStancePacket(UUID player, String art, String direction) implements CustomPacketPayload {

    /**
     * Sends the given player's stance to a single viewer only; sync below covers the player and
     * everyone tracking them.
     */
    public static void sendTo(ServerPlayer viewer, UUID player, String art, String direction) {
        ArtNetwork.sendToPlayer(viewer, new RosterStancePacket(player, art, direction));
    }

    public static final Type<RosterStancePacket> TYPE = new Type<>(ArtNetwork.id("roster_stance"));

    /**
     * Wire order is UUID, then art, then direction, each string as UTF-8. composite decodes in the
     * same order and passes the three values to the record constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RosterStancePacket> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, RosterStancePacket::player,
            ByteBufCodecs.STRING_UTF8, RosterStancePacket::art,
            ByteBufCodecs.STRING_UTF8, RosterStancePacket::direction,
            RosterStancePacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /** Replicates one player's roster stance to everyone tracking them, and themselves. */
    public static void sync(ServerPlayer player, String art, String direction) {
        ArtNetwork.sendToTrackingAndSelf(player, new RosterStancePacket(player.getUUID(), art, direction));
    }

    public static void handle(RosterStancePacket p, IPayloadContext context) {
        RosterStances.setClient(p.player, p.art, p.direction);
    }
}
