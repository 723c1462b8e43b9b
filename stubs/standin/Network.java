// Stand-in host (not a library): the loop-back network between the integrated server and its one client.
// Every payload is encoded with its registered STREAM_CODEC into a byte buffer, decoded again, and handed
// to the handler registered for the receiving side.
package standin;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class Network {
    private record Channel(StreamCodec<? super RegistryFriendlyByteBuf, ?> codec, IPayloadHandler<?> handler, boolean toServer) {}

    private static final Map<ResourceLocation, Channel> CHANNELS = new LinkedHashMap<>();
    /** Every payload handed to a handler, in order, as the receiving side decoded it (for tests to read). */
    public static final java.util.List<CustomPacketPayload> DELIVERED = new java.util.ArrayList<>();

    private Network() {}

    public static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, boolean toServer) {
        if (CHANNELS.containsKey(type.id())) throw new IllegalStateException("Payload " + type.id() + " registered twice");
        CHANNELS.put(type.id(), new Channel(codec, handler, toServer));
    }

    public static boolean known(CustomPacketPayload.Type<?> type) { return CHANNELS.containsKey(type.id()); }

    /** The registered payload ids, with the side that receives each. */
    public static Map<ResourceLocation, String> channels() {
        Map<ResourceLocation, String> out = new LinkedHashMap<>();
        CHANNELS.forEach((id, c) -> out.put(id, c.toServer() ? "to server" : "to client"));
        return out;
    }

    /** Server to the client of the given player: the client's local player receives it. */
    public static void toClient(ServerPlayer player, CustomPacketPayload payload) {
        // The player argument is ignored: the payload always goes to the client's local player,
        // whereas NeoForge sends it over that player's own connection; with no local player it is
        // silently dropped.
        deliver(payload, false, Minecraft.getInstance().player);
    }

    /** Client to server: the server player with the client's UUID receives it. */
    public static void toServer(CustomPacketPayload payload) {
        deliver(payload, true, Host.serverPlayer());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void deliver(CustomPacketPayload payload, boolean toServer, Player receiver) {
        Channel channel = CHANNELS.get(payload.type().id());
        if (channel == null || channel.toServer() != toServer) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered to go " + (toServer ? "to the server" : "to the client"));
        }
        if (receiver == null) return;
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        ((StreamCodec) channel.codec()).encode(buffer, payload);
        Object decoded = channel.codec().decode(buffer);
        if (buffer.readableBytes() != 0) throw new IllegalStateException("Payload " + payload.type().id() + " left " + buffer.readableBytes() + " bytes unread");
        IPayloadContext context = () -> receiver;
        DELIVERED.add((CustomPacketPayload) decoded);
        ((IPayloadHandler) channel.handler()).handle(decoded, context);
    }
}
