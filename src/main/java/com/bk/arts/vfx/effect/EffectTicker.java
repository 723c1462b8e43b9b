package com.bk.arts.vfx.effect;

import com.bk.arts.BKWeaponArts;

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
    private static boolean ticking;

    private EffectTicker() {}

    public static synchronized void add(TickingEffect effect) {
        if (effect == null) return;
        (ticking ? PENDING : ACTIVE).add(effect);
    }

    /** A copy of every running effect, including those added during the current tick. */
    public static synchronized List<TickingEffect> snapshot() {
        List<TickingEffect> copy = new ArrayList<>(ACTIVE.size() + PENDING.size());
        copy.addAll(ACTIVE);
        copy.addAll(PENDING);
        return copy;
    }

    /** Ticks every effect once and drops the finished ones; an effect that throws is dropped too. */
    public static synchronized void tick() {
        if (ticking) return;
        ticking = true;
        try {
            ACTIVE.removeIf(effect -> {
                try {
                    return effect.tick();
                } catch (RuntimeException exception) {
                    BKWeaponArts.LOGGER.warn("Dropped a failing weapon-art effect {}", effect.getClass().getName(), exception);
                    return true;
                }
            });
        } finally {
            ticking = false;
            ACTIVE.addAll(PENDING);
            PENDING.clear();
        }
    }

    /** Drops every effect (server stop), so no entity reference survives into the next server. */
    public static synchronized void clear() {
        ACTIVE.clear();
        PENDING.clear();
    }
}
