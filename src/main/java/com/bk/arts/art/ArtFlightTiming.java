/*
 * Tells whether a roster clip, at a given elapsed time, is inside one of its NO_GRAVITY_TIME
 * windows. The accessor is looked up by name in RosterAnimations and the property is read from the
 * built ActionAnimation; an unknown or null name, a clip that is not an action, or a missing
 * property all give false.
 */
package com.bk.arts.art;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.property.AnimationProperty;
import yesman.epicfight.api.animation.types.ActionAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;

/**
 * Airborne spans of the Thundercloud Form clips: the clips' own gravity-free windows (set by
 * ArtVerticalMotion), so the flight loop plays only while the performer really flies.
 */
public final class ArtFlightTiming {
    private ArtFlightTiming() {}

    /** True while the roster clip is inside one of its gravity-free windows [start, end). */
    public static boolean thundercloudAirborne(String clip, float elapsedSeconds) {
        AnimationManager.AnimationAccessor<? extends StaticAnimation> accessor =
                clip == null ? null : RosterAnimations.byName(clip);
        if (accessor == null || !(accessor.get() instanceof ActionAnimation action)) return false;
        return action.getProperty(AnimationProperty.ActionAnimationProperty.NO_GRAVITY_TIME)
                .map(air -> air.isTimeInPairs(elapsedSeconds)).orElse(false);
    }
}
