package com.bk.arts.client;

/**
 * Decides when a conjured-blade cue should sound again.
 *
 * <p>A cue is emitted on the first valid reading, when the animation family changes, when the
 * stage advances, or when the same animation restarts (its time moves back by more than 0.1 s).
 * An invalid reading resets the history.</p>
 */
public final class ConjuredBladeCue {

    private String previousAnimation;
    private String previousFamily;
    private double previousSeconds;
    /**
     * -1 means no history, so the next valid reading always emits.
     */
    private int previousStage = -1;

    public boolean sample(String animation, String family, int stage, double seconds) {
        if (animation == null || family == null || stage < 0 || !Double.isFinite(seconds)) {
            previousStage = -1;
            previousAnimation = null;
            previousFamily = null;
            return false;
        }
        // Restart needs a drop of more than 0.1 s: previous 1.00 then 0.85 is a restart, 1.00 then
        // 0.95 is not.
        boolean restart = animation.equals(previousAnimation) && seconds < previousSeconds - 0.1D;
        boolean emit = previousStage < 0
                || !family.equals(previousFamily)
                || stage > previousStage
                || restart;
        previousAnimation = animation;
        previousFamily = family;
        previousSeconds = seconds;
        previousStage = stage;
        return emit;
    }

    /** Rises from 0.7 to 1.15 over the first six ticks. */
    public static float pitch(long age) {
        // Age is clamped to 0..6 ticks. Age 3 gives t = 0.5 and pitch 0.925. Age 6 or more gives
        // 1.15, and a negative age gives 0.7.
        float t = Math.max(0.0F, Math.min(1.0F, age / 6.0F));
        return 0.7F + 0.45F * t;
    }
}
