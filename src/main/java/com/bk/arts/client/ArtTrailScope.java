/*
 * Filters animation trails down to this mod's. The animation's registry id must be in the
 * bks_weapon_arts namespace. When the trail names a particle, that particle must be registered
 * under the epicfight namespace or this mod's.
 */
package com.bk.arts.client;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.client.animation.property.TrailInfo;

/** Decides which animation trails belong to this mod. */
public final class ArtTrailScope {
    private ArtTrailScope() {}

    public static boolean ownsNamespace(String namespace) {
        return "bks_weapon_arts".equals(namespace);
    }

    public static boolean owns(
            AssetAccessor<? extends StaticAnimation> animation, TrailInfo info) {
        ResourceLocation id = animation == null ? null : animation.registryName();
        if (id == null || !ownsNamespace(id.getNamespace())) return false;
        // A trail without info or without a particle is accepted as soon as the animation
        // namespace matches.
        if (info == null || info.particle() == null) return true;
        ResourceLocation particle = BuiltInRegistries.PARTICLE_TYPE.getKey(info.particle());
        return particle != null
                && ("epicfight".equals(particle.getNamespace()) || ownsNamespace(particle.getNamespace()));
    }
}
