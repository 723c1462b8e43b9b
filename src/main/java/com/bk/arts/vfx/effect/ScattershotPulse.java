/*
 * Drives one expanding ground hit for a source row: each tick() works out the radius for the
 * current age and calls SourceArtEffects.hit at the fixed ground point, passing the row's
 * preserveMotion flag. Because the hit set is shared and a target is added only when it was
 * actually hurt, a target is hurt at most once over the whole life, while one whose hurt failed is
 * tried again on the next tick.
 */
package com.bk.arts.vfx.effect;

import com.google.gson.JsonObject;

import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Hits around a fixed ground point once per tick for life ticks. It stops early if the caster dies
 * or leaves the level.
 */
class ScattershotPulse implements TickingEffect {
    int age;
    final int life;
    final LivingEntity caster;
    final ServerLevel level;
    final double spread;
    final double radius;
    /**
     * Radius at age 0; it is ignored when spread is 0 or less, which gives the full radius from
     * the first tick.
     */
    final double initial;
    final Vec3 ground;
    final float damage;
    final EffectCombatProfile profile;
    /**
     * Shared with the release's other parts; the hit call both reads it and fills it.
     */
    final Set hits;
    /**
     * The source row, read again on every tick for its preserveMotion flag.
     */
    final JsonObject row;

    ScattershotPulse(int life, LivingEntity caster, ServerLevel level, double spread, double radius, double initial, Vec3 ground, float damage, EffectCombatProfile profile, Set hits, JsonObject row) {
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
        this.row = row;
    }

    @Override
    public boolean tick() {
        // A life of 0 ends on the first call without any hit.
        if (this.age >= this.life || !this.caster.isAlive() || this.caster.level() != this.level) {
            return true;
        }
        // grows from the initial radius to the full radius over the spread ticks
        double radius = this.spread <= 0.0 ? this.radius : this.initial + (this.radius - this.initial) * Math.min(1.0, (double)this.age / this.spread);
        // For example, initial 1, full 4 and spread 6 give 2.5 at age 3 and 4 from age 6 on. A
        // missing preserveMotion key counts as false.
        SourceArtEffects.hit(this.level, this.caster, this.ground, radius, this.damage, this.profile, this.hits, false, -1.0, this.row.has("preserveMotion") && this.row.get("preserveMotion").getAsBoolean());
        ++this.age;
        // Checked after the increment, so the last hit ends the effect at once.
        return this.age >= this.life;
    }
}
