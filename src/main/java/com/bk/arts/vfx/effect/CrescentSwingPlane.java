/*
 * Turns the weapon path of a named animation into an angle in degrees, within [0, 180), for
 * drawing a crescent swing: at samples the blade around a given time, and resolve projects the
 * swing plane across a forward view vector. Every undefined case returns the caller's previous
 * orientation.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.art.RosterAnimations;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.api.animation.types.StaticAnimation;

public final class CrescentSwingPlane {
    private CrescentSwingPlane() {
    }

    public static float at(LivingEntity owner, String animation, float atSeconds,
            Vec3 forward, float previousOrientation) {
        try {
            StaticAnimation clip = RosterAnimations.byName(animation).get();
            // Neighbour times are clamped to the clip, so at time 0 the earlier sample stays at 0.
            float delta = 1.0F / 60.0F;
            float before = Math.max(0.0F, atSeconds - delta);
            float after = Math.min(clip.getTotalTime(), atSeconds + delta);
            if (after <= before) return previousOrientation;
            WeaponPathSample.Segment current = WeaponPathSample.sample(owner, clip, atSeconds);
            WeaponPathSample.Segment previous = WeaponPathSample.sample(owner, clip, before);
            WeaponPathSample.Segment next = WeaponPathSample.sample(owner, clip, after);
            Vec3 bladeAxis = current.tip().subtract(current.grip());
            // Central difference of the tip position, in units per second.
            Vec3 tangentialMotion = next.tip().subtract(previous.tip())
                    .scale(1.0F / (after - before));
            return resolve(bladeAxis, tangentialMotion, forward, previousOrientation);
        } catch (RuntimeException unavailable) {
            return previousOrientation;
        }
    }

    public static float resolve(Vec3 bladeAxis, Vec3 tangentialMotion, Vec3 forward,
            float previousOrientation) {
        if (bladeAxis.lengthSqr() < 1.0e-10 || forward.lengthSqr() < 1.0e-10) return previousOrientation;
        Vec3 direction = forward.normalize();
        Vec3 interpolatedSwingPlane = bladeAxis.normalize().cross(tangentialMotion);
        Vec3 renderedPlane = interpolatedSwingPlane.subtract(direction.scale(interpolatedSwingPlane.dot(direction)));
        if (!Double.isFinite(renderedPlane.lengthSqr()) || renderedPlane.lengthSqr() < 0.0064) {
            return previousOrientation;
        }
        Vec3 renderedMajor = renderedPlane.cross(direction).normalize();
        // Near-vertical views use the Z axis so the cross product below cannot collapse.
        Vec3 worldUp = Math.abs(direction.y) > 0.95 ? new Vec3(0.0, 0.0, 1.0) : new Vec3(0.0, 1.0, 0.0);
        Vec3 zeroAxis = direction.cross(worldUp).normalize();
        Vec3 zeroMajor = zeroAxis.cross(direction);
        double angle = Math.atan2(-renderedMajor.dot(zeroMajor), renderedMajor.dot(zeroAxis));
        // Adding 270 keeps the sum positive before folding. When facing +Z, a major axis along -X
        // gives 0 degrees, so the result is 90, and one along +Y gives -90, so the result is 0.
        return (float) ((Math.toDegrees(angle) + 270.0) % 180.0);
    }
}
