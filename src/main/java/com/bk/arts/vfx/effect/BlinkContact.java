/*
 * A pulsed zone that calls SourceArtEffects.hit once per tick until its tick budget runs out.
 * Meanwhile it answers threat queries with its centre, its radius and the number of hits
 * remaining. The hit set is passed to every hit call and checked by observer UUID in threats. A
 * following zone tracks the caster's body and stops when its animation token is cancelled, while a
 * fixed zone ignores the token.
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
 * A pulsed hit zone that also reports itself as a threat.
 */
class BlinkContact implements SourceArtEffects.ThreatSource {

	private final boolean follow;
	private final LivingEntity caster;
	private final Vec3 at;
	private final int ticks;
	private final ServerLevel level;
	private final AnimationRelease.Token token;
	private final double radius;
	private final float damage;
	private final EffectCombatProfile profile;
	private final Set hit;
	private final boolean physical;

	int age;

	BlinkContact( boolean follow, LivingEntity caster, Vec3 at, int ticks, ServerLevel level,
					  AnimationRelease.Token token, double radius, float damage, EffectCombatProfile profile, Set hit,
					  boolean physical ) {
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

	private Vec3 center() {
		// A following zone sits 0.5 ahead along the current body yaw and 1 block up, recomputed on
		// each call; otherwise it stays at the fixed point.
		return follow ? caster.position()
			.add( ForwardArcAim.direction( WeaponDirection.bodyYaw( caster ), 0f, false )
				.scale( 0.5 ) )
			.add( 0.0, 1.0, 0.0 ) : at;
	}

	@Override
	public boolean tick() {
		// Checked before the increment, so the hit runs exactly ticks times; ticks 0 ends at once.
		if( age++ >= ticks || !caster.isAlive() || caster.level() != level
			|| follow && token.cancelled() ) return true;
		SourceArtEffects.hit( level, caster, center(), radius, damage, profile, hit, physical );
		return false;
	}

	@Override
	public void threats( List<SourceArtEffects.Threat> report, ServerLevel level, AABB bounds, UUID observerId ) {
		// Observers already in the hit set get no warning. ticks - age is the number of hits still
		// to come.
		if( level != this.level || damage <= 0f || profile == null
			|| age >= ticks || !caster.isAlive() || caster.level() != level || hit.contains( observerId )
			|| follow && token.cancelledSnapshot() ) return;
		SourceArtEffects.threat( report, this, 0, caster, physical ? "waterfowl" : "contact",
			center(), radius, 0, ticks - age, physical, bounds );
	}
}
