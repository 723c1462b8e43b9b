/*
 * Holds an explosion in front of the caster until a wind-up finishes, sending a visual anchored at
 * the caster's chest on each new tick of the wind-up. A preview counts its own ticks and ignores
 * the animation token. A live cast reads elapsed time and readiness from the token, and cancelling
 * the token ends the effect with no explosion.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.vfx.flight.FlightPacket;
import com.bk.arts.vfx.flight.FlightSpec;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

class DsImpactDetonation implements TickingEffect {
    private final LivingEntity caster;
    private final ServerLevel level;
    private final boolean preview;
    private final AnimationRelease.Token token;
    private final int duration;
    private final FlightSpec visual;
    private final float damage;
    private final EffectCombatProfile profile;
    private final Vec3 forward;
    private int age;
    private int last = -1;

    DsImpactDetonation(LivingEntity caster, ServerLevel level, boolean preview, AnimationRelease.Token token,
            int duration, FlightSpec visual,
            float damage, EffectCombatProfile profile
            , Vec3 forward) {
        this.caster = caster;
        this.level = level;
        this.preview = preview;
        this.token = token;
        this.duration = duration;
        this.visual = visual;
        this.damage = damage;
        this.profile = profile;
        this.forward = forward;
    }

    @Override
    public boolean tick() {
        if (!caster.isAlive() || caster.level() != level || !preview && token.cancelled()) {
            return true;
        }
        // Previews count their own ticks; otherwise the animation token drives timing.
        int phase = preview ? this.age++ : token.elapsedTicks();
        if (preview ? phase >= duration : token.ready(duration)) {
            // The blast sits 0.8 blocks ahead along the body yaw, at foot height. With a preview
            // duration of 5, phases 0 to 4 send visuals and the sixth call explodes.
            Vec3 origin = caster.position().add(ForwardArcAim.direction(
                    WeaponDirection.bodyYaw(caster), 0f, false).scale(0.8d));
            SourceArtEffects.explode(level, caster, origin, visual, damage,
                    profile);
            return true;
        }
        // Because last starts at -1, the first phase always sends a visual. Token time can stay on
        // one phase across several ticks, and this check skips those repeats.
        if (phase != last) {
            last = phase;
            FlightPacket.send(level, new FlightPacket(FlightPacket.Kind.SOURCE_ART
                    , visual, WeaponPathSample.chest(caster), forward, 0, 0f));
        }
        return false;
    }
}
