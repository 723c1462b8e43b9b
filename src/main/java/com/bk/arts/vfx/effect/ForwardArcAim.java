/*
 * Works out where and in which direction forward arcs launch. direction clamps pitch to 60 degrees
 * when following the live blade frame and to 90 degrees otherwise, and replaces non-finite angles
 * with 0. centeredOrigin and frontOrigin place the launch point on the caster's horizontal facing
 * line. crescentDirection hands grounding to CrescentGeometry.
 */
package com.bk.arts.vfx.effect;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class ForwardArcAim {
    private ForwardArcAim() {}

    public static final float ORDINARY_PITCH_LIMIT = 90f;
    public static final float BLADE_OF_DEATH_PITCH_LIMIT = 60f;

    /** Projects the point onto the flat cast line, at least 0.8 blocks ahead, keeping the point's height. */
    public static Vec3 centeredOrigin(Vec3 point, Vec3 cast, Vec3 flat) {
        // Only the x and z parts of flat are used; a near-zero horizontal length puts the origin
        // straight at the cast x/z.
        double lengthSq = flat.x * flat.x + flat.z * flat.z;
        if (lengthSq < 1.0E-12) return new Vec3(cast.x, point.y, cast.z);
        // t is the projection of the point onto the flat line, floored so the result lies at least
        // 0.8 blocks ahead; with cast at the origin, flat (0,0,2) and point (3,5,4), the
        // projection is 8/4 = 2 against a floor of 0.4, giving (0,5,4).
        double t = Math.max(0.8 / Math.sqrt(lengthSq),
                ((point.x - cast.x) * flat.x + (point.z - cast.z) * flat.z) / lengthSq);
        return new Vec3(cast.x + flat.x * t, point.y, cast.z + flat.z * t);
    }

    public static Vec3 frontOrigin(LivingEntity caster, Vec3 point) {
        // Pitch 0 with the weapon frame's yaw keeps the line horizontal.
        Vec3 flat = Vec3.directionFromRotation(0, WeaponDirection.frame(caster).yaw());
        return centeredOrigin(point, caster.position(), flat);
    }

    public static Vec3 direction(LivingEntity caster) {
        return direction(caster, false);
    }

    public static Vec3 direction(LivingEntity caster, boolean liveBlade) {
        // Without the live blade, the entity's own yaw and pitch are used with the 90-degree
        // limit; with it, the weapon frame's yaw and pitch are used with the 60-degree limit.
        if (!liveBlade) return direction(caster.getYRot(), caster.getXRot(), false);
        WeaponDirection.Frame blade = WeaponDirection.frame(caster);
        return direction(blade.yaw(), blade.pitch(), true);
    }

    public static Vec3 direction(float yaw, float pitch, boolean liveBlade) {
        float limit = liveBlade ? BLADE_OF_DEATH_PITCH_LIMIT : ORDINARY_PITCH_LIMIT;
        float safeYaw = Float.isFinite(yaw) ? yaw : 0f;
        // With the live blade, a pitch of 75 becomes 60 and -80 becomes -60; NaN or infinite
        // values become 0.
        float safePitch = Float.isFinite(pitch)
                ? Math.max(-limit, Math.min(limit, pitch)) : 0f;
        return Vec3.directionFromRotation(safePitch, safeYaw).normalize();
    }

    /** Crescent direction from the given normal, grounded against the caster's flat forward. */
    public static Vec3 crescentDirection(LivingEntity caster, Vec3 normal,
            boolean useNormal) {
        // Forward is taken with pitch 0, so grounding works against the caster's horizontal
        // facing, and the on-ground flag is passed along.
        Vec3 forward = direction(caster.getYRot(), 0f, false);
        CrescentGeometry.V result = CrescentGeometry.groundedDirection(
                new CrescentGeometry.V(normal.x, normal.y, normal.z),
                new CrescentGeometry.V(forward.x, forward.y, forward.z),
                caster.onGround(), useNormal);
        return new Vec3(result.x(), result.y(), result.z());
    }
}
