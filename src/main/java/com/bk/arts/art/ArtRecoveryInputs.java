package com.bk.arts.art;

/** Basic-attack lock end times for reviewed Art clips. */
public final class ArtRecoveryInputs {
    public static final String ONYX_ART = "elfriedes_blackflame";
    public static final String ONYX_CLIP = "biped_weaponart_elfriedes_blackflame_038700";

    public static final float ONYX_ATTACK = 1.2F;

    private ArtRecoveryInputs() {}

    /** The attack exit time of each reviewed Art source clip, or NaN for any other clip. */
    private static float sourceAttackExit(String clipId) {
        if (clipId == null) return Float.NaN;
        return switch (clipId) {
            case "biped_weaponart_promised_consort_040000",
                 "biped_weaponart_promised_consort_040020" -> 2.5F;
            case "biped_weaponart_promised_consort_040010" -> 1.8333334F;
            case "biped_weaponart_weed_cutter_initial" -> 2.2635417F;
            case "biped_weaponart_weed_cutter_followup1" -> 1.8316383F;
            case "biped_weaponart_weed_cutter_followup2" -> 1.9655461F;
            case ONYX_CLIP -> ONYX_ATTACK;
            default -> Float.NaN;
        };
    }

    /**
     * The lock ends at the reviewed exit capped by the clip duration; a null or unreviewed id
     * locks for the whole clip. With weed_cutter_initial, a duration of 3.0 gives 2.2635417 and a
     * duration of 2.0 gives 2.0.
     */
    public static float basicAttackLockEnd(String clipId, float duration) {
        float attackExit = sourceAttackExit(clipId);
        return Float.isFinite(attackExit) ? Math.min(attackExit, duration) : duration;
    }

    /**
     * A reviewed exit always wins over the planned one. A NaN or infinite plan falls back to the
     * duration, and a negative plan becomes 0.
     */
    public static float basicAttackLockEnd(String clipId, float duration, float planAttackExit) {
        float sourceExit = sourceAttackExit(clipId);
        if (Float.isFinite(sourceExit)) return Math.min(sourceExit, duration);
        // Without a reviewed exit, fall back to the planned attack exit, clamped to the clip.
        return Float.isFinite(planAttackExit) ? Math.max(0.0F, Math.min(planAttackExit, duration)) : duration;
    }

    public static boolean permitsBasicAttack(String skillId, RosterTimeline.Clip active, float elapsedSeconds,
                                             boolean hasPlannedChain) {
        // skillId must not be null, since equals is called on it. A different skill, a planned
        // chain or a non-finite elapsed time always refuse.
        if (active == null || !skillId.equals(active.skill()) || hasPlannedChain
                || !Float.isFinite(elapsedSeconds)) return false;
        return elapsedSeconds >= basicAttackLockEnd(active.id(), (float) active.duration(), (float) active.recovery());
    }

    /** Variant taking the clip id, limited to the reviewed Art clips. */
    public static boolean permitsBasicAttack(String skillId, String clipId, float elapsedSeconds, boolean hasPlannedChain) {
        // Both the skill and the clip must match the same reviewed Art, and the clip must have a
        // reviewed exit. A weed_cutter clip with an unlisted suffix has a NaN exit, so it never
        // permits. Unlike the other overload, the exit here is not capped by a duration.
        boolean reviewedArt = (ONYX_ART.equals(skillId) && ONYX_CLIP.equals(clipId))
                || ("weed_cutter".equals(skillId) && clipId != null && clipId.startsWith("biped_weaponart_weed_cutter_"))
                || ("promised_consort".equals(skillId) && clipId != null
                && clipId.startsWith("biped_weaponart_promised_consort_"));
        float attackExit = sourceAttackExit(clipId);
        return reviewedArt && !hasPlannedChain && Float.isFinite(elapsedSeconds)
                && Float.isFinite(attackExit) && elapsedSeconds >= attackExit;
    }
}
