package com.bk.arts.vfx.client;

import com.bk.arts.vfx.effect.ThrownWeaponFrame;
import com.bk.arts.vfx.entity.SurgeEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import yesman.epicfight.api.utils.math.MathUtils;
import yesman.epicfight.client.events.engine.RenderEngine;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * A surge carrying a weapon is drawn as the weapon, through EpicFight's held-item path: the owner's
 * corrected grip applied to the captured frame, then the vanilla ItemInHandRenderer.
 *
 * <p>The correction matrix is computed once per frame object and reused on later draws.
 */
public final class ThrownWeaponRenderer {
    private ThrownWeaponRenderer() {}

    /** Draws the carried weapon on the surge; true when this path owns the draw (incl. the degraded case). */
    public static boolean render(SurgeEntity surge, PoseStack pose, MultiBufferSource buffers, int light) {
        ItemStack item = surge.thrownWeapon();
        // With no weapon, false lets the caller draw the block body.
        if (item.isEmpty()) return false;

        /* No frame yet: draw nothing rather than fall through to the block body. */
        ThrownWeaponFrame frame = surge.thrownWeaponFrame();
        if (frame == null) return true;

        // If the owner is unloaded, not living, or has no patch, nothing is drawn. The surge still
        // returns true, so no block appears in the weapon's place.
        if (!(surge.level().getEntity(frame.owner) instanceof LivingEntity owner)) return true;
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(owner, LivingEntityPatch.class);
        if (patch == null) return true;

        // The correction is cached on the frame on the first draw. Later changes to the owner or
        // their patch never update it for this frame.
        if (frame.itemCorrection == null) {
            frame.itemCorrection = RenderEngine.getInstance().getItemRenderer(item)
                .getCorrectionMatrix(patch, InteractionHand.MAIN_HAND, frame.matrices);
        }

        pose.pushPose();
        // The correction is computed for MAIN_HAND, which is why the item is drawn in the
        // third-person right-hand context.
        MathUtils.mulStack(pose, frame.itemCorrection);
        Minecraft.getInstance().gameRenderer.itemInHandRenderer.renderItem(owner, item,
            ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, false, pose, buffers, light);
        pose.popPose();
        return true;
    }
}
