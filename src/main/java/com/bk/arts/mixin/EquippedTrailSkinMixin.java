/*
 * Intercepts the single AnimationTrailParticle constructor call inside the provider's
 * createParticle. The TrailInfo is passed through EquippedTrailFallback.restore, given the owner
 * and animation, so the particle is built with whatever info that returns; the other arguments go
 * through unchanged. With require = 1 and allow = 1, mixin application fails unless exactly one
 * such constructor call is matched.
 */
package com.bk.arts.mixin;

import com.bk.arts.client.EquippedTrailFallback;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.client.multiplayer.ClientLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.client.animation.property.TrailInfo;
import yesman.epicfight.client.particle.AnimationTrailParticle;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

@Mixin(targets = "yesman.epicfight.client.particle.AnimationTrailParticle$Provider", remap = false)
public abstract class EquippedTrailSkinMixin {
    @WrapOperation(method = "createParticle", at = @At(value = "NEW",
            target = "yesman/epicfight/client/particle/AnimationTrailParticle"), remap = false, require = 1, allow = 1)
    private AnimationTrailParticle bks_weapon_arts$ownNativeTrail(ClientLevel level, LivingEntityPatch<?> owner,
            Joint joint, AssetAccessor<? extends StaticAnimation> animation, TrailInfo info,
            Operation<AnimationTrailParticle> original) {
        return original.call(level, owner, joint, animation, EquippedTrailFallback.restore(info, owner, animation));
    }
}
