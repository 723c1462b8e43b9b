/*
 * Keeps one looping sound per entity and resolved school, and it keeps playing only while callers
 * touch it every tick. On each client tick, when a level is loaded and the game is not paused,
 * Epic Fight preparation is refreshed for every player; after that, stopped voices and voices
 * whose entity is in another level are dropped. A touch either marks the live voice as seen or
 * finishes it and plays a fresh Voice. Muting the master or players volume finishes and removes
 * the voice on its next touch.
 */
package com.bk.arts.client;

import com.bk.arts.vfx.ReviewedChargeSounds;
import com.bk.arts.vfx.flight.FadingLoopSound;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

@EventBusSubscriber(modid = "bks_weapon_arts", value = Dist.CLIENT)
public final class PersistentTrailAudio {
    /**
     * Record equality pairs the entity reference with the resolved school, so one entity can hold
     * several voices, one for each school.
     */
    private record Key(LivingEntity actor, String school) {}
    private static final Map<Key, Voice> VOICES = new HashMap<>();
    private PersistentTrailAudio() {}

    /**
     * Finishes and forgets every voice; SoundLoopReload calls this after the sound engine reloads.
     */
    public static void resetForSoundReload() { LoopVoiceReset.clear(VOICES, FadingLoopSound::finish); }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post post) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level != null && !Minecraft.getInstance().isPaused())
            for (var player : level.players()) {
                var patch = EpicFightCapabilities.getEntityPatch(player, LivingEntityPatch.class);
                if (patch != null) ElementalTrailStartup.touchPreparation(patch);
            }
        // With no level loaded, any voice whose entity still reports a level is removed from the
        // map here without a call to finish.
        VOICES.entrySet().removeIf(entry -> entry.getValue().isStopped()
                || entry.getKey().actor().level() != level);
    }

    public static void touch(LivingEntity entity, String school) {
        Minecraft minecraft = Minecraft.getInstance();
        // "magic" is mapped to "gravity" before the lookup, the reverse of wake in
        // ParticleSchoolProfiles, which maps GRAVITY to "magic".
        String resolved = ReviewedChargeSounds.school("magic".equals(school) ? "gravity" : school);
        if (entity == null || minecraft.level != entity.level() || !entity.isAlive()
                || ReviewedChargeSounds.get(resolved) == null) return;
        Key key = new Key(entity, resolved);
        Voice voice = VOICES.get(key);
        if (!LoopVoiceReset.audible(minecraft.options.getSoundSourceVolume(SoundSource.MASTER),
                minecraft.options.getSoundSourceVolume(SoundSource.PLAYERS))) {
            if (voice != null) { voice.finish(); VOICES.remove(key); }
            return;
        }
        // A matching live voice is reused. If the sound manager is not playing it,
        // LoopVoiceReset.retry decides from lastSeen and the current game time whether to replace
        // it now or leave it for a later touch.
        if (voice != null && !voice.isStopped() && !voice.ending && voice.school.equals(resolved)) {
            if (minecraft.getSoundManager().isActive(voice)) { voice.lastSeen = entity.level().getGameTime(); return; }
            if (!LoopVoiceReset.retry(voice.lastSeen, entity.level().getGameTime())) return;
        }
        // Every remaining path finishes the old voice before the new one takes its key, so an
        // entity never has two sounds for the same school.
        if (voice != null) voice.finish();
        Voice fresh = new Voice(entity, resolved);
        VOICES.put(key, fresh);
        minecraft.getSoundManager().play(fresh);
    }

    /**
     * A mutable tick holder shared between a Voice and its keep-alive lambda; the lambda is built
     * inside the super call, before this can be referenced, so it reads the tick through this
     * object.
     */
    private static final class Pulse { long tick; Pulse(long tick) { this.tick = tick; } }

    private static final class Voice extends FadingLoopSound {
        final LivingEntity entity; final String school; final Pulse pulse; long lastSeen; boolean ending;
        Voice(LivingEntity entity, String school) { this(entity, school, new Pulse(entity.level().getGameTime())); }
        private Voice(LivingEntity entity, String school, Pulse pulse) {
            // The first condition holds while the entity is alive and was last seen no more than
            // one game tick ago; the second holds while the entity is still in the client's
            // current level.
            super(ReviewedChargeSounds.get(school), SoundSource.PLAYERS,
                    () -> entity.isAlive() && entity.level().getGameTime() - pulse.tick <= 1L,
                    () -> Minecraft.getInstance().level == entity.level());
            this.entity = entity; this.school = school; this.pulse = pulse; lastSeen = pulse.tick;
            // Poison plays at half volume; the sound is placed in the world and fades linearly
            // with distance.
            volume = school.equals("poison") ? 0.5F : 1F; pitch = 1F; relative = false;
            attenuation = SoundInstance.Attenuation.LINEAR; updatePosition();
        }
        /**
         * Copies lastSeen into the pulse so the keep-alive check sees only touches. Once the
         * entity dies or goes untouched for more than one tick, ending becomes true and the |=
         * keeps it true. The sound sits one block above the entity's feet.
         */
        @Override protected void updatePosition() {
            pulse.tick = lastSeen;
            ending |= !entity.isAlive() || entity.level().getGameTime() - lastSeen > 1L;
            x = entity.getX(); y = entity.getY() + 1.0D; z = entity.getZ();
        }
    }
}
