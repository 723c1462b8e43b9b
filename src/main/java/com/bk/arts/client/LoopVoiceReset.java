package com.bk.arts.client;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Small decisions shared by the looping voices.
 */
public final class LoopVoiceReset {
    private LoopVoiceReset() {
    }

    /** Audible only when both the master and the category volume are above zero. */
    public static boolean audible(float master, float players) {
        return master > 0.0F && players > 0.0F;
    }

    /** Allows a new attempt once at least four ticks have passed, or when the clock went back. */
    public static boolean retry(long lastInstall, long now) {
        // With the last install at tick 100: tick 103 gives false, tick 104 gives true, and tick
        // 90 gives true because the clock went back.
        return now < lastInstall || now - lastInstall >= 4L;
    }

    /** Empties the map first, then finishes each voice it held. */
    public static <K, V> void clear(Map<K, V> voices, Consumer<? super V> finish) {
        // Takes a snapshot and empties the map before any finish runs, so callbacks see an empty
        // map. List.copyOf rejects null values.
        List<V> previous = List.copyOf(voices.values());
        voices.clear();
        previous.forEach(finish);
    }
}
