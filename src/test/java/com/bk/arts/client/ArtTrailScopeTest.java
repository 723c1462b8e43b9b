/*
 * Checks ArtTrailScope.owns. It accepts an animation only when the registry name is in this mod's
 * namespace, and when its trail, if present, uses a particle registered under epicfight or this
 * mod. A minecraft particle, an unregistered particle, an epicfight animation and a null animation
 * are all refused.
 */
package com.bk.arts.client;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.core.Registry;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.client.animation.property.TrailInfo;

class ArtTrailScopeTest {
    /**
     * A minimal AssetAccessor that carries only a registry name. get returns null, so owns has
     * only the name to go on.
     */
    private record Named(ResourceLocation registryName) implements AssetAccessor<StaticAnimation> {
        @Override public StaticAnimation get() { return null; }
    }

    /** A trail whose particle is registered in the namespace given; null leaves it unregistered. */
    private static TrailInfo trail(String namespace) {
        SimpleParticleType particle = new SimpleParticleType(false);
        // Each call registers a fresh particle at the same path in a different namespace. A null
        // namespace skips registration, leaving the particle with no registry name.
        if (namespace != null)
            Registry.register(BuiltInRegistries.PARTICLE_TYPE, ResourceLocation.fromNamespaceAndPath(namespace, "trail_scope_test"), particle);
        // Only the particle varies between these checks; the other trail arguments are fixed.
        return new TrailInfo(particle, null, 0, 1, 4);
    }

    @Test
    void ownsOnlyModAnimationsWithEpicFightOrOwnParticles() {
        Named own = new Named(ResourceLocation.fromNamespaceAndPath("bks_weapon_arts", "clip"));
        assertTrue(ArtTrailScope.owns(own, null));
        assertTrue(ArtTrailScope.owns(own, trail("epicfight")));
        assertTrue(ArtTrailScope.owns(own, trail("bks_weapon_arts")));
        assertFalse(ArtTrailScope.owns(own, trail("minecraft")));
        assertFalse(ArtTrailScope.owns(own, trail(null)));
        assertFalse(ArtTrailScope.owns(new Named(ResourceLocation.fromNamespaceAndPath("epicfight", "clip")), null));
        assertFalse(ArtTrailScope.owns(null, null));
    }
}
