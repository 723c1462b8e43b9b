/*
 * Holds the two Crucible attack accessors as public static fields. ArtAnimations.build assigns
 * them and, on the client, registers their trail colour overrides.
 */
package com.bk.arts.art;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.StaticAnimation;

/** Way of the Crucible's two blows. Null until ArtAnimations registers them. */
public final class CrucibleAnimations {
    /** The opening downward blow, which opens the follow-up window. */
    public static AnimationManager.AnimationAccessor<? extends StaticAnimation> CRUCIBLE_DOWNWARD;
    /** The rush that spends the window. */
    public static AnimationManager.AnimationAccessor<? extends StaticAnimation> CRUCIBLE_RUSH;

    private CrucibleAnimations() {}
}
