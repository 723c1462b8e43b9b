/*
 * Caches one RenderType per texture for each of two blend modes, so renderers that ask every frame
 * get the same instance instead of building a new one.
 */
package com.bk.arts.vfx.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * The render types of the effect bodies, one per texture and kept: translucent (alpha-blended,
 * emissive, unculled, for dark bodies) and additive (glowing, for the bright ones).
 */
@OnlyIn(Dist.CLIENT)
public final class VfxRenderTypes {
    /**
     * Concurrent maps let computeIfAbsent run without outside locking.
     */
    private static final Map<ResourceLocation, RenderType> TRANSLUCENT = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, RenderType> ADDITIVE = new ConcurrentHashMap<>();

    private VfxRenderTypes() {}

    public static RenderType translucent(ResourceLocation texture) {
        return TRANSLUCENT.computeIfAbsent(texture, RenderType::entityTranslucentEmissive);
    }

    public static RenderType additive(ResourceLocation texture) {
        // The additive set is built with RenderType.eyes, the vanilla type used for glowing eye
        // layers.
        return ADDITIVE.computeIfAbsent(texture, RenderType::eyes);
    }
}
