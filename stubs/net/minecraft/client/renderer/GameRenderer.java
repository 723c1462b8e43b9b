// Stand-in for Minecraft 1.21.1 (net.minecraft.client.renderer.GameRenderer): draws a frame: the level's
// entities through their renderers and the particles, seen from the main camera, then the HUD. What was
// drawn stays readable: lastBuffers (vertices per render type), the entity dispatcher's `rendered`,
// the particle engine's lastFrame, lastGui (2D draws).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class GameRenderer {
    public final ItemInHandRenderer itemInHandRenderer = new ItemInHandRenderer();
    /** The buffers of the last frame's level rendering. */
    public MultiBufferSource.BufferSource lastBuffers = new MultiBufferSource.BufferSource();
    /** The HUD draws of the last frame (null before the first). */
    public GuiGraphics lastGui;

    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    private boolean rendering;

    public GameRenderer(Minecraft minecraft) { this.minecraft = minecraft; }

    /** The main camera; between frames it stands at the eyes of the camera entity (the player). */
    public Camera getMainCamera() {
        Entity viewer = minecraft.getCameraEntity();
        // Between frames this moves the camera to the viewer at partial tick 1; Minecraft's getter
        // returns the camera as the last frame left it.
        if (!rendering && viewer != null) mainCamera.setup(viewer, 1.0F);
        return mainCamera;
    }

    /** One frame at the tracker's partial tick. */
    public void render(DeltaTracker deltaTracker) {
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(true);
        Entity viewer = minecraft.getCameraEntity();
        rendering = true;
        try {
            if (viewer != null && minecraft.level != null) {
                mainCamera.setup(viewer, partialTick);
                renderLevel(partialTick);
            }
            GuiGraphics graphics = new GuiGraphics(minecraft);
            if (minecraft.level != null && minecraft.player != null) minecraft.gui.render(graphics, deltaTracker);
            lastGui = graphics;
        } finally {
            rendering = false;
        }
    }

    /**
     * Draws only entities and particles, with no blocks or sky; the camera entity is skipped even
     * in third person, where Minecraft would draw it.
     */
    private void renderLevel(float partialTick) {
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        EntityRenderDispatcher dispatcher = minecraft.getEntityRenderDispatcher();
        dispatcher.clearRecord();
        itemInHandRenderer.clearRecord();
        dispatcher.prepare(mainCamera);
        Vec3 cam = mainCamera.getPosition();
        for (Entity entity : minecraft.level.getAllEntities()) {
            // First person: the camera entity itself is not drawn.
            if (entity == mainCamera.getEntity() || entity.isRemoved()) continue;
            @SuppressWarnings("unchecked")
            EntityRenderer<Entity> renderer = (EntityRenderer<Entity>) dispatcher.getRenderer(entity);
            if (renderer == null || !renderer.shouldRender(entity, cam.x, cam.y, cam.z)) continue;
            Vec3 at = entity.getPosition(partialTick).add(renderer.getRenderOffset(entity, partialTick));
            dispatcher.render(entity, at.x - cam.x, at.y - cam.y, at.z - cam.z, entity.getViewYRot(partialTick), partialTick,
                    new PoseStack(), buffers, renderer.getPackedLightCoords(entity, partialTick));
        }
        minecraft.particleEngine.render(mainCamera, partialTick);
        buffers.endBatch();
        lastBuffers = buffers;
    }
}
