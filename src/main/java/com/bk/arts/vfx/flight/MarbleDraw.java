/*
 * Renders a SurgeEntity's marble body as three cubes of one texture, all drawn in a pushed pose.
 * The outer push holds the heading yaw and the roll shared by all three cubes. The inner push adds
 * the 45° tilt to the second cube only. The glow then adds its own counter-turn after that inner
 * pop. Every push is matched by a pop, so nothing rotated here is left on the caller's stack.
 */
package com.bk.arts.vfx.flight;

import com.bk.arts.vfx.client.VfxDraw;
import com.bk.arts.vfx.client.VfxRenderTypes;
import com.bk.arts.vfx.entity.SurgeEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * The MARBLE body of a surge: a cut-glass marble rolling along its flight. A tinted core, a second
 * core turned 45 degrees on two axes so the pair reads as a faceted stone, and a breathing glow
 * round both, turning against the roll. Drawn full-bright, as the other surge bodies are.
 */
@OnlyIn(Dist.CLIENT)
public final class MarbleDraw {
    private static final ResourceLocation CORE =
            ResourceLocation.fromNamespaceAndPath("bks_weapon_arts", "textures/vfx/body_core.png");
    /** The glow sits this much larger than the stone. */
    private static final float GLOW_SCALE = 1.3F;

    private MarbleDraw() {}

    public static void render(SurgeEntity surge, float partialTick, PoseStack pose, MultiBufferSource buffers) {
        float size = surge.bodySize(partialTick);
        // Like the other bodies, a marble growing in or shrinking away below 0.01 is not drawn.
        if (size <= 0.01F) return;
        float t = surge.ageWith(partialTick);
        int tint = surge.tint();
        pose.pushPose();
        Vec3 motion = surge.getDeltaMovement();
        double speed = motion.length();
        // With less than 1e-4 of horizontal motion the heading yaw is skipped, so a surge moving
        // straight up or down is not turned.
        if (motion.horizontalDistance() > 1.0E-4) {
            // Local X turned onto the heading, so the roll below is about the axis across it.
            pose.mulPose(Axis.YP.rotation((float) Math.atan2(-motion.z, motion.x)));
        }
        // It rolls as far as it travels: the angle is the distance over the radius, at least a slow turn.
        float roll = t * (float) Math.max(0.05, speed / Math.max(0.05F, size * 0.5F));
        pose.mulPose(Axis.ZN.rotation(roll));
        VfxDraw.cube(pose, buffers.getBuffer(VfxRenderTypes.translucent(CORE)), size, tint, 0.9F, 0.0F, 1.0F);
        pose.pushPose();
        // Turning 45° about X and then 45° about Y sets the second cube (0.92 of the size) askew
        // to the first, so its corners cross the first cube's faces.
        pose.mulPose(Axis.XP.rotationDegrees(45.0F));
        pose.mulPose(Axis.YP.rotationDegrees(45.0F));
        VfxDraw.cube(pose, buffers.getBuffer(VfxRenderTypes.translucent(CORE)), size * 0.92F, tint, 0.6F, 0.0F, 1.0F);
        pose.popPose();
        // Applied on top of the ZN roll, this leaves the glow a net turn of 0.6 × roll in the
        // opposite direction.
        pose.mulPose(Axis.ZP.rotation(roll * 1.6F));
        // Glow alpha breathes between 0.2 and 0.5, with a period of 2π / 0.4, about 15.7 ticks.
        float glow = 0.35F + 0.15F * (float) Math.sin(t * 0.4F);
        VfxDraw.cube(pose, buffers.getBuffer(VfxRenderTypes.additive(CORE)), size * GLOW_SCALE, tint, glow, 0.0F, 1.0F);
        pose.popPose();
    }
}
