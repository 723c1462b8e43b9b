// Stand-in for Minecraft 1.21.1 (net.minecraft.client.particle.ParticleRenderType): how a group of
// particles is drawn (which sheet, opaque or translucent). The engine groups particles by it.
package net.minecraft.client.particle;

public interface ParticleRenderType {
    ParticleRenderType TERRAIN_SHEET = named("TERRAIN_SHEET");
    ParticleRenderType PARTICLE_SHEET_OPAQUE = named("PARTICLE_SHEET_OPAQUE");
    ParticleRenderType PARTICLE_SHEET_TRANSLUCENT = named("PARTICLE_SHEET_TRANSLUCENT");
    ParticleRenderType PARTICLE_SHEET_LIT = named("PARTICLE_SHEET_LIT");
    ParticleRenderType CUSTOM = named("CUSTOM");
    ParticleRenderType NO_RENDER = named("NO_RENDER");

    /** Whether particles of this type are drawn at all. */
    default boolean isRendered() { return this != NO_RENDER; }

    /** A render type known by its name. */
    static ParticleRenderType named(String name) {
        return new ParticleRenderType() {
            @Override public String toString() { return name; }
        };
    }
}
