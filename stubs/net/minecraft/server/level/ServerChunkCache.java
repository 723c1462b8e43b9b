// Stand-in for Minecraft 1.21.1 (net.minecraft.server.level.ServerChunkCache): holds the level's chunk map.
package net.minecraft.server.level;

public class ServerChunkCache {
    public final ChunkMap chunkMap;

    ServerChunkCache(ServerLevel level) { chunkMap = new ChunkMap(level); }
}
