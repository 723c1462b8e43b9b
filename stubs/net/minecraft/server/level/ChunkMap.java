// Stand-in for Minecraft 1.21.1 (net.minecraft.server.level.ChunkMap): who watches an entity. The level is
// one small area, so every other player in it does.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;

public class ChunkMap {
    private final ServerLevel level;

    ChunkMap(ServerLevel level) { this.level = level; }

    public List<ServerPlayer> getPlayersWatching(Entity entity) {
        List<ServerPlayer> watching = new ArrayList<>(level.players());
        watching.remove(entity);
        return watching;
    }
}
