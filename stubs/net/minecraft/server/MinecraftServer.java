// Stand-in for Minecraft 1.21.1 (net.minecraft.server.MinecraftServer): the integrated server with one level.
package net.minecraft.server;

import java.util.List;

import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.crafting.RecipeManager;

public class MinecraftServer {
    private final ServerLevel overworld = new ServerLevel(this);
    private final Commands commands = new Commands();
    private final RecipeManager recipes = new RecipeManager();
    private int tickCount;

    public ServerLevel overworld() { return overworld; }
    public Iterable<ServerLevel> getAllLevels() { return List.of(overworld); }
    public Commands getCommands() { return commands; }
    /** Filled when the host reloads the data (RecipeManager.reload()). */
    public RecipeManager getRecipeManager() { return recipes; }
    public void advanceTick() { tickCount++; }
}
