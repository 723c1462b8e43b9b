// Stand-in for Minecraft 1.21.1 (net.minecraft.client.player.LocalPlayer): the player on the client.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, String name) { super(level, name); }
}
