// Stand-in for NeoForge (net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent): the client joining
// or leaving a world (posted on the game bus).
package net.neoforged.neoforge.client.event;

import net.minecraft.client.player.LocalPlayer;
import net.neoforged.bus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    /**
     * Stored but never exposed, unlike NeoForge's event, which has getPlayer().
     */
    private final LocalPlayer player;

    protected ClientPlayerNetworkEvent(LocalPlayer player) { this.player = player; }

    /** The client has joined and has its local player. */
    public static class LoggingIn extends ClientPlayerNetworkEvent {
        public LoggingIn(LocalPlayer player) { super(player); }
    }

    /** The client is leaving the world; its level and player are still set. */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
        public LoggingOut(LocalPlayer player) { super(player); }
    }
}
