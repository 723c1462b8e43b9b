/*
 * Low-level drawing helpers shared by the effect renderers. cube emits the 24 vertices of a
 * tinted, full-bright cube from the FACES table. frameWindow picks the texture columns of one
 * frame in a strip. surfaceUnder traces straight down from a point to find the ground on the
 * client.
 */
package com.bk.arts.vfx.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Immediate drawing for the effect bodies: full-bright tinted cubes, frame windows of horizontal
 * texture strips, and the ground under a point.
 */
@OnlyIn(Dist.CLIENT)
public final class VfxDraw {
    /** How far below a point the ground is looked for, as on the server (Bursts). */
    private static final double GROUND_REACH = 8.0;
    /**
     * The eight corners are numbered by bits (x 1, y 2, z 4; set = positive side). Each face lists
     * its corners counter-clockwise seen from outside, followed by its outward normal.
     */
    private static final int[][] FACES = {
        {0, 4, 6, 2, -1, 0, 0}, {1, 3, 7, 5, 1, 0, 0},
        {0, 1, 5, 4, 0, -1, 0}, {2, 6, 7, 3, 0, 1, 0},
        {0, 2, 3, 1, 0, 0, -1}, {4, 5, 7, 6, 0, 0, 1}};

    private VfxDraw() {}

    /**
     * A cube of the given edge centred on the pose, every face showing the texture columns u0..u1
     * over its full height, tinted (0xRRGGBB) at the alpha, full-bright.
     */
    public static void cube(PoseStack pose, VertexConsumer buffer, float size, int tint, float alpha, float u0, float u1) {
        float h = size * 0.5F;
        int r = tint >> 16 & 0xFF, g = tint >> 8 & 0xFF, b = tint & 0xFF;
        // Alpha is clamped to 0..1 before scaling, so 0.5 becomes round(127.5) = 128 and any value
        // above 1 stays 255.
        int a = Math.round(Math.max(0.0F, Math.min(1.0F, alpha)) * 255.0F);
        float[] us = {u0, u1, u1, u0};
        // Combined with each face's corner order, the first two corners take v = 1 and the last
        // two take v = 0, so on the side faces the texture's bottom row sits at the lower edge.
        float[] vs = {1.0F, 1.0F, 0.0F, 0.0F};
        PoseStack.Pose last = pose.last();
        for (int[] face : FACES) {
            for (int i = 0; i < 4; i++) {
                int corner = face[i];
                // Each corner index picks its coordinates from its bits, so corner 6 (bits 2 and
                // 4) lands at (-h, h, h).
                buffer.addVertex(last, (corner & 1) != 0 ? h : -h, (corner & 2) != 0 ? h : -h, (corner & 4) != 0 ? h : -h)
                    .setColor(r, g, b, a)
                    .setUv(us[i], vs[i])
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(LightTexture.FULL_BRIGHT)
                    .setNormal(last, face[4], face[5], face[6]);
            }
        }
    }

    /**
     * The [u0, u1] columns of the frame a phase (wrapped into 0..1) falls in, for a strip of the
     * given number of frames side by side.
     */
    public static float[] frameWindow(float phase, int frames) {
        // Wrapping keeps negative phases in range: phase 1.3 and phase -0.7 both become 0.3, which
        // with 4 frames is index 1 and columns [0.25, 0.5].
        float wrapped = phase - (float) Math.floor(phase);
        // The cap stops a wrapped value that rounds up to frames from choosing a column past the
        // end of the strip.
        int index = Math.min(frames - 1, (int) (wrapped * frames));
        return new float[] {index / (float) frames, (index + 1) / (float) frames};
    }

    /** The top of the first solid surface at or below the point (within 8 blocks), or null. */
    public static Float surfaceUnder(ClientLevel level, double x, double y, double z) {
        if (level == null) return null;
        Vec3 from = new Vec3(x, y, z);
        BlockHitResult hit = level.clip(new ClipContext(from, from.subtract(0.0, GROUND_REACH, 0.0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, null));
        return hit.getType() == HitResult.Type.MISS ? null : (float) hit.getLocation().y;
    }
}
