/*
 * Post-processes the main-hand motion map that WeaponCapability returns. RosterStances.override
 * gets first say, and any non-null map it builds is returned as is. Otherwise, an entity in stance
 * holding a moon weapon gets a copy of the map with its movement motions pointed at the moon walk
 * pose and its stationary and airborne motions pointed at the moon idle pose. Off-hand queries,
 * and cases where either moon accessor is null, keep the original map.
 */
package com.bk.arts.mixin;

import com.bk.arts.art.MoonAnimations;
import com.bk.arts.art.RosterStances;
import com.bk.arts.art.StanceTracker;
import com.bk.arts.art.WeaponArts;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.LivingMotion;
import yesman.epicfight.api.animation.LivingMotions;
import yesman.epicfight.api.animation.types.MovementAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.item.WeaponCapability;

/**
 * Replaces the main-hand motion animations with roster stance poses, or with the moon
 * idle and walk poses while a moon weapon is held in stance.
 */
@Mixin(value = WeaponCapability.class, priority = 1500)
public abstract class MoonPoseMixin {

    @Inject(method = "getLivingMotionModifier", at = @At("RETURN"), cancellable = true, remap = false)
    private void bks_weapon_arts$rellanaPoses(LivingEntityPatch<?> playerpatch, InteractionHand hand,
            CallbackInfoReturnable<Map<LivingMotion, AnimationManager.AnimationAccessor<? extends StaticAnimation>>> cir) {
        // Off-hand queries and a null patch return the original map unchanged.
        if (hand != InteractionHand.MAIN_HAND || playerpatch == null) return;
        LivingEntity entity = playerpatch.getOriginal();

        // A roster stance override takes precedence over the moon poses.
        Map<LivingMotion, AnimationManager.AnimationAccessor<? extends StaticAnimation>> assembled =
                RosterStances.override(entity, cir.getReturnValue());
        if (assembled != null) {
            cir.setReturnValue(assembled);
            return;
        }

        // The override above is consulted even when the entity is null; only the moon path
        // requires a non-null entity in stance.
        if (entity == null || !StanceTracker.isInStance(entity)) return;
        if (!WeaponArts.isMoonWeapon(entity.getMainHandItem())) return;

        AnimationManager.AnimationAccessor<StaticAnimation> idle = MoonAnimations.MOON_IDLE;
        AnimationManager.AnimationAccessor<MovementAnimation> walk = MoonAnimations.MOON_WALK;
        // If either accessor is null, the map is left unchanged rather than receiving only half of
        // the poses.
        if (idle == null || walk == null) return;

        Map<LivingMotion, AnimationManager.AnimationAccessor<? extends StaticAnimation>> motions =
                new HashMap<>(cir.getReturnValue());
        // WALK, CHASE, RUN and SNEAK all map to the walk pose. IDLE, JUMP, FALL, LANDING_RECOVERY
        // and KNEEL map to the idle pose, so jumping or falling in stance holds the idle pose.
        motions.put(LivingMotions.IDLE, idle);
        motions.put(LivingMotions.WALK, walk);
        motions.put(LivingMotions.CHASE, walk);
        motions.put(LivingMotions.RUN, walk);
        motions.put(LivingMotions.SNEAK, walk);
        motions.put(LivingMotions.JUMP, idle);
        motions.put(LivingMotions.FALL, idle);
        motions.put(LivingMotions.LANDING_RECOVERY, idle);
        motions.put(LivingMotions.KNEEL, idle);
        cir.setReturnValue(motions);
    }
}
