/*
 * Finds cast origins for the elemental arts: ground drops the caster's feet onto the surface found
 * by Bursts.groundNear, keeping x and z.
 */
package com.bk.arts.vfx.effect;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Cast origins of the elemental arts. */
public final class ArtOrigin {
    private ArtOrigin() {}

    /**
     * The ground under the caster's feet: ground-travelling casts start here, so a caster in the
     * air still sends them along the floor. Probed from half a block above the feet.
     */
    public static Vec3 ground(LivingEntity caster) {
        Vec3 feet = caster.position();
        // On a client level no ground probe runs and the feet position comes back unchanged.
        return caster.level() instanceof ServerLevel level
                ? new Vec3(feet.x, Bursts.groundNear(level, feet.add(0.0, 0.5, 0.0)), feet.z) : feet;
    }
}
