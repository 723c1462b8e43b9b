/*
 * Makes getStyle on both CapabilityItem and WeaponCapability report the STANCE style when
 * StanceTracker has the entity in stance and ArtCompatibility allows its main-hand item. In every
 * other case the original style is returned untouched.
 */
package com.bk.arts.mixin;

import com.bk.arts.art.ArtCompatibility;
import com.bk.arts.art.ArtStyles;
import com.bk.arts.art.StanceTracker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.item.CapabilityItem;
import yesman.epicfight.world.capabilities.item.Style;
import yesman.epicfight.world.capabilities.item.WeaponCapability;

@Mixin({CapabilityItem.class, WeaponCapability.class})
public class ArtStyleMixin {
    @Inject(method = "getStyle", at = @At("RETURN"), cancellable = true, remap = false)
    private void bks_weapon_arts$stanceStyle(LivingEntityPatch<?> entitypatch, CallbackInfoReturnable<Style> cir) {
        if (entitypatch == null) return;
        // Compatibility is judged from the main-hand item, whichever capability's getStyle is
        // running.
        if (!ArtCompatibility.allows(entitypatch.getOriginal().getMainHandItem())) return;
        if (StanceTracker.isInStance(entitypatch.getOriginal())) cir.setReturnValue(ArtStyles.STANCE);
    }
}
