// Stand-in for Minecraft 1.21.1 (net.minecraft.client.renderer.entity.EntityRenderDispatcher): the renderer
// of each entity type (from EntityRenderersEvent.RegisterRenderers), and the entities it drew, recorded.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntityRenderDispatcher {
    /** One entity drawn: the entity, its renderer, and where it was drawn relative to the camera. */
    public record Rendered(Entity entity, EntityRenderer<?> renderer, double x, double y, double z, float partialTick) {}

    /** The entities drawn since the last clearRecord(), in order. */
    public final List<Rendered> rendered = new ArrayList<>();

    private final Map<EntityType<?>, EntityRendererProvider<?>> providers = new LinkedHashMap<>();
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new IdentityHashMap<>();
    private Camera camera;

    public <T extends Entity> void register(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        providers.put(type, provider);
    }

    /** Makes every registered type's renderer (as a resource reload does). */
    public void createRenderers(EntityRendererProvider.Context context) {
        renderers.clear();
        for (Map.Entry<EntityType<?>, EntityRendererProvider<?>> entry : providers.entrySet()) {
            renderers.put(entry.getKey(), entry.getValue().create(context));
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        return (EntityRenderer<? super T>) renderers.get(entity.getType());
    }

    public void prepare(Camera camera) { this.camera = camera; }

    /** Draws the entity at (x, y, z) relative to the camera with its type's renderer; false when it has none. */
    public <E extends Entity> boolean render(E entity, double x, double y, double z, float rotationYaw, float partialTick,
                                             PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        EntityRenderer<? super E> renderer = getRenderer(entity);
        if (renderer == null) return false;
        poseStack.pushPose();
        // Only a plain translate to (x, y, z) happens here, whereas the real dispatcher also adds
        // the renderer's getRenderOffset and draws the shadow and fire around the renderer's own
        // call.
        poseStack.translate(x, y, z);
        renderer.render(entity, rotationYaw, partialTick, poseStack, buffers, packedLight);
        poseStack.popPose();
        rendered.add(new Rendered(entity, renderer, x, y, z, partialTick));
        return true;
    }

    public void clearRecord() { rendered.clear(); }
}
