/*
 * Schedules a looping Elytra sound for Thundercloud Form clips across a flight window that is read
 * from a bundled JSON resource. attach turns the window into one client event per game tick, and
 * each event calls touch. touch keeps a single Voice per actor alive by refreshing a Pulse tick
 * that the voice's keep-alive condition checks. An event at the window's end, the animation's end
 * events, a client tick sweep and a sound reload each stop voices or drop them from the shared
 * VOICES map.
 */
package com.bk.arts.client;

import com.bk.arts.art.ArtFlightTiming;
import com.bk.arts.vfx.flight.FadingLoopSound;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.property.AnimationEvent;
import yesman.epicfight.api.animation.property.AnimationProperty;
import yesman.epicfight.api.animation.types.ActionAnimation;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * Thundercloud Form loops the base Elytra sound across the flight window
 * and fades it out when the flight ends. Start and end are read from the
 * bundled art source rows.
 */
@EventBusSubscriber(modid = "bks_weapon_arts", value = Dist.CLIENT)
public final class ThundercloudFlightAudio {
    /**
     * Holds at most one voice per actor. Entries leave through finish, the tick sweep, or a sound
     * reload.
     */
    private static final Map<LivingEntity, Voice> VOICES = new HashMap<>();

    private ThundercloudFlightAudio() {
    }

    /**
     * The window runs from the earliest "release" to the latest "end" among rows whose clip
     * matches and whose kind is "thundercloud". If no row matches, start stays infinite and no
     * events are added, and the same happens when end is not after start.
     */
    public static void attach(ActionAnimation animation, String clip) {
        if (!clip.startsWith("biped_weapon_skill_thundercloud_form_")) {
            return;
        }
        double start = Double.POSITIVE_INFINITY;
        double end = 0.0D;
        try (InputStream stream = ThundercloudFlightAudio.class.getResourceAsStream(
                "/assets/bks_weapon_arts/remaining_art_sources.json")) {
            JsonArray rows = JsonParser.parseReader(new InputStreamReader(stream,
                            StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("rows");
            for (JsonElement entry : rows) {
                JsonObject row = entry.getAsJsonObject();
                if (!row.get("clip").getAsString().equals(clip)
                        || !row.get("kind").getAsString().equals("thundercloud")) {
                    continue;
                }
                start = Math.min(start, row.get("release").getAsDouble());
                end = Math.max(end, row.get("end").getAsDouble());
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read Thundercloud flight window", e);
        }
        if (!Double.isFinite(start) || end <= start) {
            return;
        }
        // One client event per game tick across the flight window, then a stop at its end.
        int first = (int) Math.round(start * 20.0D);
        // Seconds become ticks at 20 per second. For example, release 0.5 and end 1.5 give ticks
        // 10 to 29 for touch, plus a stop event at 1.5 seconds.
        int last = (int) Math.round(end * 20.0D);
        for (int tick = first; tick < last; tick++) {
            animation.addEvents(AnimationEvent.InTimeEvent.create(tick / 20.0F,
                    (patch, playingAnimation, parameters) -> touch(patch, animation, clip),
                    AnimationEvent.Side.CLIENT));
        }
        animation.addEvents(AnimationEvent.InTimeEvent.create(last / 20.0F,
                (patch, playingAnimation, parameters) -> finish(patch.getOriginal()),
                AnimationEvent.Side.CLIENT));
        // Also stops the sound when the animation ends or is cut short before the final tick event
        // fires.
        animation.addEvents(AnimationProperty.StaticAnimationProperty.ON_END_EVENTS,
                AnimationEvent.SimpleEvent.create((AnimationEvent.E1) (patch, playingAnimation, parameters) ->
                        finish(patch.getOriginal()), AnimationEvent.Side.CLIENT));
    }

    /**
     * The sound only plays while this exact animation is the real one playing, is not a link
     * animation, and ArtFlightTiming reports the actor airborne at the elapsed time. Otherwise the
     * voice is stopped.
     */
    private static void touch(LivingEntityPatch<?> patch, ActionAnimation animation, String clip) {
        LivingEntity actor = patch.getOriginal();
        AnimationPlayer clock = patch.getAnimator().getPlayerFor(animation.getAccessor());
        boolean airborne = clock != null && !clock.isEnd() && clock.getRealAnimation() != null
                && clock.getRealAnimation().get() == animation
                && !clock.getAnimation().get().isLinkAnimation()
                && ArtFlightTiming.thundercloudAirborne(clip, clock.getElapsedTime());
        if (!airborne) {
            finish(actor);
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        // Dead actors and actors outside the client's level are skipped without touching their
        // voice.
        if (actor == null || !actor.isAlive() || mc.level != actor.level()) {
            return;
        }
        Voice voice = VOICES.get(actor);
        if (!LoopVoiceReset.audible(mc.options.getSoundSourceVolume(SoundSource.MASTER),
                mc.options.getSoundSourceVolume(SoundSource.PLAYERS))) {
            finish(actor);
        } else if (voice == null || voice.isStopped() || voice.ending) {
            if (voice != null) {
                voice.finish();
            }
            voice = new Voice(actor, new Pulse(actor.level().getGameTime()));
            VOICES.put(actor, voice);
            mc.getSoundManager().play(voice);
        } else if (mc.getSoundManager().isActive(voice)) {
            // Refreshing the pulse keeps the voice's condition (game time minus pulse tick at most
            // 1) true. Missing two ticks lets it fade.
            voice.pulse.tick = actor.level().getGameTime();
        } else if (LoopVoiceReset.retry(voice.pulse.tick, actor.level().getGameTime())) {
            voice.finish();
            voice = new Voice(actor, new Pulse(actor.level().getGameTime()));
            VOICES.put(actor, voice);
            mc.getSoundManager().play(voice);
        }
    }

    /**
     * Marks the voice as ending before finishing it, so it cannot be reused.
     */
    private static void finish(LivingEntity actor) {
        Voice voice = VOICES.remove(actor);
        if (voice != null) {
            voice.ending = true;
            voice.finish();
        }
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        ClientLevel level = Minecraft.getInstance().level;
        // Drops voices that have stopped or whose actor is no longer in the client's level, such
        // as after a dimension change or when the client level is null.
        VOICES.entrySet().removeIf(e -> e.getValue().isStopped()
                || e.getKey().level() != level);
    }

    /**
     * Finishes and clears every tracked voice through LoopVoiceReset when sounds reload.
     */
    public static void resetForSoundReload() {
        LoopVoiceReset.clear(VOICES, FadingLoopSound::finish);
    }

    /**
     * A mutable tick holder shared by touch and the voice's keep-alive condition, so the loop can
     * be extended without recreating the sound.
     */
    private static final class Pulse {
        long tick;

        Pulse(long tick) {
            this.tick = tick;
        }
    }

    private static final class Voice extends FadingLoopSound {
        final LivingEntity actor;
        final Pulse pulse;
        boolean ending;

        Voice(LivingEntity actor, Pulse pulse) {
            // Ties the loop to a living actor pulsed within the last tick and to the client still
            // being in the actor's level.
            super(SoundEvents.ELYTRA_FLYING, SoundSource.PLAYERS,
                    () -> actor.isAlive() && actor.level().getGameTime() - pulse.tick <= 1L,
                    () -> Minecraft.getInstance().level == actor.level());
            this.actor = actor;
            this.pulse = pulse;
            this.volume = 1.0F;
            this.pitch = 0.7F;
            this.relative = false;
            this.attenuation = SoundInstance.Attenuation.LINEAR;
            updatePosition();
        }

        @Override
        protected void updatePosition() {
            // The flag is sticky: once it is set, touch starts a new voice instead of reusing this
            // one.
            ending |= !actor.isAlive() || actor.level().getGameTime() - pulse.tick > 1L;
            x = actor.getX();
            // Places the sound one block above the actor's feet.
            y = actor.getY() + 1.0D;
            z = actor.getZ();
        }
    }
}
