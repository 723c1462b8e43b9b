// Stand-in for Minecraft 1.21.1 (net.minecraft.server.level.ServerPlayer): the player on the server,
// with its connection to the client.
package net.minecraft.server.level;

import net.minecraft.network.chat.Component;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl connection;

    public ServerPlayer(ServerLevel level, String name) { super(level, name); }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    public void sendSystemMessage(Component message) {
        if (connection != null) connection.chat(message);
    }
    public void displayClientMessage(Component message, boolean actionBar) { sendSystemMessage(message); }

    /** A hit from a player this one may not be harmed by (same team, no friendly fire) is refused. */
    @Override public boolean hurt(DamageSource source, float amount) {
        if (source.getEntity() instanceof Player attacker && !attacker.canHarmPlayer(this)) return false;
        return super.hurt(source, amount);
    }
}
