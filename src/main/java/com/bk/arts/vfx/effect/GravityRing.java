/*
 * Ticks a damage area at a fixed ground point whose radius grows from initial to the full radius
 * over spread ticks. It calls SourceArtEffects.hit once per tick for life ticks and stops early
 * when the caster dies or changes level.
 */
package com.bk.arts.vfx.effect;

import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Damage area at a fixed ground point, applied each tick for life ticks.
 */
class GravityRing implements TickingEffect {
    private final int life;
    private final LivingEntity caster;
    private final ServerLevel level;
    private final double spread;
    private final double radius;
    private final double initial;
    private final Vec3 ground;
    private final float damage;
    private final EffectCombatProfile profile;
    /**
     * Supplied by the caller and passed to every hit call, so one set spans the ring's whole life.
     */
    private final Set<UUID> hits;
    private int age;

    GravityRing(int life, LivingEntity caster, ServerLevel level, double spread, double radius,
            double initial, Vec3 ground, float damage, EffectCombatProfile profile,
            Set<UUID> hits) {
        this.life = life;
        this.caster = caster;
        this.level = level;
        this.spread = spread;
        this.radius = radius;
        this.initial = initial;
        this.ground = ground;
        this.damage = damage;
        this.profile = profile;
        this.hits = hits;
    }

    @Override
    public boolean tick() {
        // A life of 0 or less ends on the first call without any hit. The caster checks also end
        // the ring without a final hit.
        if (age >= life || !caster.isAlive() || caster.level() != level) {
            return true;
        }
        // Radius grows from initial to full over the spread ticks.
        double current = spread <= 0d ? radius
                : initial + (radius - initial) * Math.min(1d, age / spread);
        // With initial 1, radius 5 and spread 4, the radius goes 1, 2, 3, 4, then 5 from age 4.
        // Spread 0 or less skips the division.
        SourceArtEffects.hit(level, caster, ground, current, damage, profile, hits, false);
        // Ends on the call where age reaches life, so hit runs life times with one hits set
        // throughout.
        return ++age >= life;
    }
}
