package com.bk.arts.vfx.effect;

import com.bk.arts.vfx.flight.FlightPacket;
import com.bk.arts.vfx.flight.FlightSpec;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Sends a {@link FlightPacket.Kind#SOURCE_ART} packet at the caster's chest once per elapsed tick until the
 * duration runs out, the caster is gone, or (outside preview) its animation token is cancelled.
 */
public final class BlinkboltClouds {
    private BlinkboltClouds() {}

    public static void cast(ServerLevel level, LivingEntity caster, FlightSpec cloud, int ticks, boolean fly) {
        EffectTicker.add(new Cloak(level, caster, cloud, ticks, fly));
    }

    static final class Cloak implements TickingEffect {
        private final ServerLevel level; private final LivingEntity caster; private final FlightSpec cloud; private final int ticks; private final boolean fly; private final AnimationRelease.Token token;
        /**
         * last starts at -1 so that elapsed tick 0 still sends a packet.
         */
        private int age, last = -1;

        Cloak(ServerLevel level, LivingEntity caster, FlightSpec cloud, int ticks, boolean fly) {
            this.level = level; this.caster = caster; this.cloud = cloud; this.ticks = ticks; this.fly = fly; this.token = AnimationRelease.capture(caster);
        }

        @Override
        public boolean tick() {
            // In fly mode the token's cancellation is ignored, so only losing the caster or
            // running out the duration ends the effect.
            if (!caster.isAlive() || caster.isRemoved() || caster.level() != level || !fly && token.cancelled()) return true;
            // Fly counts its own calls from 0, so ticks=3 sends at ages 0, 1 and 2 and ends on the
            // fourth call. Otherwise the animation clock may repeat or skip ticks.
            int elapsed = fly ? age++ : token.elapsedTicks();
            if (elapsed >= ticks) return true;
            if (elapsed != last) {
                last = elapsed;
                // Only one packet per distinct elapsed tick.
                FlightPacket.send(level, new FlightPacket(FlightPacket.Kind.SOURCE_ART, cloud,
                        WeaponPathSample.chest(caster), new Vec3(0, 0, 1), 0, 0f));
            }
            return false;
        }
    }
}
