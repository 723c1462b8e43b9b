/*
 * Applies an area hit around a fixed ground point once per tick for life ticks, reusing one hits
 * set. The radius moves from initial toward radius over the first spread ticks. The effect ends
 * when life runs out or the caster dies or leaves the level.
 */
package com.bk.arts.vfx.effect;

import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Ground-centred area hit lasting `life` ticks, with a radius that widens over `spread` ticks.
 */
class MoonPulse implements TickingEffect {
    int age;
    final int life;
    final LivingEntity caster;
    final ServerLevel level;
    final double spread;
    final double radius;
    final double initial;
    final Vec3 ground;
    final float damage;
    final EffectCombatProfile profile;
    /**
     * Stored as given, not copied, and passed to every hit call, so entries from earlier ticks
     * carry over.
     */
    final Set hits;

    MoonPulse(int life, LivingEntity caster, ServerLevel level, double spread, double radius,
            double initial, Vec3 ground, float damage, EffectCombatProfile profile, Set hits) {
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

    public boolean tick() {
        // With life 0 the first call returns true without any hit.
        if (age >= life || !caster.isAlive() || caster.level() != level) return true;
        // The radius grows from its initial size over the spread time.
        var r = spread <= 0 ? radius : initial + (radius - initial) * Math.min(1D, age / spread);
        SourceArtEffects.hit(level, caster, ground, r, damage, profile, hits, false);
        // Life 3 gives hits at ages 0, 1 and 2, and the third call returns true.
        age++;
        // Reports done on the same tick as the last hit, not one tick later.
        return age >= life;
    }
}
