/*
 * Carries art input from client to server. send() hands the packet to the network, and handle()
 * drops unknown inputs and passes the rest, on the main thread, to WeaponArts.input for the
 * sending server player.
 */
package com.bk.arts.network;

import com.bk.arts.art.ArtInput;
import com.bk.arts.art.WeaponArts;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** One art input from the client: the input and its modifier bits (the ArtInput.DIR_* directions). */
public record WeaponArtPacket(ArtInput input, int mods) implements CustomPacketPayload {

    public static final Type<WeaponArtPacket> TYPE = new Type<>(ArtNetwork.id("weapon_art"));

    /**
     * The input travels as its ordinal (ArtInput.byId); an id this side does not know decodes to a
     * null input, which the handler drops.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, WeaponArtPacket> STREAM_CODEC = StreamCodec.of(
            (buffer, packet) -> buffer.writeVarInt(packet.input.ordinal()).writeVarInt(packet.mods),
            buffer -> new WeaponArtPacket(ArtInput.byId(buffer.readVarInt()), buffer.readVarInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void send(ArtInput input) {
        // A mods value of 0 carries no direction bits.
        send(input, 0);
    }

    public static void send(ArtInput input, int mods) {
        ArtNetwork.sendToServer(new WeaponArtPacket(input, mods));
    }

    public static void handle(WeaponArtPacket packet, IPayloadContext context) {
        // Checked before queuing, so an unknown input never reaches the main thread.
        if (packet.input == null) return;
        context.enqueueWork(() -> {
            // context.player() is the sender; a sender that is not a server player is ignored.
            if (context.player() instanceof ServerPlayer player) WeaponArts.input(player, packet.input, packet.mods);
        });
    }
}
