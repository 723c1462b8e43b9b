/*
 * Pulses a vortex at the caster's feet every few ticks for a fixed duration, hurting targets
 * within radius of a point 1.5 blocks above that spot on each pulse. The position is read on every
 * pulse, so the effect follows the caster. It ends once age reaches duration, the caster dies or
 * changes level, or a real cast's token is cancelled.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.vfx.flight.FlightPacket;
import com.bk.arts.vfx.flight.FlightSpec;

import java.util.HashSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

class DeltaVortex implements TickingEffect {

	private final int duration;
	private final LivingEntity caster;
	private final ServerLevel level;
	private final boolean preview;
	private final AnimationRelease.Token token;
	/**
	 * Ticks between pulses. It is also the number of steps one vortex visual lasts, cut short by
	 * the remaining duration.
	 */
	private final int every;
	private final FlightSpec visual;
	private final Vec3 forward;
	/**
	 * Used both as the vortex's drawn radius and as the hit radius.
	 */
	private final double radius;
	private final float damage;
	private final EffectCombatProfile profile;

	int age;

	DeltaVortex( int duration, LivingEntity caster, ServerLevel level, boolean preview,
			  AnimationRelease.Token token, int every, FlightSpec visual, Vec3 forward,
			  double radius, float damage, EffectCombatProfile profile ) {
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
		// Preview ignores token cancellation.
		if( age >= duration || !caster.isAlive() || caster.level() != level
			|| !preview && token.cancelled() ) return true;
		// every must be at least 1, since it is the modulus. With duration 10 and every 4, pulses
		// come at ages 0, 4 and 8 with steps 4, 4 and 2, so the last vortex stops at duration.
		if( age % every == 0 ) {
			var ground = caster.position();
			var steps = Math.min( every, duration - age );
			FlightPacket.vortex( level, visual, ground, forward, steps, 3f, ( float ) radius, 0.1f, 16, 0.55f );
			// Each pulse gets a fresh set, so nothing recorded by one pulse carries into the next.
			SourceArtEffects.hit( level, caster, ground.add( 0.0, 1.5, 0.0 ), radius, damage, profile,
				new HashSet(), false );
		}
		age++;
		// The tick never reports done itself; the guard ends it on the next call, so with duration
		// 10 the ticker drops it on the eleventh call.
		return false;
	}
}
