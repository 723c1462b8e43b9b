/*
 * Declares Mixin accessors, so casting an AbstractTrailParticle to this interface reads its fields
 * directly.
 */
package com.bk.arts.mixin;

import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

import yesman.epicfight.api.client.animation.property.TrailInfo;
import yesman.epicfight.client.particle.AbstractTrailParticle;
import yesman.epicfight.world.capabilities.entitypatch.EntityPatch;

/**
 * Exposes the trail particle's edge history, its trail info and its owner to the trail mixins,
 * which cast the particle to this interface. The fields are Epic Fight's and not remapped.
 */
@Mixin(AbstractTrailParticle.class)
public interface TrailParticleAccessor {
    /**
     * Returns the particle's own list, so changes made through it change the particle's trail.
     */
    @Accessor(value = "trailEdges", remap = false)
    List<AbstractTrailParticle.TrailEdge> bks_weapon_arts$trailEdges();

    @Accessor(value = "trailInfo", remap = false)
    TrailInfo bks_weapon_arts$trailInfo();

    @Accessor(value = "owner", remap = false)
    EntityPatch<?> bks_weapon_arts$owner();
}
