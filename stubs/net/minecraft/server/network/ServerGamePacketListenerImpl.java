// Stand-in for Minecraft 1.21.1 (net.minecraft.server.network.ServerGamePacketListenerImpl): the server end
// of a player's connection. Payloads go through the host's loop-back (see standin.Network).
package net.minecraft.server.network;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private final Consumer<Component> chat;

    public ServerGamePacketListenerImpl(ServerPlayer player, Consumer<Component> chat) {
        this.player = player;
        this.chat = chat;
    }

    /** Whether the client on this connection registered the payload's channel. */
    public boolean hasChannel(CustomPacketPayload.Type<?> type) { return standin.Network.known(type); }

    public void send(CustomPacketPayload payload) { standin.Network.toClient(player, payload); }

    public void chat(Component message) { chat.accept(message); }
}
