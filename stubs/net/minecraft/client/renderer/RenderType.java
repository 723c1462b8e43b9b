// Stand-in for Minecraft 1.21.1 (net.minecraft.client.renderer.RenderType): how a batch of vertices is
// drawn: its name, texture (if any), blending and culling. Equal settings give the same render type.
package net.minecraft.client.renderer;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public class RenderType {
    private static final Map<String, RenderType> CACHE = new ConcurrentHashMap<>();

    private final String name;
    private final ResourceLocation texture;
    private final boolean translucent;
    private final boolean additive;
    private final boolean cull;

    protected RenderType(String name, ResourceLocation texture, boolean translucent, boolean additive, boolean cull) {
        this.name = name;
        this.texture = texture;
        this.translucent = translucent;
        this.additive = additive;
        this.cull = cull;
    }

    private static RenderType of(String name, ResourceLocation texture, boolean translucent, boolean additive, boolean cull) {
        return CACHE.computeIfAbsent(name + "[" + texture + "]", key -> new RenderType(name, texture, translucent, additive, cull));
    }

    public static RenderType entityTranslucentEmissive(ResourceLocation texture) { return of("entity_translucent_emissive", texture, true, false, false); }
    /** Additive, full-bright: what glowing eyes and energy use. */
    public static RenderType eyes(ResourceLocation texture) { return of("eyes", texture, true, true, false); }

    /**
     * Equality here uses name and texture alone and ignores the flags; Minecraft's render types
     * keep identity equality.
     */
    @Override public boolean equals(Object o) {
        return o instanceof RenderType r && r.name.equals(name) && Objects.equals(r.texture, texture);
    }
    @Override public int hashCode() { return Objects.hash(name, texture); }
    @Override public String toString() { return texture == null ? name : name + "[" + texture + "]"; }
}
