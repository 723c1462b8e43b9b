/*
 * Shared helpers for area damage around a point. targets is the common filter: a box query grown
 * by the radius, then an exact box-to-point check through distanceSqr, sorted nearest first. hit,
 * hitExcept, hitStill and pullIn all loop over its result. damage picks the source credited to the
 * owner, and groundNear snaps a point to the floor beneath it. hit takes damage before radius,
 * while hitStill takes radius before damage.
 */
package com.bk.arts.vfx.effect;

import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Area damage around a point: who is eligible, the damage source, and the ground under a point. */
public final class Bursts {
    /** How far below the probe point the ground is searched. */
    private static final double GROUND_REACH = 8.0;

    private Bursts() {}

    /**
     * The height of the first block top at most 8 blocks below the point. A point with no ground
     * under it keeps its own height, so effects over a drop stay where they were aimed.
     */
    public static double groundNear(ServerLevel level, Vec3 at) {
        // The ray runs straight down from the point and ignores fluids, so over water it finds the
        // bed if that lies within reach.
        BlockHitResult ground = level.clip(new ClipContext(at, at.subtract(0.0, GROUND_REACH, 0.0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, null));
        return ground.getType() == HitResult.Type.MISS ? at.y : ground.getLocation().y;
    }

    /** A melee-style source credited to the caster: a player attack for players, a mob attack otherwise. */
    public static DamageSource damage(LivingEntity caster) {
        return caster instanceof Player player ? caster.damageSources().playerAttack(player)
                : caster.damageSources().mobAttack(caster);
    }

    /**
     * Living entities whose box comes within the radius of the center, nearest first. The caster,
     * the dead, spectators, allies either way and players the caster may not harm are left out.
     */
    public static List<LivingEntity> targets(ServerLevel level, LivingEntity caster, Vec3 center, double radius) {
        // The negated test also rejects a NaN radius, which a plain radius <= 0 check would let
        // through.
        if (!(radius > 0.0)) return List.of();
        // Squared distances are compared so no square root is needed per candidate; radius 2 gives
        // reach 4.
        double reach = radius * radius;
        // The box query is a cube around the center, and the distance filter drops its corners
        // beyond the radius. Distance is measured to the nearest point of the target's box, so a
        // tall target counts even when its feet are out of range. The harm-player check applies
        // only when both sides are players.
        return level.getEntitiesOfClass(LivingEntity.class, new AABB(center, center).inflate(radius),
                        target -> target != caster && target.isAlive() && !target.isSpectator()
                                && !target.isAlliedTo(caster) && !caster.isAlliedTo(target)
                                && (!(caster instanceof Player p) || !(target instanceof Player q) || p.canHarmPlayer(q))
                                && distanceSqr(target.getBoundingBox(), center) <= reach)
                .stream().sorted(Comparator.comparingDouble(target -> distanceSqr(target.getBoundingBox(), center)))
                .toList();
    }

    /** Hurts every target in the radius once, with the usual knockback. */
    public static void hit(ServerLevel level, LivingEntity owner, Vec3 at, double damage, float radius) {
        hitExcept(level, owner, at, damage, radius, target -> false);
    }

    /** Like {@link #hit}, skipping the targets the filter names (for instance those a body already cut). */
    public static void hitExcept(ServerLevel level, LivingEntity owner, Vec3 at, double damage, float radius,
            Predicate<LivingEntity> except) {
        // Zero or negative damage touches nothing, not even invulnerability timers.
        if (damage <= 0.0) return;
        DamageSource source = damage(owner);
        for (LivingEntity target : targets(level, owner, at, radius)) {
            // Skipped targets keep their invulnerability timer, because the reset below comes
            // after this test.
            if (except.test(target)) continue;
            // Cleared so consecutive pulses of one effect each land.
            target.invulnerableTime = 0;
            target.hurt(source, (float) damage);
        }
    }

    /** Hurts every target in the radius once and leaves their motion as it was. */
    public static void hitStill(ServerLevel level, LivingEntity owner, Vec3 at, double radius, float damage) {
        if (damage <= 0.0F) return;
        DamageSource source = damage(owner);
        for (LivingEntity target : targets(level, owner, at, radius)) {
            target.invulnerableTime = 0;
            // Motion is restored in finally, so knockback from the hit is undone even if hurt
            // throws. hurtMarked has the restored velocity sent to clients.
            Vec3 motion = target.getDeltaMovement();
            try {
                target.hurt(source, damage);
            } finally {
                target.setDeltaMovement(motion);
                target.hurtMarked = true;
            }
        }
    }

    /**
     * Pulls every target in the radius toward the center: strength is the speed added per call,
     * reduced by knockback resistance, horizontal only.
     */
    public static void pullIn(ServerLevel level, LivingEntity owner, Vec3 center, double radius, double strength) {
        for (LivingEntity target : targets(level, owner, center, radius)) {
            Vec3 toward = new Vec3(center.x - target.getX(), 0.0, center.z - target.getZ());
            // Targets within 0.001 horizontally of the center are skipped, since normalizing a
            // near-zero vector gives no usable direction.
            if (toward.lengthSqr() < 1.0E-6) continue;
            // Resistance is clamped to 0..1. Resistance 0.6 with strength 0.5 adds 0.2 per call,
            // and full resistance adds nothing.
            double resist = 1.0 - Math.min(1.0, Math.max(0.0, target.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE)));
            target.setDeltaMovement(target.getDeltaMovement().add(toward.normalize().scale(strength * resist)));
            // Both flags are set so the server sends the changed velocity to clients.
            target.hasImpulse = true;
            target.hurtMarked = true;
        }
    }

    /** Squared distance from the point to the nearest point of the box (0 inside it). */
    static double distanceSqr(AABB box, Vec3 point) {
        // Each axis gap is zero when the point lies within the box's span on that axis. A point 3
        // past maxX but inside on y and z gives 9.
        double dx = Math.max(Math.max(box.minX - point.x, 0.0), point.x - box.maxX);
        double dy = Math.max(Math.max(box.minY - point.y, 0.0), point.y - box.maxY);
        double dz = Math.max(Math.max(box.minZ - point.z, 0.0), point.z - box.maxZ);
        return dx * dx + dy * dy + dz * dz;
    }
}
