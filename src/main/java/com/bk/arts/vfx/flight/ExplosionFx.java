/*
 * Runs server-side explosions. Each call first sends the explosion visual through FlightPacket,
 * then, for positive damage, hurts the living targets that Bursts.targets finds around the centre.
 * Without a callback the damage is handed entirely to Bursts.hitStill; with one, each target is
 * hurt here and its prior velocity restored. The shorter burst overloads fill in a null callback
 * and an effect scale of 1, while burstRadius and visualSpec rescale a spec drawn for a one-block
 * explosion so its ring spans a given diameter.
 */
package com.bk.arts.vfx.flight;

import com.bk.arts.vfx.effect.Bursts;
import com.bk.arts.vfx.effect.ExplosionSize;

import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Explosion visuals and area damage that leaves the targets' motion unchanged. */
public final class ExplosionFx {
    private ExplosionFx() {}

    /**
     * Passes a null callback, which sends all damage through Bursts.hitStill.
     */
    public static void burst(ServerLevel level, LivingEntity caster, FlightSpec spec,
                             Vec3 center, Vec3 direction, ExplosionSize size,
                             float damage) {
        burst(level, caster, spec, center, direction, size, damage, null);
    }

    public static void burst(ServerLevel level, LivingEntity caster, FlightSpec spec,
                             Vec3 center, Vec3 direction, ExplosionSize size,
                             float damage, Consumer<LivingEntity> damaged) {
        burst(level, caster, spec, center, direction, size, damage, damaged, 1F);
    }

    /**
     * Sends the explosion visual and damages everything within
     * {@link ExplosionSize#radius()}.
     */
    public static void burst(ServerLevel level, LivingEntity caster, FlightSpec spec,
                             Vec3 center, Vec3 direction, ExplosionSize size,
                             float damage, Consumer<LivingEntity> damaged,
                             float effectScale) {
        // All arguments are checked before anything is sent, so a null throws and no visual
        // appears.
        Objects.requireNonNull(level, "level");
        Objects.requireNonNull(caster, "caster");
        Objects.requireNonNull(center, "at");
        Objects.requireNonNull(direction, "direction");
        Objects.requireNonNull(size, "size");
        requireSupported(spec);
        // The visual goes out even when damage is zero or negative.
        FlightPacket.explosion(level, spec, center, direction, size, effectScale);
        if (damage <= 0F) return;
        if (damaged == null) {
            Bursts.hitStill(level, caster, center, size.radius(), damage);
            return;
        }
        DamageSource source = Bursts.damage(caster);
        for (LivingEntity target : Bursts.targets(level, caster, center, size.radius())) {
            // Clearing the invulnerability window lets a target that was hit moments ago still
            // take this damage.
            target.invulnerableTime = 0;
            // The velocity is restored in finally, so even if hurt or the callback throws, the hit
            // leaves motion as it was; hurtMarked makes the server resend that velocity to
            // clients.
            Vec3 motion = target.getDeltaMovement();
            try {
                // The callback runs only for targets whose hurt call returns true.
                if (target.hurt(source, damage)) damaged.accept(target);
            } finally {
                target.setDeltaMovement(motion);
                target.hurtMarked = true;
            }
        }
    }

    /**
     * Any non-null spec counts as supported.
     */
    public static boolean supports(FlightSpec spec) {
        return spec != null;
    }

    private static void requireSupported(FlightSpec spec) {
        if (!supports(spec)) throw new IllegalArgumentException("Missing explosion visual");
    }

    /**
     * Detonates at the given radius, scaling the visual so its ring spans the
     * radius and damping the afterimage for larger blasts.
     */
    public static void burstRadius(ServerLevel level, LivingEntity caster,
                                   FlightSpec visual1Block, Vec3 center, Vec3 direction,
                                   double radius, float damage,
                                   Consumer<LivingEntity> damaged) {
        // Radius must be finite, greater than 0 and at most 64.
        if (!Double.isFinite(radius) || radius <= 0D || radius > 64D) {
            throw new IllegalArgumentException("Invalid explosion radius");
        }
        float span = (float) (radius * 2D);
        // The spec's size becomes the diameter divided by the ring width per unit of size, and the
        // afterimage factor shrinks by up to 20% as that size nears 2.4. For radius 3 on a
        // non-lightning spec: span 6, size 6 / 2.2 ≈ 2.73, compression 1.25; radius 1 gives size ≈
        // 0.91 and compression ≈ 1.09.
        float perL = ringWidthPerL(visual1Block, true);
        float compression = 1F
                + 0.25F * Math.min(1F, (span / perL) / 2.4F);
        // Every other field is copied from the one-block spec; the second-to-last flag is true for
        // every school except lightning.
        FlightSpec scaled = new FlightSpec(visual1Block.school(), visual1Block.tier(),
                span / perL, visual1Block.bodyL(), visual1Block.rw(),
                visual1Block.ribbon(), visual1Block.trail(), visual1Block.burst(),
                visual1Block.rays(), visual1Block.smokeMul(), visual1Block.pool(),
                visual1Block.pillar(),
                visual1Block.afterOf() / compression,
                visual1Block.afterburn(), visual1Block.shatter(),
                visual1Block.figure(), visual1Block.tilt(), visual1Block.roll(),
                visual1Block.sx(), visual1Block.streak(),
                visual1Block.school() != School.LIGHTNING, 1F);
        // This path sends a landing packet rather than an explosion packet and passes the radius
        // straight to the damage step.
        FlightPacket.landing(level, scaled, center, direction, false);
        if (damage <= 0F) return;
        if (damaged == null) {
            Bursts.hitStill(level, caster, center, radius, damage);
            return;
        }
        DamageSource source = Bursts.damage(caster);
        for (LivingEntity target : Bursts.targets(level, caster, center, radius)) {
            target.invulnerableTime = 0;
            Vec3 motion = target.getDeltaMovement();
            try {
                if (target.hurt(source, damage)) damaged.accept(target);
            } finally {
                target.setDeltaMovement(motion);
                target.hurtMarked = true;
            }
        }
    }

    /**
     * Throws IllegalArgumentException for a null spec; lightning rings measure 2.4 per unit of
     * size, other schools 2.2.
     */
    public static float ringWidthPerL(FlightSpec spec, boolean radiusContract) {
        requireSupported(spec);
        return spec.school() == School.LIGHTNING ? 2.4F : 2.2F;
    }

    /**
     * Returns a copy of the spec scaled so its ring matches the explosion's
     * diameter, with the afterimage damped for larger sizes.
     */
    public static FlightSpec visualSpec(FlightSpec visual1Block, ExplosionSize size,
                                        boolean followsExplosionSize) {
        // Uses the same scaling as burstRadius but is driven by size.diameter(), and only returns
        // the spec without sending or damaging anything; a null spec fails inside ringWidthPerL.
        Objects.requireNonNull(size, "size");
        float span = size.diameter();
        float perL = ringWidthPerL(visual1Block, followsExplosionSize);
        float compression = 1F
                + 0.25F * Math.min(1F, (span / perL) / 2.4F);
        return new FlightSpec(visual1Block.school(), visual1Block.tier(),
                span / perL, visual1Block.bodyL(), visual1Block.rw(),
                visual1Block.ribbon(), visual1Block.trail(), visual1Block.burst(),
                visual1Block.rays(), visual1Block.smokeMul(), visual1Block.pool(),
                visual1Block.pillar(), visual1Block.afterOf() / compression,
                visual1Block.afterburn(), visual1Block.shatter(),
                visual1Block.figure(), visual1Block.tilt(), visual1Block.roll(),
                visual1Block.sx(), visual1Block.streak(),
                visual1Block.school() != School.LIGHTNING, 1F);
    }
}
