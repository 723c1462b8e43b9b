// Stand-in for Minecraft 1.21.1 (net.minecraft.server.level.ServerLevel): the integrated server's level.
// Sounds played are recorded in {@link #sounds} and particles sent to clients in {@link #particles} (there is
// no sound engine and no renderer).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    /** One sound played on the server: what, where, and how loud. */
    public record PlayedSound(SoundEvent sound, SoundSource source, double x, double y, double z, float volume, float pitch) {}

    /** One particle burst sent to the players: what, where, how many, the spread (or motion when count is 0) and speed. */
    public record SentParticles(ParticleOptions particle, double x, double y, double z, int count,
                                double xDist, double yDist, double zDist, double speed) {}

    public final List<PlayedSound> sounds = new ArrayList<>();
    public final List<SentParticles> particles = new ArrayList<>();
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);

    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    public ServerChunkCache getChunkSource() { return chunkSource; }
    /** The entity with the UUID in this level (removed ones included until they are dropped), or null. */
    public Entity getEntity(java.util.UUID id) {
        for (Entity e : getAllEntities()) if (e.getUUID().equals(id)) return e;
        return null;
    }

    @Override public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity e : getAllEntities()) if (e instanceof ServerPlayer p && !p.isRemoved()) players.add(p);
        return players;
    }

    /** Sends particles to every player in the level; returns how many players it was sent to. */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                          double xDist, double yDist, double zDist, double speed) {
        particles.add(new SentParticles(particle, x, y, z, count, xDist, yDist, zDist, speed));
        return players().size();
    }

    @Override public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        sounds.add(new PlayedSound(sound, source, x, y, z, volume, pitch));
    }
}
