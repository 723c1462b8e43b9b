/*
 * Plays one short charge sound per living actor each time that actor's conjured-blade cue fires,
 * with the per-actor state held in a static map. A frame runs in order: beginFrame clears every
 * seen flag, show marks each drawn actor as seen and may start a voice, and endFrame finishes and
 * drops every entry that was not seen, whose actor died or left the client's level. The clear and
 * resetForSoundReload methods finish voices outside that cycle.
 */
package com.bk.arts.client;

import com.bk.arts.vfx.ReviewedChargeSounds;
import com.bk.arts.vfx.flight.FadingLoopSound;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;

public final class ConjuredBladeAudio {

    /**
     * Entries are created lazily by show and removed only by endFrame or clear, so an actor is
     * tracked only while shown each frame.
     */
    private static final Map<LivingEntity, State> STATES = new HashMap<>();

    private ConjuredBladeAudio() {
    }

    public static void beginFrame() {
        for (State state : STATES.values()) {
            state.seen = false;
        }
    }

    public static void clear() {
        for (State state : STATES.values()) {
            state.finish();
        }
        STATES.clear();
    }

    /**
     * Finishes and drops every voice after a sound reload; the cue state of each entry is kept.
     */
    public static void resetForSoundReload() {
        for (State state : STATES.values()) {
            state.finish();
            // Nulling the voice lets the next emitted cue build a fresh voice against the reloaded
            // sound system.
            state.voice = null;
        }
    }

    public static void show(LivingEntity actor, String animation, int stage, double seconds) {
        Minecraft minecraft = Minecraft.getInstance();
        // A missing, dead or other-level actor gets no state entry, so endFrame never sees it as
        // tracked.
        if (actor == null || !actor.isAlive() || actor.level() != minecraft.level) {
            return;
        }

        State state = STATES.computeIfAbsent(actor, ignored -> new State());
        state.seen = true;
        // Variant clips collapse to one family, so a name containing carian_piercer maps to
        // carian_piercer and switching between its variants is not a family change; any other clip
        // is its own family.
        String family = animation.contains("carian_grandeur") ? "carian_grandeur"
                : animation.contains("carian_sovereignty") ? "carian_sovereignty"
                : animation.contains("carian_piercer") ? "carian_piercer"
                : animation;
        boolean emit = state.cue.sample(animation, family, stage, seconds);
        // The cue is sampled before the volume check so its stage history stays current while muted.
        if (!LoopVoiceReset.audible(minecraft.options.getSoundSourceVolume(SoundSource.MASTER),
                minecraft.options.getSoundSourceVolume(SoundSource.PLAYERS))) {
            state.finish();
            return;
        }
        if (!emit) {
            return;
        }
        ParticleSchoolProfiles.Profile profile = ParticleSchoolProfiles.profile(animation);
        // An art with no particle profile sounds as the glintstone school.
        String school = profile == null ? "glintstone" : profile.school().name().toLowerCase(Locale.ROOT);
        SoundEvent event = ReviewedChargeSounds.get(school);
        if (event == null) {
            return;
        }
        // The old voice is finished before being replaced, which keeps at most one voice per
        // actor.
        state.finish();
        state.voice = new Voice(actor, event, actor.level().getGameTime());
        minecraft.getSoundManager().play(state.voice);
    }

    public static void endFrame() {
        STATES.entrySet().removeIf(entry -> {
            if (entry.getValue().seen
                    && entry.getKey().level() == Minecraft.getInstance().level
                    && entry.getKey().isAlive()) {
                return false;
            }
            entry.getValue().finish();
            return true;
        });
    }

    private static final class State {
        final ConjuredBladeCue cue = new ConjuredBladeCue();
        boolean seen;
        Voice voice;

        void finish() {
            if (voice != null) {
                voice.finish();
            }
        }
    }

    private static final class Voice extends FadingLoopSound {
        final LivingEntity actor;
        final long born;

        Voice(LivingEntity actor, SoundEvent event, long born) {
            // The first condition holds only while the actor lives and fewer than six game ticks
            // have passed since the voice was born; the second holds while the actor stays in the
            // client's level.
            super(event, SoundSource.PLAYERS,
                    () -> actor.isAlive() && actor.level().getGameTime() - born < 6L,
                    () -> Minecraft.getInstance().level == actor.level());
            this.actor = actor;
            this.born = born;
            volume = 1F;
            pitch = ConjuredBladeCue.pitch(0L);
            relative = false;
            attenuation = SoundInstance.Attenuation.LINEAR;
            updatePosition();
        }

        @Override
        protected void updatePosition() {
            // Pitch ramps with age, so at age 3 it is 0.7 + 0.45 * 0.5 = 0.925, and it stays at
            // 1.15 from age 6 on; the sound sits one block above the actor's feet.
            long age = actor.level().getGameTime() - born;
            pitch = ConjuredBladeCue.pitch(age);
            x = actor.getX();
            y = actor.getY() + 1.0D;
            z = actor.getZ();
        }
    }
}
