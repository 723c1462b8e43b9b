/*
 * Keeps a sphere-shaped hit area alive for a fixed number of ticks, centred either on a fixed
 * point or just in front of the caster, and reports it as a threat to observers. tick() hurts
 * through SourceArtEffects.hit with the shared hit set, and threats() uses the same centre, radius
 * and hit set, so an entity the area already hurt is no longer reported. The two methods share
 * age, which only tick() advances.
 */
package com.bk.arts.vfx.effect;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Area hit that repeats each tick, either at a fixed point or riding in front of the caster. It
 * fills the hit set it is given.
 */
class ShotContact implements SourceArtEffects.ThreatSource {
    final boolean follow;
    final LivingEntity caster;
    final Vec3 at;
    final int ticks;
    final ServerLevel level;
    final AnimationRelease.Token token;
    final double radius;
    final float damage;
    final EffectCombatProfile profile;
    /**
     * Shared with the release's other parts, so a target hurt by any of them is skipped here too.
     */
    final Set hit;
    final boolean physical;
    int age;

    ShotContact(boolean follow, LivingEntity caster, Vec3 at, int ticks, ServerLevel level,
            AnimationRelease.Token token, double radius, float damage, EffectCombatProfile profile, Set hit,
            boolean physical) {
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

    /**
     * When following, the centre is half a block ahead along the body yaw and one block up;
     * otherwise it is the fixed point.
     */
    private Vec3 center() {
        // Recomputed on every call, so a following area tracks the caster's current position and
        // yaw.
        return this.follow ? this.caster.position().add(ForwardArcAim.direction(WeaponDirection.bodyYaw(this.caster), 0f, false)
                    .scale(0.5D)).add(0D, 1D, 0D) : this.at;
    }

    @Override
    public boolean tick() {
        // age is compared before it grows, so the area hits on exactly ticks calls. Returning true
        // ends the effect, as it also does when the caster dies, changes level or the follow token
        // is cancelled.
        if (this.age++ >= this.ticks || !this.caster.isAlive() || this.caster.level() != this.level
                || this.follow && this.token.cancelled()) {return true;}
        SourceArtEffects.hit(this.level, this.caster, this.center(), this.radius, this.damage, this.profile, this.hit,
                this.physical);
        return false;
    }

    /**
     * The damage and profile guards mirror hit(), which hurts nothing without them, so an area
     * that cannot hurt is never reported.
     */
    @Override
    public void threats(List<SourceArtEffects.Threat> list, ServerLevel level, AABB bounds, UUID id) {
        // No threat is reported for an entity already in the hit set. The remaining window is
        // ticks minus age.
        if (level != this.level || this.damage <= 0f || this.profile == null || this.age >= this.ticks
                || !this.caster.isAlive() || this.caster.level() != this.level || this.hit.contains(id)
                || this.follow && this.token.cancelledSnapshot()) {return;}
        // ticksUntilHit is 0 because the area hits on every tick; with ticks 5 and age 3 the
        // threat reports 2 active ticks.
        SourceArtEffects.threat(list, this, 0, this.caster, this.physical ? "waterfowl" : "contact", this.center(),
                this.radius, 0, this.ticks - this.age, this.physical, bounds);
    }
}
