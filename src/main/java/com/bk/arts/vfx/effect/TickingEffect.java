package com.bk.arts.vfx.effect;

/** A server effect advanced once per server tick by {@link EffectTicker}. */
public interface TickingEffect {
    /** Advances one tick; returns true once the effect is finished and may be dropped. */
    boolean tick();
}
