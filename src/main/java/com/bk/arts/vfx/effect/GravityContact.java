/*
 * Delivers a contact hit around a caster on every tick for a fixed count, and offers that area to
 * threat queries while it runs. Tick advances age and hits. Threats only reads age, center and the
 * hit set, so its remaining-time figure follows the real schedule. A following contact tracks the
 * caster and ends when its animation token is cancelled; a fixed one stays at the given point.
 */
package com.bk.arts.vfx.effect;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

class GravityContact implements SourceArtEffects.ThreatSource {
    private final boolean follow;
    private final LivingEntity caster;
    private final Vec3 at;
    private final int ticks;
    private final ServerLevel level;
    private final AnimationRelease.Token token;
    private final double radius;
    private final float damage;
    private final EffectCombatProfile profile;
    /**
     * The same set goes to every hit call; an entity whose UUID it holds is not reported as
     * threatened.
     */
    private final Set<UUID> hit;
    private final boolean physical;
    private int age;

    GravityContact(boolean follow, LivingEntity caster, Vec3 at, int ticks, ServerLevel level,
            AnimationRelease.Token token, double radius, float damage,
            EffectCombatProfile profile, Set<UUID> hit, boolean physical) {
        this.follow = follow;
        this.caster = caster;
        this.at = at;
        this.ticks = ticks;
        this.level = level;
        this.token = token;
        this.radius = radius;
        this.damage = damage;
        this.profile = profile;
        this.hit = hit;
        this.physical = physical;
    }

    // Following contacts sit just in front of the caster's chest; others stay at the fixed point.
    private Vec3 center() {
        return follow ? caster.position().add(ForwardArcAim.direction(WeaponDirection.bodyYaw(caster), 0f, false)
                .scale(0.5d)).add(0d, 1d, 0d) : at;
    }

    @Override
    public boolean tick() {
        // Checking before the increment allows ticks hits: with ticks 2, ages 0 and 1 hit, and the
        // third call returns true.
        if (age++ >= ticks || !caster.isAlive() || caster.level() != level
                || follow && token.cancelled()) {
            return true;
        }
        SourceArtEffects.hit(level, caster, center(), radius, damage,
                profile, hit, physical);
        return false;
    }

    @Override
    public void threats(List<SourceArtEffects.Threat> out, ServerLevel level, AABB search,
            UUID registered) {
        if (level != this.level || damage <= 0f || profile == null || age >= ticks
                || !caster.isAlive() || caster.level() != this.level
                || hit.contains(registered)
                || follow && token.cancelledSnapshot()) {
            return;
        }
        // The remaining time is ticks minus age, which shrinks by one with every tick call.
        SourceArtEffects.threat(out, this, 0, caster,
                physical ? "waterfowl" : "contact", center(),
                radius, 0, ticks - age, physical, search);
    }
}
