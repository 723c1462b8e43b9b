// Stand-in for NeoForge (net.neoforged.neoforge.client.event.MovementInputUpdateEvent): posted on the game
// bus each client tick after the local player's movement input was read from the keys.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.player.Input;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class MovementInputUpdateEvent extends PlayerEvent {
    /**
     * This stub has no getter for the input, unlike NeoForge's getInput().
     */
    private final Input input;

    public MovementInputUpdateEvent(Player player, Input input) {
        super(player);
        this.input = input;
    }
}
