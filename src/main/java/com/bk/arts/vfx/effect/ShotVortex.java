/*
 * Pulses a vortex around the caster's current position every `every` ticks for duration ticks. On
 * a pulse tick it sends the vortex visual, trimmed to the ticks left, and applies magic damage
 * within the radius of a point 1.5 blocks above the feet, using a fresh hit set; other ticks only
 * advance age.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.vfx.flight.FlightPacket;
import com.bk.arts.vfx.flight.FlightSpec;

import java.util.HashSet;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Repeating vortex pulse around the caster. Preview runs skip the token check.
 */
class ShotVortex implements TickingEffect {
    int age;
    final int duration;
    final LivingEntity caster;
    final ServerLevel level;
    final boolean preview;
    final AnimationRelease.Token token;
    final int every;
    final FlightSpec visual;
    final Vec3 forward;
    /**
     * Used both for the size of the vortex visual and for the hurt radius.
     */
    final double radius;
    final float damage;
    final EffectCombatProfile profile;

    ShotVortex(int duration, LivingEntity caster, ServerLevel level, boolean preview, AnimationRelease.Token token, int every, FlightSpec visual, Vec3 forward, double radius, float damage, EffectCombatProfile profile) {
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
        // This guard is the only way to end, so the call after age reaches duration returns true;
        // a dead caster, a level change or a cancelled live token ends the effect earlier.
        if (this.age >= this.duration || !this.caster.isAlive() || this.caster.level() != this.level || !this.preview && this.token.cancelled()) {
            return true;
        }
        // every must be nonzero or the modulo throws. Pulses fall at ages 0, every, 2*every and so
        // on.
        if (this.age % this.every == 0) {
            // Sampled per pulse, so each pulse is centred where the caster stands at that moment.
            Vec3 ground = this.caster.position();
            // The last pulse is cut to the time left. Duration 10 with every 4 gives pulses of 4,
            // 4 and 2 ticks.
            int ticks = Math.min(this.every, this.duration - this.age);
            FlightPacket.vortex(this.level, this.visual, ground, this.forward, ticks, 3.0f, (float)this.radius, 0.1f, 16, 0.55f);
            // A new set each pulse lets the same target be hit again on every pulse.
            SourceArtEffects.hit(this.level, this.caster, ground.add(0.0, 1.5, 0.0), this.radius, this.damage, this.profile, new HashSet<UUID>(), false);
        }
        ++this.age;
        return false;
    }
}
