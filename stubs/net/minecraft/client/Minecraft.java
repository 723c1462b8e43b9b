// Stand-in for Minecraft 1.21.1 (net.minecraft.client.Minecraft): the client, with its level and local
// player once the host has joined the integrated server.
package net.minecraft.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer player;
    public ClientLevel level;

    public static Minecraft getInstance() { return INSTANCE; }

    /** Runs the task on the client thread, which is the host's only thread. */
    public void execute(Runnable task) { task.run(); }
}
