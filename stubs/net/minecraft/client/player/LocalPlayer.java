// Stand-in for Minecraft 1.21.1 (net.minecraft.client.player.LocalPlayer): the player on the client, with
// its movement input read from the keys each client tick.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.common.NeoForge;

public class LocalPlayer extends Player {
    public Input input;

    public LocalPlayer(ClientLevel level, String name) {
        super(level, name);
        this.input = new KeyboardInput(Minecraft.getInstance().options);
    }

    /** The movement part of a client tick: the input is read from the keys (slowed while sneaking), then
     *  MovementInputUpdateEvent is posted on the game bus. */
    public void tickInput() {
        // This slows on the shift key by a fixed 0.3; Minecraft uses crouching and the
        // sneaking-speed attribute.
        input.tick(Minecraft.getInstance().options.keyShift.isDown(), 0.3F);
        NeoForge.EVENT_BUS.post(new MovementInputUpdateEvent(this, input));
    }
}
