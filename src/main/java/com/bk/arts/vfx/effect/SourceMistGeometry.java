package com.bk.arts.vfx.effect;

/** Pure profiles for persistent mist units. */
public final class SourceMistGeometry {
    private SourceMistGeometry() {}

    /** Poison mist radius grows from 1 to 2.5 blocks over the first second. */
    public static double poisonRadius(int age) {
        // For example, age 10 gives 1.75; negative ages clamp to 0.
        return 1.0D + 1.5D * Math.min(1D, Math.max(0, age) / 20D);
    }

    /** Sleep pulse radius grows from 0.35 to 0.65 blocks over 24 ticks. */
    public static double sleepRadius(int tick) {
        // For example, tick 12 gives 0.5.
        return 0.35D + 0.3D * Math.min(1D, Math.max(0, tick) / 24D);
    }

    /**
     * Distance covered during one tick, starting at the given tick; e.g. tick 0 gives 0.275. From
     * tick 24 on it is 0, where sleepDistance caps.
     */
    public static double sleepStep(int tick) {
        double before = Math.max(0, tick) / 20D;
        return sleepDistance(before + 0.05D) - sleepDistance(before);
    }

    /**
     * Distance covered after the given seconds: fast for 0.2 s, slowing down until 0.5 s,
     * then one block per second, capped at 1.2 s.
     */
    public static double sleepDistance(double second) {
        second = Math.max(0D, Math.min(1.2D, second));
        double expand = Math.min(0.2D, second);
        double hold = Math.min(0.3D, Math.max(0D, second - 0.2D));
        double fade = Math.max(0D, second - 0.5D);
        // Speed falls from 5.5 to 1 per second across the hold, so it joins the fade without a
        // jump. Totals are 1.1 at 0.2 s, 2.075 at 0.5 s and 2.775 at 1.2 s.
        return expand * 5.5D + hold * 5.5D - 7.5D * hold * hold + fade;
    }
}
