// Stand-in for Minecraft 1.21.1 (net.minecraft.client.particle.ParticleRenderType): how a group of
// particles is drawn (which sheet, opaque or translucent). The engine groups particles by it.
package net.minecraft.client.particle;

public interface ParticleRenderType {
    ParticleRenderType PARTICLE_SHEET_TRANSLUCENT = named("PARTICLE_SHEET_TRANSLUCENT");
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
