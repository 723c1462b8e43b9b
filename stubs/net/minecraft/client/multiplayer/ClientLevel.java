// Stand-in for Minecraft 1.21.1 (net.minecraft.client.multiplayer.ClientLevel): the client's copy of the level.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    /** Sounds this client played: the host has no sound engine. */
    public final List<String> sounds = new ArrayList<>();

    public ClientLevel() { super(true); }

    @Override public List<Player> players() {
        List<Player> players = new ArrayList<>();
        for (Entity e : getAllEntities()) if (e instanceof Player p) players.add(p);
        return players;
    }

    /** Sounds played on the client are heard by the local player only; the host records them. */
    @Override public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        if (except instanceof LocalPlayer) sounds.add(sound.getLocation().toString());
    }
}
