/*
 * Reports whether the entity's base animation layer is playing one of two named spear clips with
 * its elapsed time inside that clip's release window; any missing patch, animator, player,
 * animation or clip name gives false.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.art.RosterAnimations;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/** Tells whether an ancient lightning spear clip is inside the window where the weapon has left the hand. */
public final class AncientWeaponRelease {
    private AncientWeaponRelease() {}

    public static boolean handIsReleased(LivingEntityPatch<?> patch) {
        if (patch == null || patch.getAnimator() == null) return false;
        AnimationPlayer player = patch.getAnimator().getPlayerFor(null);
        if (player == null || player.getRealAnimation() == null) return false;
        DynamicAnimation animation = player.getAnimation().get();
        // Link animations are excluded, so a blend into or out of a spear clip never counts as
        // released.
        if (animation.isLinkAnimation()) return false;
        String id = RosterAnimations.nameOf(player.getRealAnimation());
        if (id == null) return false;
        float elapsed = player.getElapsedTime();
        // Each window is half-open: its start time counts as released, its end time does not.
        return (id.equals("biped_weaponart_ancient_lightning_spear_040000") && elapsed >= 2.472222268739072 && elapsed < 3.4960669865908693)
            || (id.equals("biped_weaponart_ancient_lightning_spear_040001") && elapsed >= 0.8695652354191746 && elapsed < 1.6929588055954479);
    }
}
