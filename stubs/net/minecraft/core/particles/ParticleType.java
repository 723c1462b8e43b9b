// Stand-in for Minecraft 1.21.1 (net.minecraft.core.particles.ParticleType): a registered particle kind.
package net.minecraft.core.particles;

public abstract class ParticleType<T extends ParticleOptions> {
    private final boolean overrideLimiter;

    protected ParticleType(boolean overrideLimiter) { this.overrideLimiter = overrideLimiter; }
}
