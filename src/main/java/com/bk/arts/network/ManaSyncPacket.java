/*
 * Carries two floats from the server to the owner's client. handle() queues the write into
 * ArtsManaStore on the main thread rather than doing it on the network thread.
 */
package com.bk.arts.network;

import com.bk.arts.mana.ArtsManaStore;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** The owner's own mana pool (ArtsManaStore), mirrored to its client for the mana bar. */
public record ManaSyncPacket(float mana, float maxMana) implements CustomPacketPayload {

    public static final Type<ManaSyncPacket> TYPE = new Type<>(ArtNetwork.id("mana_sync"));

    /**
     * The field order here is the wire order: mana first, then the maximum.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ManaSyncPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.FLOAT, ManaSyncPacket::mana,
            ByteBufCodecs.FLOAT, ManaSyncPacket::maxMana,
            ManaSyncPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ManaSyncPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> ArtsManaStore.setClient(packet.mana, packet.maxMana));
    }
}
