/*
 * Holds the Moonknight stance's idle and walk accessors as public mutable statics. They are
 * assigned during registration, so any reader must handle null before that.
 */
package com.bk.arts.art;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.MovementAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;

/**
 * The Moonknight greatsword's stance poses. Null until ArtAnimations registers them; the twelve
 * combo clips are looked up by key (WeaponArts).
 */
public final class MoonAnimations {
    public static AnimationManager.AnimationAccessor<StaticAnimation> MOON_IDLE;
    public static AnimationManager.AnimationAccessor<MovementAnimation> MOON_WALK;

    private MoonAnimations() {}
}
