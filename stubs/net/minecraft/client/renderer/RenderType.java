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

    public static RenderType solid() { return of("solid", null, false, false, true); }
    public static RenderType cutout() { return of("cutout", null, false, false, true); }
    public static RenderType translucent() { return of("translucent", null, true, false, true); }
    public static RenderType lines() { return of("lines", null, false, false, false); }
    public static RenderType lightning() { return of("lightning", null, true, true, true); }
    public static RenderType entitySolid(ResourceLocation texture) { return of("entity_solid", texture, false, false, true); }
    public static RenderType entityCutout(ResourceLocation texture) { return of("entity_cutout", texture, false, false, true); }
    public static RenderType entityCutoutNoCull(ResourceLocation texture) { return of("entity_cutout_no_cull", texture, false, false, false); }
    public static RenderType entityTranslucent(ResourceLocation texture) { return of("entity_translucent", texture, true, false, false); }
    public static RenderType entityTranslucentCull(ResourceLocation texture) { return of("entity_translucent_cull", texture, true, false, true); }
    public static RenderType entityTranslucentEmissive(ResourceLocation texture) { return of("entity_translucent_emissive", texture, true, false, false); }
    public static RenderType itemEntityTranslucentCull(ResourceLocation texture) { return of("item_entity_translucent_cull", texture, true, false, true); }
    /** Additive, full-bright: what glowing eyes and energy use. */
    public static RenderType eyes(ResourceLocation texture) { return of("eyes", texture, true, true, false); }
    public static RenderType energySwirl(ResourceLocation texture, float u, float v) { return of("energy_swirl", texture, true, true, false); }
    public static RenderType beaconBeam(ResourceLocation texture, boolean translucent) {
        return of(translucent ? "beacon_beam_translucent" : "beacon_beam", texture, translucent, false, true);
    }
    /** A render type of the mod's own, known by name. */
    public static RenderType create(String name, ResourceLocation texture, boolean translucent, boolean additive, boolean cull) {
        return of(name, texture, translucent, additive, cull);
    }

    public String name() { return name; }
    public ResourceLocation texture() { return texture; }
    public boolean isTranslucent() { return translucent; }
    public boolean isAdditive() { return additive; }
    public boolean isCulled() { return cull; }

    @Override public boolean equals(Object o) {
        return o instanceof RenderType r && r.name.equals(name) && Objects.equals(r.texture, texture);
    }
    @Override public int hashCode() { return Objects.hash(name, texture); }
    @Override public String toString() { return texture == null ? name : name + "[" + texture + "]"; }
}
