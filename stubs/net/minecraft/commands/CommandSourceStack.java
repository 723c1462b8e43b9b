// Stand-in for Minecraft 1.21.1 (net.minecraft.commands.CommandSourceStack): who runs a command, and where
// its feedback goes.
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final ServerPlayer player;
    private final int permission;
    private final Consumer<Component> feedback;

    public CommandSourceStack(ServerPlayer player, int permission, Consumer<Component> feedback) {
        this.player = player;
        this.permission = permission;
        this.feedback = feedback;
    }

    public boolean hasPermission(int level) { return permission >= level; }
    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }
    /**
     * The broadcast flag is ignored, where the real stack also sends such feedback to other
     * operators and the server log.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcast) { feedback.accept(message.get()); }
    public void sendFailure(Component message) { feedback.accept(Component.literal(message.getString()).withStyle(net.minecraft.ChatFormatting.RED)); }
}
