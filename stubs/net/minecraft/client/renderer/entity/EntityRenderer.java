// Stand-in for Minecraft 1.21.1 (net.minecraft.client.renderer.entity.EntityRenderer): draws one kind of
// entity into the frame's buffers; the base draws nothing of its own.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public abstract class EntityRenderer<T extends Entity> {
    protected float shadowRadius;

    protected EntityRenderer(EntityRendererProvider.Context context) {}

    public abstract ResourceLocation getTextureLocation(T entity);

    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {}

    /** Whether the entity is drawn from this camera position (within 64 blocks times its view scale). */
    public boolean shouldRender(T entity, double camX, double camY, double camZ) {
        // A fixed 64-block radius, with no frustum or size test, where the real renderer asks the
        // entity, which scales by its size and view scale, and then culls against the camera
        // frustum.
        return entity.distanceToSqr(camX, camY, camZ) < 64.0 * 64.0;
    }

    /** Where the entity is drawn relative to its position (nothing moves it here). */
    public Vec3 getRenderOffset(T entity, float partialTick) { return Vec3.ZERO; }

    /** Light at the entity: full sky above the ground, none below; no block light in the host's world. */
    public final int getPackedLightCoords(T entity, float partialTick) {
        int sky = entity.getY() >= entity.level().groundHeight(entity.getX(), entity.getZ()) ? 15 : 0;
        return LightTexture.pack(0, sky);
    }
}
