/*
 * A ticking effect that waits out a cast delay and then sets off one explosion just ahead of the
 * caster. Each tick it stops early, returning true, if the caster has died or changed level, or,
 * outside preview, if the animation token is cancelled. Until the delay ends it sends one
 * SOURCE_ART flight packet per new elapsed value, from the caster's chest along the fixed forward
 * vector.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.vfx.flight.FlightPacket;
import com.bk.arts.vfx.flight.FlightSpec;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

class SourceArtDelayedBurst implements TickingEffect {

	private final LivingEntity caster;
	private final ServerLevel level;
	private final boolean preview;
	private final AnimationRelease.Token token;
	private final int duration;

	private final FlightSpec visual;

	private final float damage;
	private final EffectCombatProfile profile;

	private final Vec3 forward;

	/**
	 * age counts only preview ticks; last holds the elapsed value of the most recent packet,
	 * starting at -1 so the first tick (elapsed 0) always sends one.
	 */
	int age, last;

	SourceArtDelayedBurst( LivingEntity caster, ServerLevel level, boolean preview, AnimationRelease.Token token, int duration,
						   FlightSpec visual, float damage, EffectCombatProfile profile, Vec3 forward ) {
		this.caster = caster;
		this.level = level;
		this.preview = preview;
		this.token = token;
		this.duration = duration;
		this.visual = visual;
		this.damage = damage;
		this.profile = profile;
		this.forward = forward;
		last = -1;
	}

	@Override
	public boolean tick() {
		if( !caster.isAlive() || caster.level() != level ) return true;
		if( !preview && token.cancelled() ) return true;
		// preview counts its own ticks, otherwise the animation token drives the timing
		int elapsed;
		elapsed = preview ? age++ : token.elapsedTicks();
		// In preview, with duration 10, calls 1 to 10 see elapsed 0 to 9 and call 11 sees 10 and
		// explodes.
		if( preview ? elapsed >= duration : token.ready( duration ) ) {
			var yaw = WeaponDirection.bodyYaw( caster );
			// The blast centre is the body-yaw direction with pitch 0, scaled to 0.8 and added to
			// the caster's position.
			var center = caster.position().add( ForwardArcAim.direction( yaw, 0f, false )
					.scale( 0.8 ) );
			SourceArtEffects.explode( level, caster, center, visual, damage, profile );
			return true;
		}
		// If the token's elapsed count has not advanced since the last tick, no duplicate packet
		// is sent.
		if( elapsed != last ) {
			last = elapsed;
			FlightPacket.send( level, new FlightPacket( FlightPacket.Kind.SOURCE_ART, visual,
				WeaponPathSample.chest( caster ), forward, 0, 0f ) );
		}
		return false;
	}

}
