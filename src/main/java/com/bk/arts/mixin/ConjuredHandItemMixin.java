/*
 * Wraps the getMainHandItem call inside the render of Epic Fight's item-in-hand layer, so only
 * what this layer draws changes and the entity's real item stays untouched. A released hand yields
 * an empty stack. Otherwise a non-empty spectral blade from PiercerBlade takes the item's place,
 * and the original call runs only when there is none.
 */
package com.bk.arts.mixin;

import com.bk.arts.client.PiercerBlade;
import com.bk.arts.vfx.effect.AncientWeaponRelease;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import yesman.epicfight.client.renderer.patched.layer.PatchedItemInHandLayer;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * The main hand Epic Fight draws shows the conjured spectral blade while one is out, and nothing
 * while the ancient lightning spear has left the hand.
 */
@Mixin(value = PatchedItemInHandLayer.class, remap = false)
public abstract class ConjuredHandItemMixin {
    @WrapOperation(method = "renderLayer", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/LivingEntity;getMainHandItem()Lnet/minecraft/world/item/ItemStack;"), remap = false)
    private ItemStack bks_weapon_arts$conjuredMainHand(LivingEntity entity, Operation<ItemStack> original) {
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(entity, LivingEntityPatch.class);
        // Checked first, so a released hand draws nothing even while a spectral blade exists.
        if (AncientWeaponRelease.handIsReleased(patch)) return ItemStack.EMPTY;
        ItemStack spectral = PiercerBlade.spectralFor(patch);
        return spectral.isEmpty() ? original.call(entity) : spectral;
    }
}
