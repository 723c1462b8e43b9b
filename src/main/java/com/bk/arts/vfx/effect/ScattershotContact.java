/*
 * Keeps a damaging sphere alive for ticks ticks. Each tick runs SourceArtEffects.hit at center()
 * with one shared hit set. threats reports the same sphere, with its kind and remaining ticks, to
 * callers scanning an area for an entity. The centre is either the fixed point at or a point that
 * moves with the caster. tick and threats share age and hit, so a report made between ticks
 * reflects the hits already run and the entities already recorded.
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
 * Lingering hit zone that also reports itself as a threat. A follow zone tracks 0.5 ahead of and 1
 * above the caster.
 */
class ScattershotContact implements SourceArtEffects.ThreatSource {
    int age;
    final boolean follow;
    final LivingEntity caster;
    /**
     * Used only when follow is false.
     */
    final Vec3 at;
    final int ticks;
    final ServerLevel level;
    /**
     * Only read when follow is true, since both uses sit behind follow &&.
     */
    final AnimationRelease.Token token;
    final double radius;
    final float damage;
    final EffectCombatProfile profile;
    /**
     * Stored as given, not copied, and shared by tick and threats.
     */
    final Set hit;
    final boolean physical;

    ScattershotContact(boolean follow, LivingEntity caster, Vec3 at, int ticks, ServerLevel level, AnimationRelease.Token token, double radius, float damage, EffectCombatProfile profile, Set hit, boolean physical) {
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

    private Vec3 center() {
        // Recomputed on every call, so a follow zone tracks the caster's current position and body
        // yaw.
        return this.follow ? this.caster.position().add(ForwardArcAim.direction(WeaponDirection.bodyYaw(this.caster), 0.0f, false).scale(0.5)).add(0.0, 1.0, 0.0) : this.at;
    }

    @Override
    public boolean tick() {
        // The post-increment tests the old age, so hits land on ages 0 to ticks-1. The token only
        // ends follow zones.
        if (this.age++ >= this.ticks || !this.caster.isAlive() || this.caster.level() != this.level || this.follow && this.token.cancelled()) {
            return true;
        }
        // The hit set is reused every tick instead of a fresh one.
        SourceArtEffects.hit(this.level, this.caster, this.center(), this.radius, this.damage, this.profile, this.hit, this.physical);
        return false;
    }

    @Override
    public void threats(List<SourceArtEffects.Threat> result, ServerLevel world, AABB relative, UUID entityId) {
        // Mirrors the end conditions of tick without advancing age. It also skips zero damage, no
        // profile, or an entity already in hit.
        if (world != this.level || this.damage <= 0.0f || this.profile == null || this.age >= this.ticks || !this.caster.isAlive() || this.caster.level() != this.level || this.hit.contains(entityId) || this.follow && this.token.cancelledSnapshot()) {
            return;
        }
        // Remaining ticks, always positive past the guard.
        SourceArtEffects.threat(result, this, 0, this.caster, this.physical ? "waterfowl" : "contact", this.center(), this.radius, 0, this.ticks - this.age, this.physical, relative);
    }
}
