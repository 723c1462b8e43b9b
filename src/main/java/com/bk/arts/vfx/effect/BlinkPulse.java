/*
 * Repeats an area hit around one fixed ground point. The radius grows from initial to radius over
 * spread ticks and then holds there. Each tick hands the current radius, damage, profile and the
 * same hit set to SourceArtEffects.hit, so whatever that set records carries across every tick of
 * the pulse. It ends after life ticks, when the caster dies, or when the caster leaves the level.
 */
package com.bk.arts.vfx.effect;

import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

class BlinkPulse implements TickingEffect {

	private final int life;
	private final LivingEntity caster;
	private final ServerLevel level;
	private final double spread;
	private final double radius;
	private final double initial;
	private final Vec3 ground;
	private final float damage;
	private final EffectCombatProfile profile;
	/**
	 * The caller's set is kept by reference and passed unchanged on every tick.
	 */
	private final Set hits;

	int age;

	BlinkPulse( int life, LivingEntity caster, ServerLevel level, double spread,
			   double radius, double initial, Vec3 ground, float damage,
			   EffectCombatProfile profile, Set hits ) {
		this.life = life;
		this.caster = caster;
		this.level = level;
		this.spread = spread;
		this.radius = radius;
		this.initial = initial;
		this.ground = ground;
		this.damage = damage;
		this.profile = profile;
		this.hits = hits;
	}

	@Override
	public boolean tick() {
		if( age >= life || !caster.isAlive() || caster.level() != level ) return true;
		// spread is a double, so age / spread is not truncated: initial 1, radius 4, spread 3
		// gives 1, 2, 3, then 4. A spread of 0 or less uses radius at once.
		var current = spread <= 0.0 ? radius
			: initial + ( radius - initial ) * Math.min( 1.0, age / spread );
		SourceArtEffects.hit( level, caster, ground, current, damage, profile, hits, false );
		age++;
		// Reports done on the tick of the last hit rather than one call later.
		return age >= life;
	}
}
