// Stand-in for Minecraft 1.21.1 (net.minecraft.client.multiplayer.ClientLevel): the client's copy of the
// level. Its sounds go to the client's sound manager, its particles to the particle engine.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    /** Ids of the sounds this level played for the local player, in order. */
    public final List<String> sounds = new ArrayList<>();

    public ClientLevel() { super(true); }

    @Override public List<Player> players() {
        List<Player> players = new ArrayList<>();
        for (Entity e : getAllEntities()) if (e instanceof Player p) players.add(p);
        return players;
    }

    /** A sound the local player makes is heard by that player only: it plays on this client. */
    @Override public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        if (except instanceof LocalPlayer) playLocalSound(x, y, z, sound, source, volume, pitch, false);
    }

    /** Plays a sound on this client at a place. */
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
        sounds.add(sound.getLocation().toString());
        Minecraft.getInstance().getSoundManager().play(new SimpleSoundInstance(sound, source, volume, pitch, random, x, y, z));
    }
}
