// Stand-in for Minecraft 1.21.1 (net.minecraft.client.particle.ParticleProvider): makes the particle for
// a particle type's options at a place with a speed (or null for none).
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;

@FunctionalInterface
public interface ParticleProvider<T extends ParticleOptions> {
    Particle createParticle(T options, ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed);
}
