// Stand-in for NeoForge (net.neoforged.neoforge.common.util.FakePlayer): a server player with no client.
package net.neoforged.neoforge.common.util;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class FakePlayer extends ServerPlayer {
    /**
     * Takes a name here; NeoForge's FakePlayer takes a GameProfile.
     */
    public FakePlayer(ServerLevel level, String name) { super(level, name); }
}
