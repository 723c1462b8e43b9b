/*
 * Charges an explosion that sends a visual at the caster's chest while it waits. It then detonates
 * 0.8 blocks ahead along the current body yaw. Previews time themselves with their own age; live
 * casts read elapsed ticks and readiness from the animation token and end on its cancellation. The
 * last field keeps a packet from repeating while the elapsed count stands still.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.vfx.flight.FlightPacket;
import com.bk.arts.vfx.flight.FlightSpec;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Sends a chest-height visual on each new tick, then explodes 0.8 blocks ahead along the body yaw
 * once the charge time is reached.
 */
class HoarNoImpulseDetonation implements TickingEffect {
    int age;
    int last;
    final LivingEntity caster;
    final ServerLevel level;
    final boolean preview;
    final AnimationRelease.Token token;
    final int duration;
    final FlightSpec visual;
    final float damage;
    final EffectCombatProfile profile;
    /**
     * Fixed at construction and used only for the chest visual's direction.
     */
    final Vec3 forward;

    HoarNoImpulseDetonation(LivingEntity caster, ServerLevel level, boolean preview,
            AnimationRelease.Token token, int duration, FlightSpec visual, float damage, EffectCombatProfile profile,
            Vec3 forward) {
        this.caster = caster;
        this.level = level;
        this.preview = preview;
        this.token = token;
        this.duration = duration;
        this.visual = visual;
        this.damage = damage;
        this.profile = profile;
        this.forward = forward;
        // -1 matches no elapsed count, so the first tick always sends a packet.
        last = -1;
    }

    public boolean tick() {
        // Previews ignore the token, so only caster death or a level change ends them early.
        if (!caster.isAlive() || caster.level() != level || !preview && token.cancelled()) return true;
        // Previews count their own ticks; live casts follow the animation token.
        var e = preview ? age++ : token.elapsedTicks();
        // A preview with duration 5 explodes when e reaches 5, which is its sixth tick.
        if (preview ? e >= duration : token.ready(duration)) {
            // The point is measured from the caster's feet position along the body yaw at the
            // moment of detonation.
            SourceArtEffects.explode(level, caster, caster.position().add(ForwardArcAim.direction(WeaponDirection.bodyYaw(caster), 0, false).scale(0.8)), visual, damage, profile);
            return true;
        }
        // No resend while the elapsed count has not moved since the last packet.
        if (e != last) {
            last = e;
            // Each packet is placed at the caster's current chest, so the visual follows the
            // caster while the charge builds.
            FlightPacket.send(level, new FlightPacket(FlightPacket.Kind.SOURCE_ART, visual, WeaponPathSample.chest(caster), forward, 0, 0));
        }
        return false;
    }
}
