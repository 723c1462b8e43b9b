/*
 * Hooks the effect visuals into client setup. registerRenderers binds the surge and spike entity
 * types to their renderers. registerParticles first lets FlightClient register its families, then
 * gives each VfxParticles type a sprite set that is handed to Flight by name. SpikeRenderer
 * rebuilds each spike every frame from the entity's size, emergence, burial and rotation values,
 * drawing one or more scaled VfxDraw cubes with the block's own texture through a cached
 * translucent render type.
 */
package com.bk.arts.vfx.client;

import com.bk.arts.vfx.entity.SpikeEntity;
import com.bk.arts.vfx.flight.Flight;
import com.bk.arts.vfx.flight.FlightClient;
import com.bk.arts.vfx.registry.VfxParticles;
import com.bk.arts.vfx.registry.WAEntities;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

/**
 * Client registration of the effect visuals: the renderers of the surge and spike entities, and
 * the particle providers (the flight families through FlightClient, then VfxParticles' types, whose
 * sprite sets Flight draws from by name).
 */
@OnlyIn(Dist.CLIENT)
public final class VfxClient {
    private VfxClient() {}

    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(WAEntities.SURGE.get(), SurgeRenderer::new);
        event.registerEntityRenderer(WAEntities.SPIKE.get(), SpikeRenderer::new);
    }

    public static void registerParticles(RegisterParticleProvidersEvent event) {
        FlightClient.registerParticles(event);
        // As for the flight families: the set is remembered for Flight, which spawns these itself,
        // so the provider makes nothing.
        VfxParticles.TYPES.forEach((name, type) -> event.registerSpriteSet(type.get(), sprites -> {
            Flight.sprites(name, sprites);
            return (options, level, x, y, z, dx, dy, dz) -> null;
        }));
    }

    /** A spike drawn as a column of its block's texture; a needle tapers in three steps. */
    private static final class SpikeRenderer extends EntityRenderer<SpikeEntity> {
        /** Height in blocks per unit of size, and width per unit of size of a spike and a needle. */
        private static final float HEIGHT = 2.0F;
        private static final float WIDTH = 0.55F;
        private static final float NEEDLE_WIDTH = 0.3F;
        private static final int NEEDLE_STEPS = 3;

        SpikeRenderer(EntityRendererProvider.Context context) {
            super(context);
            // A zero shadow radius means the spike casts no entity shadow.
            shadowRadius = 0.0F;
        }

        @Override
        public ResourceLocation getTextureLocation(SpikeEntity spike) {
            ResourceLocation block = spike.blockId();
            // A block id of minecraft:stone resolves to minecraft:textures/block/stone.png, so the
            // spike is drawn with whatever texture file sits at that path.
            return ResourceLocation.fromNamespaceAndPath(block.getNamespace(), "textures/block/" + block.getPath() + ".png");
        }

        @Override
        public void render(SpikeEntity spike, float entityYaw, float partialTick, PoseStack pose,
                           MultiBufferSource buffers, int packedLight) {
            float out = spike.emergence(partialTick);
            // Below this emergence the spike is treated as fully hidden, and nothing is drawn or
            // pushed onto the pose.
            if (out <= 0.001F) return;
            float height = spike.size() * HEIGHT;
            boolean needle = spike.needle();
            float width = spike.size() * (needle ? NEEDLE_WIDTH : WIDTH);
            float buried = spike.buried();
            pose.pushPose();
            // Face the yaw, lean toward that facing, then to the side, then turn about the spike's own axis.
            pose.mulPose(Axis.YP.rotationDegrees(-spike.yaw()));
            pose.mulPose(Axis.XP.rotationDegrees(spike.tilt()));
            pose.mulPose(Axis.ZP.rotationDegrees(spike.curve()));
            pose.mulPose(Axis.YP.rotationDegrees(spike.spin()));
            // Fully out, the buried share stays below the surface; on the way up or down the rest
            // is hidden under it too.
            float base = -height * buried - (1.0F - out) * height * (1.0F - buried);
            // With height 2, buried 0.25 and emergence 0.5, base is -0.5 - 0.5*2*0.75 = -1.25, so
            // the column starts 1.25 below the origin and its top reaches 0.75 above.
            VertexConsumer buffer = buffers.getBuffer(VfxRenderTypes.translucent(getTextureLocation(spike)));
            int steps = needle ? NEEDLE_STEPS : 1;
            float step = height / steps;
            for (int i = 0; i < steps; i++) {
                // For a needle the three segments get 1, 2/3 and 1/3 of the width from the base
                // up, while a plain spike is one segment of full width.
                float w = width * (1.0F - i / (float) steps);
                pose.pushPose();
                // Each segment is centred in the middle of its own slot, because the unit cube is
                // drawn centred on the pose.
                pose.translate(0.0F, base + step * (i + 0.5F), 0.0F);
                pose.scale(w, step, w);
                // The unit cube scaled by (w, step, w) fills the slot, white and opaque, with the
                // whole texture width on every face.
                VfxDraw.cube(pose, buffer, 1.0F, 0xFFFFFF, 1.0F, 0.0F, 1.0F);
                pose.popPose();
            }
            pose.popPose();
        }
    }
}
