/*
 * Wraps a looping tickable sound in three states: playing, finishing, stopped. tick first stops at
 * once when inLevel fails, then moves the voice, then starts finishing when keepPlaying fails. A
 * finishing voice loses volume in equal steps and stops when its counter reaches zero. finish,
 * called from outside, either stops a voice the sound manager is not playing or sets the same flag
 * that tick then handles.
 */
package com.bk.arts.vfx.flight;

import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * A looping voice that follows its source through {@link #updatePosition} every tick. Once
 * keepPlaying fails, or {@link #finish} is called, it fades from the volume it had then to silence
 * over {@value #FADE_TICKS} ticks and stops; it stops at once when inLevel fails. Subclasses set
 * volume, pitch and placement in their constructor.
 */
@OnlyIn(Dist.CLIENT)
public abstract class FadingLoopSound extends AbstractTickableSoundInstance {
    private static final int FADE_TICKS = 6;

    private final BooleanSupplier keepPlaying;
    private final BooleanSupplier inLevel;
    /**
     * Once set it stays set, and keepPlaying is no longer asked.
     */
    private boolean finishing;
    /** Ticks of fade left, -1 until the fade starts. */
    private int fadeLeft = -1;
    /**
     * The volume at the first fading tick, so the fade starts from whatever level the subclass
     * left, not from a fixed one.
     */
    private float fadeFrom;

    protected FadingLoopSound(SoundEvent sound, SoundSource source, BooleanSupplier keepPlaying, BooleanSupplier inLevel) {
        super(sound, source, SoundInstance.createUnseededRandom());
        this.keepPlaying = keepPlaying;
        this.inLevel = inLevel;
        // Looping with no start delay, so the voice repeats with no gap until it is stopped.
        this.looping = true;
        this.delay = 0;
    }

    /** Fades the voice out; a voice the sound manager is not playing stops at once. */
    public void finish() {
        if (isStopped()) return;
        // A voice the manager is not playing receives no ticks to finish its fade, so it stops
        // here instead.
        if (!Minecraft.getInstance().getSoundManager().isActive(this)) {
            stop();
            return;
        }
        finishing = true;
    }

    /** Moves the voice to its source; called every tick before the keep-playing check. */
    protected abstract void updatePosition();

    @Override
    public void tick() {
        if (isStopped()) return;
        if (!inLevel.getAsBoolean()) {
            stop();
            return;
        }
        updatePosition();
        if (!finishing && !keepPlaying.getAsBoolean()) finishing = true;
        if (!finishing) return;
        if (fadeLeft < 0) {
            fadeLeft = FADE_TICKS;
            fadeFrom = volume;
        }
        // Example: from volume 1, the fading ticks give 5/6, 4/6, 3/6, 2/6 and 1/6, and the sixth
        // reaches zero and stops.
        if (--fadeLeft <= 0) {
            volume = 0F;
            stop();
            return;
        }
        volume = fadeFrom * fadeLeft / FADE_TICKS;
    }
}
