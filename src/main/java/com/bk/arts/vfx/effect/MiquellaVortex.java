/*
 * Runs a repeating vortex around the caster. On every age that is a multiple of every, it sends a
 * vortex flight packet and an area hit, both from the caster's position at that moment; between
 * pulses it only counts. It stops once age reaches duration, when the caster dies or leaves the
 * level, or when a live cast's token is cancelled. Previews never read the token.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.vfx.flight.FlightPacket;
import com.bk.arts.vfx.flight.FlightSpec;

import java.util.HashSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Pulses a vortex visual and an area hit from the caster every `every` ticks for `duration` ticks.
 */
class MiquellaVortex implements TickingEffect {
    int age;
    final int duration;
    final LivingEntity caster;
    final ServerLevel level;
    final boolean preview;
    /**
     * Read only when preview is false, because the check short-circuits on preview.
     */
    final AnimationRelease.Token token;
    final int every;
    final FlightSpec visual;
    final Vec3 forward;
    final double radius;
    final float damage;
    final EffectCombatProfile profile;

    MiquellaVortex(int duration, LivingEntity caster, ServerLevel level, boolean preview,
            AnimationRelease.Token token, int every, FlightSpec visual, Vec3 forward, double radius, float damage,
            EffectCombatProfile profile) {
        this.duration = duration;
        this.caster = caster;
        this.level = level;
        this.preview = preview;
        this.token = token;
        this.every = every;
        this.visual = visual;
        this.forward = forward;
        this.radius = radius;
        this.damage = damage;
        this.profile = profile;
    }

    public boolean tick() {
        // Stops on expiry, caster death or a level change. Only live casts stop when the token is
        // cancelled.
        if (age >= duration || !caster.isAlive() || caster.level() != level || !preview && token.cancelled()) return true;
        // `every` must be positive, since zero throws ArithmeticException here.
        if (age % every == 0) {
            // Read once per pulse, so the visual and the hit share one position even if the caster
            // moves later. The hit is centred 1.5 above this point, while the visual starts at it.
            var f = caster.position();
            // The last batch is trimmed: duration 10 with every 4 gives batches 4, 4 and 2.
            var batch = Math.min(every, duration - age);
            // The batch sizes always add up to duration, since each one covers the ticks up to the
            // next pulse or the end.
            FlightPacket.vortex(level, visual, f, forward, batch, 3f, (float) radius, 0.1f, 16, 0.55f);
            // A fresh set per pulse lets the same target be hit again on every pulse.
            SourceArtEffects.hit(level, caster, f.add(0, 1.5, 0), radius, damage, profile, new HashSet(), false);
        }
        age++;
        // Always false here; the end is reported on the next call. Duration 10 therefore takes 11
        // calls, and the last call returns true with no pulse.
        return false;
    }
}
