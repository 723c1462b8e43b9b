/*
 * Gives the trail particle's protected animation field a generated getter, so code outside the
 * particle class, such as the trail color wrapper, can read which animation spawned the trail.
 */
package com.bk.arts.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.client.particle.AnimationTrailParticle;

@Mixin(AnimationTrailParticle.class)
public interface ArtAnimationTrailAccessor {
    @Accessor(value = "animation", remap = false)
    AssetAccessor<? extends StaticAnimation> bks_weapon_arts$animation();
}
