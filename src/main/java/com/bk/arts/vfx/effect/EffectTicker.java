/*
 * Keeps a single list of running effects and ticks each once per call, dropping those whose tick
 * returns true. Effects added mid-pass are parked in a pending list and merged after the pass.
 */
package com.bk.arts.vfx.effect;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's running effects. {@link com.bk.arts.vfx.ArtEffects} calls {@link #tick()} once per
 * server tick and {@link #clear()} when the server stops.
 */
public final class EffectTicker {
    private static final List<TickingEffect> ACTIVE = new ArrayList<>();
    /**
     * Effects added while a tick is running wait here, so the running pass never sees its list
     * change; they get their first tick on the next pass.
     */
    private static final List<TickingEffect> PENDING = new ArrayList<>();
    /**
     * True only while tick() is iterating ACTIVE; add() reads it to choose the list.
     */
    private static boolean ticking;

    private EffectTicker() {}

    public static void add(TickingEffect effect) {
        (ticking ? PENDING : ACTIVE).add(effect);
    }

    /** A copy of every running effect, including those added during the current tick. */
    public static List<TickingEffect> snapshot() {
        List<TickingEffect> copy = new ArrayList<>(ACTIVE.size() + PENDING.size());
        copy.addAll(ACTIVE);
        copy.addAll(PENDING);
        return copy;
    }

    /** Ticks every effect once and drops the finished ones. */
    public static void tick() {
        ticking = true;
        try {
            // tick() doubles as the removal predicate, so an effect is dropped on the call where
            // it reports done.
            ACTIVE.removeIf(TickingEffect::tick);
        } finally {
            // Runs even if an effect throws, so the flag resets and pending effects are not lost.
            ticking = false;
            ACTIVE.addAll(PENDING);
            PENDING.clear();
        }
    }

    /** Drops every effect (server stop), so no entity reference survives into the next server. */
    public static void clear() {
        ACTIVE.clear();
        PENDING.clear();
    }
}
