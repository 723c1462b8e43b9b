/*
 * Keeps a damaging sphere alive for ticks ticks. Each tick runs SourceArtEffects.hit at center()
 * with one shared hit set. threats reports the same sphere, with its kind and remaining ticks, to
 * callers scanning an area for a victim. The centre is either the fixed point at or a point that
 * moves with the caster. tick and threats share age and hit, so a report made between ticks
 * reflects the hits already run.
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
 * Repeats an area hit every tick for `ticks` ticks, at a fixed point or tracking the caster. It is
 * reported to threat queries while active.
 */
class MoonContact implements SourceArtEffects.ThreatSource {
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

    MoonContact(boolean follow, LivingEntity caster, Vec3 at, int ticks, ServerLevel level,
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
     * Recomputed on every call, so a following centre tracks the caster's current position and
     * body yaw.
     */
    private Vec3 center() {
        // When following, the centre is 0.5 ahead along the body yaw and 1 above the feet.
        return follow
                ? caster.position().add(ForwardArcAim.direction(WeaponDirection.bodyYaw(caster), 0, false).scale(0.5)).add(0, 1, 0)
                : at;
    }

    public boolean tick() {
        // age grows even on the exiting call, so hits run for ages 0 to ticks-1. Only following
        // instances stop on cancellation.
        if (age++ >= ticks || !caster.isAlive() || caster.level() != level || follow && token.cancelled())
            return true;
        // The same hit set is reused every tick instead of a fresh one.
        SourceArtEffects.hit(level, caster, center(), radius, damage, profile, hit, physical);
        return false;
    }

    /**
     * Applies the same end conditions as tick but leaves age alone, so querying threats never
     * shortens the zone's life. A query for another level returns nothing.
     */
    public void threats(List<SourceArtEffects.Threat> result, ServerLevel world, AABB area, UUID victim) {
        // Nothing is reported for zero damage, a null profile, or a victim already in hit.
        if (world != level || damage <= 0 || profile == null || age >= ticks || !caster.isAlive() || caster.level() != level || hit.contains(victim))
            return;
        if (follow && token.cancelledSnapshot()) return;
        // ticks - age is the remaining life: 8 ticks at age 3 leaves 5.
        SourceArtEffects.threat(result, this, 0, caster, physical ? "waterfowl" : "contact",
                center(), radius, 0, ticks - age, physical, area);
    }
}
