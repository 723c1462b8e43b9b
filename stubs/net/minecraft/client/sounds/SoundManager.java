// Stand-in for Minecraft 1.21.1 (net.minecraft.client.sounds.SoundManager): the client's sounds. There is
// no audio: what starts is recorded in `played`, what is playing now is in `playing`; tickable sounds
// are ticked every client tick until they stop; a one-shot sound (no audio data, so no length) plays
// until the next tick. When the client level changes (a new world, or none), every sound stops.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.sounds.SoundSource;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.sound.SoundEngineLoadEvent;

public class SoundManager {
    /** Every sound that started, in order. */
    public final List<SoundInstance> played = new ArrayList<>();
    /** The sounds playing now. */
    public final List<SoundInstance> playing = new ArrayList<>();
    /** Sounds waiting out their delay, with the ticks left. */
    private final Map<SoundInstance, Integer> delayed = new LinkedHashMap<>();
    private final Map<SoundInstance, Integer> startedAt = new LinkedHashMap<>();
    private final Options options;
    private final SoundEngine soundEngine;
    private int tickCount;
    /** The client level the sounds belong to: when it changes (a new world, or none), every sound stops. */
    private ClientLevel level;

    public SoundManager(Options options) {
        this.options = options;
        this.soundEngine = new SoundEngine(this);
    }

    private void followLevel() {
        ClientLevel current = Minecraft.getInstance().level;
        if (current != level) {
            stop();
            level = current;
        }
    }

    public void play(SoundInstance sound) {
        // No PlaySoundEvent is posted here, so mods cannot replace or cancel the sound as
        // NeoForge's engine lets them.
        followLevel();
        if (sound.getDelay() > 0) delayed.put(sound, sound.getDelay());
        else start(sound);
    }

    private void start(SoundInstance sound) {
        if (!sound.canPlaySound()) return;
        if (sound instanceof TickableSoundInstance tickable && tickable.isStopped()) return;
        if (getEffectiveVolume(sound) <= 0.0F && !sound.canStartSilent()) return;
        played.add(sound);
        playing.add(sound);
        startedAt.put(sound, tickCount);
    }

    /** The volume it is heard at: its own volume times its category's and the master volume, 0 to 1. */
    public float getEffectiveVolume(SoundInstance sound) {
        float category = sound.getSource() == SoundSource.MASTER ? 1.0F : options.getSoundSourceVolume(sound.getSource());
        float volume = sound.getVolume() * category * options.getSoundSourceVolume(SoundSource.MASTER);
        return Math.max(0.0F, Math.min(1.0F, volume));
    }

    public boolean isActive(SoundInstance sound) { return playing.contains(sound); }

    public void stop(SoundInstance sound) {
        playing.remove(sound);
        startedAt.remove(sound);
        delayed.remove(sound);
    }

    public void stop() {
        playing.clear();
        startedAt.clear();
        delayed.clear();
    }

    /** One client tick; nothing moves while the game is paused. */
    public void tick(boolean paused) {
        followLevel();
        if (paused) return;
        tickCount++;
        for (SoundInstance sound : new ArrayList<>(playing)) {
            if (sound instanceof TickableSoundInstance tickable) {
                if (!tickable.canPlaySound()) {
                    stop(sound);
                    continue;
                }
                tickable.tick();
                if (tickable.isStopped()) stop(sound);
            } else if (!sound.isLooping() && startedAt.getOrDefault(sound, tickCount) < tickCount) {
                stop(sound);
            }
        }
        for (Iterator<Map.Entry<SoundInstance, Integer>> it = delayed.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<SoundInstance, Integer> entry = it.next();
            if (entry.getValue() <= 1) {
                it.remove();
                start(entry.getKey());
            } else {
                entry.setValue(entry.getValue() - 1);
            }
        }
    }

    /** Reloads the sound engine (as at start-up or F3+T): every sound stops, then SoundEngineLoadEvent is
     *  posted on the mod bus. */
    public void reload(IEventBus modBus) {
        stop();
        modBus.post(new SoundEngineLoadEvent(soundEngine));
    }
}
