/*
 * Adjusts the play speed that AttackAnimation returns, but only for animations whose registry
 * namespace ArtCompatibility claims. The mod's own clips, and bound arts whose portable origin
 * starts with "bks_weapon_arts:", are pinned to 1.0. Other bound arts may be clamped to the
 * configured range, then pulled toward 1.0 by a per-art weight and scaled by a per-art multiplier.
 * With require = 0, the mixin still loads if the target method is not found.
 */
package com.bk.arts.mixin;

import com.bk.arts.art.ArtAnimations;
import com.bk.arts.art.ArtCompatibility;
import com.bk.arts.art.ArtSpeedTracker;
import com.bk.arts.config.SkillCostConfig;
import com.bk.arts.portable.PortableArts;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

@Mixin(AttackAnimation.class)
public abstract class ArtSpeedMixin {
    @Inject(method = "getPlaySpeed", at = @At("RETURN"), cancellable = true, remap = false, require = 0)
    private void bk$clampArtSpeed(LivingEntityPatch<?> patch, DynamicAnimation animation,
            CallbackInfoReturnable<Float> cir) {
        // Without a patch or entity there is nothing to look up a binding for, so the original
        // speed stays.
        if (patch == null || patch.getOriginal() == null) return;
        AttackAnimation bkAnimation = (AttackAnimation)(Object)this;
        AnimationManager.AnimationAccessor<DynamicAnimation> bkAccessor = bkAnimation.getAccessor();
        ResourceLocation bkAnimationId = bkAccessor == null ? null : bkAccessor.registryName();
        if (bkAnimationId == null || !ArtCompatibility.ownsPresetNamespace(bkAnimationId.getNamespace()))
            return;
        if (ArtAnimations.isOwnClip(animation)) {
            cir.setReturnValue(1.0F);
            return;
        }

        ArtSpeedTracker.Binding binding = ArtSpeedTracker.artBinding(
                patch.getOriginal(), this);
        // An animation with no art binding for this entity keeps the speed the original method
        // returned.
        if (binding == null) return;
        String origin = PortableArts.originOf(binding.artId());
        if (origin != null && origin.startsWith("bks_weapon_arts:")) {
            cir.setReturnValue(1.0F);
            return;
        }

        float speed = cir.getReturnValueF();
        if (binding.clamp())
            speed = Mth.clamp(speed, SkillCostConfig.artSpeedMin(), SkillCostConfig.artSpeedMax());
        var tuning = SkillCostConfig.speedTuning(binding.artId());
        // The weight blends toward 1.0 and the multiplier then scales the result. For example,
        // speed 1.4 with weight 0.5 becomes 1.2, and multiplier 1.1 then gives 1.32. A weight of 0
        // always yields the multiplier alone.
        speed = 1.0F + (speed - 1.0F) * tuning.weight();
        speed *= tuning.multiplier();
        // The return value is replaced only when the arithmetic actually changed it.
        if (speed != cir.getReturnValueF()) cir.setReturnValue(speed);
    }
}
