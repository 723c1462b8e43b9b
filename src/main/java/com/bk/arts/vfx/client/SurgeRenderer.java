package com.bk.arts.vfx.client;

import com.bk.arts.vfx.entity.SurgeBody;
import com.bk.arts.vfx.entity.SurgeEntity;
import com.bk.arts.vfx.flight.MarbleDraw;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/**
 * A surge drawn as a tumbling cube built from the {@code body_*} textures. The body decides the look:
 * a solid core, a core wrapped in a flame shell, or a core wrapped in the implode shell; the entity's
 * tint colours every pass. Thrown weapons and marble bodies are drawn by their own renderers.
 */
public class SurgeRenderer extends EntityRenderer<SurgeEntity> {

    private static ResourceLocation tex(String n) {
        return ResourceLocation.fromNamespaceAndPath("bks_weapon_arts", "textures/vfx/" + n + ".png");
    }

    private static final ResourceLocation CORE = tex("body_core");
    private static final ResourceLocation FLAME = tex("body_flame");
    private static final ResourceLocation IMPLODE = tex("body_implode");

    /** Frames in each shell texture strip. */
    private static final int SHELL_FRAMES = 8;
    /** The flame shell sits this much larger than the block, wrapping it in fire. */
    private static final float SHELL_SCALE = 1.32F;

    public SurgeRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        // Surges cast no ground shadow.
        shadowRadius = 0.0F;
    }

    @Override
    public ResourceLocation getTextureLocation(SurgeEntity e) {
        // Unused — every pass picks its own texture — but the framework requires one.
        return CORE;
    }

    @Override
    public void render(SurgeEntity surge, float entityYaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int packedLight) {
        /* A surge carrying a weapon is drawn as that weapon instead of a block. */
        if (ThrownWeaponRenderer.render(surge, pose, buffers, packedLight)) return;

        SurgeBody body = surge.body();
        if (body == SurgeBody.NONE) return;
        if (body == SurgeBody.MARBLE) {
            MarbleDraw.render(surge, partialTick, pose, buffers);
            return;
        }
        float size = surge.bodySize(partialTick);
        // Sizes at or below 0.01 are skipped, so a body that is growing in or shrinking away
        // vanishes instead of drawing a speck.
        if (size <= 0.01F) return;
        float t = surge.ageWith(partialTick);
        int tint = surge.tint();

        // Every path below reaches the popPose at the end. The early returns above all happen
        // before this push.
        pose.pushPose();

        /* Point the long axis along the flight, then tumble so the block never looks like a plank. */
        Vec3 motion = surge.getDeltaMovement();
        // Below a speed of about 0.001 per tick the heading from atan2 is meaningless, so a
        // near-still surge keeps only the tumble.
        if (motion.lengthSqr() > 1.0E-6) {
            double horiz = Math.sqrt(motion.x * motion.x + motion.z * motion.z);
            pose.mulPose(Axis.YP.rotationDegrees((float) (Math.atan2(motion.z, motion.x) * 180.0 / Math.PI)));
            // Pitch comes from the vertical speed against the horizontal speed, after the yaw has
            // turned the X axis onto the flight direction.
            pose.mulPose(Axis.ZP.rotationDegrees((float) (Math.atan2(motion.y, horiz) * 180.0 / Math.PI)));
        }
        // The two axes spin at unequal rates, so the tumble does not repeat quickly. At t = 20
        // they stand at 260° and 180°.
        pose.mulPose(Axis.XP.rotationDegrees(t * 13.0F));
        pose.mulPose(Axis.YP.rotationDegrees(t * 9.0F));

        /* The body itself — translucent for dark bodies, additive otherwise. */
        boolean dark = body.isDark();
        VfxDraw.cube(pose, buffers.getBuffer(dark ? VfxRenderTypes.translucent(CORE) : VfxRenderTypes.additive(CORE)),
                size, tint, dark ? 0.95F : 1.0F, 0.0F, 1.0F);

        /* The shell — flame around the block, or the implode strip while COLLAPSING. */
        if (body != SurgeBody.SOLID) {
            ResourceLocation shell = body == SurgeBody.COLLAPSING ? IMPLODE : FLAME;
            // The strip loops every 6.25 ticks. For example, t = 10 gives phase 1.6 % 1 = 0.6,
            // which falls in the fifth of 8 frames.
            float[] uv = VfxDraw.frameWindow(t * 0.16F % 1.0F, SHELL_FRAMES);
            /* Counter-rotate so the flame licks independently of the core it wraps. */
            pose.mulPose(Axis.ZP.rotationDegrees(-t * 17.0F));
            // The shell is drawn after the counter-rotation and outside the core's size, so it
            // never coincides with the core faces.
            VfxDraw.cube(pose, buffers.getBuffer(VfxRenderTypes.additive(shell)), size * SHELL_SCALE, tint,
                    1.0F, uv[0], uv[1]);
        }

        pose.popPose();
    }
}
