/*
 * Emits a vortex visual and an area hit around the caster's current feet every few ticks until the
 * duration is used up. Age increases on every tick, and only ages divisible by every produce a
 * pulse. A live cast also ends when its animation token is cancelled; a preview ignores the token.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.vfx.flight.FlightPacket;
import com.bk.arts.vfx.flight.FlightSpec;

import java.util.HashSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

class HoarVortex implements TickingEffect {
    private final int duration;
    private final LivingEntity caster;
    private final ServerLevel level;
    private final boolean preview;
    private final AnimationRelease.Token token;
    private final int every;
    private final FlightSpec visual;
    private final Vec3 forward;
    private final double radius;
    private final float damage;
    private final EffectCombatProfile profile;
    private int age;

    HoarVortex(int duration, LivingEntity caster, ServerLevel level, boolean preview,
            AnimationRelease.Token token, int every, FlightSpec visual,
            Vec3 forward, double radius, float damage, EffectCombatProfile profile) {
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

    @Override
    public boolean tick() {
        if (age >= duration || !caster.isAlive() || caster.level() != level
                || !preview && token.cancelled()) {
            return true;
        }
        if (age % every == 0) {
            Vec3 ground = caster.position();
            // Visuals last until the next pulse but are clipped at the end: with duration 7 and
            // every 3, pulses fire at ages 0, 3 and 6 and last 3, 3 and 1 ticks.
            int visualTicks = Math.min(every, duration - age);
            FlightPacket.vortex(level, visual, ground, forward, visualTicks, 3f,
                    (float) radius, .10f, 16, .55f);
            // A new hit set for each pulse allows repeat hits on the same entity at every pulse.
            // The hit is centered 1.5 blocks above the caster's feet.
            SourceArtEffects.hit(level, caster, ground.add(0d, 1.5d, 0d), radius, damage,
                    profile, new HashSet<>(), false);
        }
        age++;
        return false;
    }
}
