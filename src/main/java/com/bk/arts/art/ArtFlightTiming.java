package com.bk.arts.art;

import java.util.Map;

/**
 * Airborne spans of the Thundercloud Form clips, in clip seconds. They are the clips' gravity-free
 * windows (ArtVerticalMotion), so the flight loop plays only while the performer really flies.
 */
public final class ArtFlightTiming {
    private static final Map<String, double[]> THUNDERCLOUD = Map.of(
            "biped_weapon_skill_thundercloud_form_attack1", new double[] {0.25D, 2.7001D},
            "biped_weapon_skill_thundercloud_form_attack1_early_release", new double[] {0.0D, 0.3001D});

    private ArtFlightTiming() {}

    /** True while the clip is a Thundercloud Form clip inside its airborne span [start, end). */
    public static boolean thundercloudAirborne(String clip, float elapsedSeconds) {
        double[] span = clip == null ? null : THUNDERCLOUD.get(clip);
        return span != null && elapsedSeconds >= span[0] && elapsedSeconds < span[1];
    }
}
