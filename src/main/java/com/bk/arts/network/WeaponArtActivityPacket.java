/*
 * Reports a player's weapon-art activity to clients: a sequence number, an active flag, the
 * dimension, an entity id and an item id, alongside the player's UUID. The server sends it either
 * to the player and its trackers or to one viewer. Each client hands it to
 * WeaponArtActivity.accept as queued work.
 */
package com.bk.arts.network;

import com.bk.arts.art.WeaponArtActivity;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record WeaponArtActivityPacket(UUID player, long sequence, boolean active, ResourceLocation dimension,
        int entityId, ResourceLocation item) implements CustomPacketPayload {

    public static final Type<WeaponArtActivityPacket> TYPE = new Type<>(ArtNetwork.id("art_activity"));

    /**
     * The codec is written by hand, so encode and decode must keep the same field order: UUID,
     * var-long sequence, boolean, dimension, var-int entity id, item. Reordering one side alone
     * misreads every later field.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, WeaponArtActivityPacket> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public WeaponArtActivityPacket decode(RegistryFriendlyByteBuf buffer) {
                    return new WeaponArtActivityPacket(buffer.readUUID(), buffer.readVarLong(), buffer.readBoolean(),
                            buffer.readResourceLocation(), buffer.readVarInt(), buffer.readResourceLocation());
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buffer, WeaponArtActivityPacket packet) {
                    buffer.writeUUID(packet.player);
                    // Var-length encoding keeps small values short; a sequence of 100 takes one
                    // byte rather than eight.
                    buffer.writeVarLong(packet.sequence);
                    buffer.writeBoolean(packet.active);
                    buffer.writeResourceLocation(packet.dimension);
                    buffer.writeVarInt(packet.entityId);
                    buffer.writeResourceLocation(packet.item);
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void sync(ServerPlayer player, WeaponArtActivityPacket packet) {
        ArtNetwork.sendToTrackingAndSelf(player, packet);
    }

    public static void sendTo(ServerPlayer viewer, WeaponArtActivityPacket packet) {
        ArtNetwork.sendToPlayer(viewer, packet);
    }

    public static void handle(WeaponArtActivityPacket packet, IPayloadContext context) {
        // enqueueWork hands accept to the receiving side's main thread instead of running it
        // inside the handler call.
        context.enqueueWork(() -> WeaponArtActivity.accept(packet));
    }
}
