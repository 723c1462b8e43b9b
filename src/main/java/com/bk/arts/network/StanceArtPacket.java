/*
 * Sends a player's stance flag to that player and to everyone tracking them each time sync() is
 * called. The client handler records it in StanceTracker on the main thread. Because state goes
 * out only when it changes, onStartTracking brings a new viewer up to date with the target's
 * stance, held roster stance and art activity.
 */
package com.bk.arts.network;

import com.bk.arts.art.RosterStances;
import com.bk.arts.art.StanceTracker;
import com.bk.arts.art.WeaponArtActivity;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Whether a player is in a stance, replicated to the player and everyone tracking them. A player
 * who starts tracking another is sent that player's stance, roster stance and art activity, which
 * were replicated only when they changed.
 */
@EventBusSubscriber(modid = "bks_weapon_arts")
public record StanceArtPacket(UUID player, boolean inStance) implements CustomPacketPayload {

    public static final Type<StanceArtPacket> TYPE = new Type<>(ArtNetwork.id("stance_art"));

    public static final StreamCodec<RegistryFriendlyByteBuf, StanceArtPacket> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, StanceArtPacket::player,
            ByteBufCodecs.BOOL, StanceArtPacket::inStance,
            StanceArtPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void sync(ServerPlayer player, boolean inStance) {
        // The UUID names whose stance this is, because the same packet reaches the player and
        // everyone tracking them.
        ArtNetwork.sendToTrackingAndSelf(player, new StanceArtPacket(player.getUUID(), inStance));
    }

    public static void handle(StanceArtPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> StanceTracker.setClient(packet.player, packet.inStance));
    }

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (!(event.getEntity() instanceof ServerPlayer viewer) || !(event.getTarget() instanceof ServerPlayer player)) return;
        // Only an active stance is sent; nothing is sent for a target that is not in one.
        if (StanceTracker.isInStance(player)) {
            ArtNetwork.sendToPlayer(viewer, new StanceArtPacket(player.getUUID(), true));
        }
        RosterStances.Held held = RosterStances.held(player);
        // held is null when the target holds no roster stance, and then no roster packet is sent.
        if (held != null) RosterStancePacket.sendTo(viewer, player.getUUID(), held.art(), held.direction());
        WeaponArtActivity.tracking(viewer, player);
    }
}
