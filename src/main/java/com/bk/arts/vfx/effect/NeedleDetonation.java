/*
 * Runs a charged blast for one caster. Each tick it first checks that the caster is alive and
 * still in the same level and, for live casts, that the token is not cancelled. It then decides
 * readiness: a preview compares its own call count with duration, a live cast asks the token.
 * Before the charge time is reached it sends a flight packet from the chest; once ready it calls
 * SourceArtEffects.explode and returns true.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.vfx.flight.FlightPacket;
import com.bk.arts.vfx.flight.FlightSpec;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Charges until ready, resending the visual from the chest each tick. It then explodes 0.8 ahead
 * of the caster along body yaw and ends.
 */
class NeedleDetonation implements TickingEffect {
    /**
     * Advanced only in preview mode; live casts leave it at 0.
     */
    int age;
    int last;
    final LivingEntity caster;
    final ServerLevel level;
    final boolean preview;
    /**
     * Never read when preview is true, because every use sits behind a preview check.
     */
    final AnimationRelease.Token token;
    final int duration;
    final FlightSpec visual;
    final float damage;
    final EffectCombatProfile profile;
    final Vec3 forward;

    NeedleDetonation(LivingEntity caster, ServerLevel level, boolean preview, AnimationRelease.Token token, int duration, FlightSpec visual, float damage, EffectCombatProfile profile, Vec3 forward) {
        this.caster = caster;
        this.level = level;
        this.preview = preview;
        this.token = token;
        this.duration = duration;
        this.visual = visual;
        this.damage = damage;
        this.profile = profile;
        this.forward = forward;
        this.last = -1;
    }

    @Override
    public boolean tick() {
        // Checked before readiness, so a caster who dies or changes level ends the effect with no
        // explosion.
        if (!this.caster.isAlive() || this.caster.level() != this.level || !this.preview && this.token.cancelled()) {
            return true;
        }
        // Preview counts its own calls from 0. Otherwise the time comes from the token.
        int elapsed = this.preview ? (this.age++) : this.token.elapsedTicks();
        // A preview with duration 0 explodes on the first call.
        boolean ready = this.preview ? elapsed >= this.duration : this.token.ready(this.duration);
        if (ready) {
            // No visual packet goes out on the ready tick. The blast point starts from the
            // caster's feet position, not the chest, and is moved 0.8 along the body-yaw
            // direction.
            SourceArtEffects.explode(this.level, this.caster, this.caster.position().add(ForwardArcAim.direction(WeaponDirection.bodyYaw(this.caster), 0.0f, false).scale(0.8)), this.visual, this.damage, this.profile);
            return true;
        }
        // last starts at -1, so the first tick always sends. A repeated elapsed value sends
        // nothing.
        if (elapsed != this.last) {
            // In preview mode elapsed is new on every call, so only live casts can skip a send.
            this.last = elapsed;
            FlightPacket.send(this.level, new FlightPacket(FlightPacket.Kind.SOURCE_ART, this.visual, WeaponPathSample.chest(this.caster), this.forward, 0, 0.0f));
        }
        return false;
    }
}
