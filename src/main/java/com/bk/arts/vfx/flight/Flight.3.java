package com.bk.arts.vfx.flight;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * CLIENT-ONLY CLASS; THESE METHODS ONLY SPAWN VISUAL PARTICLES.
 */
@OnlyIn(Dist.CLIENT)
public final class Flight {
	/**
	 * SHARED MUTABLE SIZE. EACH ENTRY POINT WRITES IT FROM ITS SPEC BEFORE SPAWNING, SO THE LAST
	 * CALL WINS.
	 */
	static float SIZE = 1.0F;
	static final Vec3 UP = new Vec3(0.0, 1.0, 0.0);

	// ORTHONORMAL BASIS WITH EX ALONG THE GIVEN DIRECTION
	record Frame(Vec3 ex, Vec3 ey, Vec3 ez) {
		static Frame along(Vec3 dir) {
			// A DIRECTION SHORTER THAN 1E-4 (SQUARED 1E-8) CANNOT BE NORMALIZED, SO IT FALLS BACK
			// TO +X.
			Vec3 ex = dir.lengthSqr() < 1e-08 ? new Vec3(1.0, 0.0, 0.0) : dir.normalize();
			// NEAR-VERTICAL EX WOULD MAKE EX CROSS WORLD-UP NEARLY ZERO, SO +Z IS USED AS THE
			// HELPER AXIS INSTEAD.
			Vec3 up = Math.abs(ex.y) > 0.95 ? new Vec3(0.0, 0.0, 1.0) : new Vec3(0.0, 1.0, 0.0);
			Vec3 ez = ex.cross(up).normalize();
			// EZ AND EX ARE UNIT AND PERPENDICULAR, SO THEIR CROSS IS ALREADY UNIT AND NEEDS NO
			// NORMALIZE.
			Vec3 ey = ez.cross(ex);
			return new Frame(ex, ey, ez);
		}

		// POINT AT ANGLE A AND RADIUS R IN THE PLANE ACROSS EX
		Vec3 side(double a, double r) {
			// ALWAYS PERPENDICULAR TO EX. A=0 GIVES EZ*R, A=PI/2 GIVES EY*R.
			return ey.scale(Math.sin(a) * r).add(ez.scale(Math.cos(a) * r));
		}
	}

	static void landing(FlightSpec spec, Vec3 pos, Vec3 dir, boolean contact, int variant) {
		// SET BEFORE DISPATCH SO EVERY BRANCH BELOW SPAWNS AT THIS SPEC'S SIZE.
		SIZE = spec.size();
		Vec3 n = surface(pos, dir);
		Vec3 p = pos.subtract(n.scale(0.05));// OFFSET FROM THE SURFACE

		// ORDER MATTERS. DARK WINS EVEN ON CONTACT. FIRE AND HOLY TAKE THEIR OWN PATH ONLY WITHOUT
		// CONTACT, AND ON CONTACT FALL THROUGH TO THE GENERIC PATH.
		if (spec.school() == School.DARK) { darkLanding(spec, p, contact); return; }
		// AFTERMATH IS ADDED ONLY FOR NON-CONTACT LANDINGS. DARK AND LIGHTNING CONTACT ADD NONE.
		if (spec.isFire() && !contact) { fireLanding(spec, p, n, variant); FlightFx.add(new Aftermath(spec, p, n)); return; }
		if (spec.isHoly() && !contact) { holyLanding(spec, p, n); FlightFx.add(new Aftermath(spec, p, n)); return; }
		if (spec.school().art == School.Art.LIGHTNING) {
			if (contact) lightningContact(spec, p, n); else { lightningStrike(spec, p, n); FlightFx.add(new Aftermath(spec, p, n)); }
			return;
		}

		FlightSpec.Tier tier = spec.tier();
		// CONTACT SCALES FROM BODY LENGTH. BODYL 2 GIVES M 0.9.
		float M = contact ? spec.bodyL() * 0.45f : spec.burstScale();
		float after = spec.afterOf();
		Frame fr = Frame.along(n);
		RandomSource r = rnd();

		schoolSpawn(spec, spec.isHoly() ? "holy_flare" : art(g(spec, "flare"), tier), p, Vec3.ZERO,
			(contact ? 1.0f : 0.9f) * M, 6);

		if (contact) {
			for (int i = 0; i < 4; i++) {
				double w = r.nextDouble() * Math.PI * 2.0;
				// TILT SPANS ABOUT -0.36 TO 0.84, SKEWED TOWARD +EY.
				double tilt = (r.nextDouble() - 0.3) * 1.2; // BACK AND SIDE
				double spd = 0.05 + r.nextDouble() * 0.06;
				// THE EX TERM IS NEVER POSITIVE, SO SPRAY NEVER MOVES ALONG THE NORMAL.
				Vec3 vel = fr.ex().scale(-Math.abs(Math.cos(w) * Math.cos(tilt)) * spd * 0.6)
					.add(fr.ey().scale(Math.sin(tilt) * spd)).add(fr.ez().scale(Math.sin(w) * Math.cos(tilt) * spd));
				if (spec.isHoly()) schoolSpawn(spec, "holy_mote", p, vel, 0.3f + M * 0.2f,
					12, FlightParticle.Course.NONE, FlightParticle.Fade.LATE, 0);
				else schoolSpawn(spec, g(spec, "spew"), p, vel, 0.3f + M * 0.2f, 12);
			}
			// CONTACT STOPS HERE: NO RINGS, RAYS, PUFFS OR AFTERMATH.
			return;
		}

		schoolOriented(spec, art(g(spec, "ring"), tier), p, n, 2.4f * M, FlightParticle.Mode.FLAT, 16, 0);
		schoolOriented(spec, art(g(spec, "ring"), tier), p, n, 1.6f * M, FlightParticle.Mode.FLAT, 16, 3);

		if (spec.school().art == School.Art.BLOOD) {
			// CROWN FLARE
			schoolSpawn(spec, art(g(spec, "flare"), FlightSpec.Tier.HUGE), p, Vec3.ZERO, 2.4f * M, 7,
				FlightParticle.Course.NONE, FlightParticle.Fade.LATE, 0);
			// SPLASHES
			int chips = Math.round(18.0f * tier.n);
			for (int i = 0; i < chips; i++) {
				double w = r.nextDouble() * Math.PI * 2.0;
				double tilt = (r.nextDouble() - 0.1) * 1.3; // BACK AND SIDE
				double spd = (0.12 + r.nextDouble() * 0.14) * M;
				Vec3 vel = fr.ex().scale(-Math.abs(Math.cos(w) * Math.cos(tilt)) * spd * 0.4)
					.add(fr.ey().scale(Math.sin(tilt) * spd)).add(fr.ez().scale(Math.sin(w) * Math.cos(tilt) * spd));
				schoolSpawn(spec, g(spec, "trail"), p, vel,
					(0.28f + spec.L() * 0.06f) * vary(), 26, FlightParticle.Course.CHIP, FlightParticle.Fade.NONE, 0);
			}
			int sFlames = Math.round(12.0f * tier.n);
			for (int i = 0; i < sFlames; i++) {
				double w = r.nextDouble() * Math.PI * 2.0;
				double tilt = (r.nextDouble() - 0.2) * 1.4;
				double spd = (0.10 + r.nextDouble() * 0.12) * M;
				Vec3 vel = fr.ex().scale(-Math.abs(Math.cos(w) * Math.cos(tilt)) * spd * 0.4)
					.add(fr.ey().scale(Math.sin(tilt) * spd)).add(fr.ez().scale(Math.sin(w) * Math.cos(tilt) * spd));
				schoolSpawn(spec, "blood_flame", p, vel,
					(0.30f + spec.L() * 0.05f) * vary(), 14, FlightParticle.Course.FIREBALL, FlightParticle.Fade.LATE, r.nextInt(2));
			}
			// CLOUDS
			int puff = 3 + Math.round(2.0f * tier.n);
			for (int i = 0; i < puff; i++) {
				double w = r.nextDouble() * Math.PI * 2.0;
				double rr = r.nextDouble() * 0.6 * M;
				// CLOUDS DRIFT OUT 0.005 PER TICK AND RISE 0.012 TO 0.020.
				schoolSpawn(spec, g(spec, "cloud"), p.add(fr.side(w, rr)), fr.side(w, 0.005).add(0, 0.012 + r.nextDouble() * 0.008, 0),
					(0.9f + 0.4f * M) * vary(), 24, FlightParticle.Course.CLOUD, FlightParticle.Fade.LATE, 2 + r.nextInt(4));
			}
			// GROUND GLOW AND RING
			if (onFloor(p)) {
				schoolSpawn(spec, g(spec, "afterglow"), onGround(p, 0.02), Vec3.ZERO, 3.2f * M, 60,
					FlightParticle.Course.NONE, FlightParticle.Fade.LATE, FlightParticle.Mode.FLAT, UP, 60, 3);
				schoolOriented(spec, art(g(spec, "ring"), tier), onGround(p, 0.04), UP, 3.6f * M, FlightParticle.Mode.FLAT, 14, 2);
			}
		}
		if (spec.school().art == School.Art.GRAVITY) {
			// FLARE AND DOUBLE RING
			schoolSpawn(spec, art(g(spec, "flare"), FlightSpec.Tier.HUGE), p, Vec3.ZERO, 2.4f * M, 9,
				FlightParticle.Course.NONE, FlightParticle.Fade.LATE, 1);
			schoolOriented(spec, art(g(spec, "ring"), tier), p, n, 3.6f * M, FlightParticle.Mode.FLAT, 14, 2);
			schoolOriented(spec, art(g(spec, "ring"), tier), p, n, 2.6f * M, FlightParticle.Mode.FLAT, 14, 5);
			// SPLASH
			int splash = Math.round(12.0f * tier.n);
			for (int i = 0; i < splash; i++) {
				double w = r.nextDouble() * Math.PI * 2.0;
				double tilt = (r.nextDouble() - 0.3) * 1.4;
				double spd = (0.10 + r.nextDouble() * 0.14) * M;
				Vec3 vel = fr.ex().scale(-Math.abs(Math.cos(w) * Math.cos(tilt)) * spd * 0.5)
					.add(fr.ey().scale(Math.sin(tilt) * spd)).add(fr.ez().scale(Math.sin(w) * Math.cos(tilt) * spd));
				schoolSpawn(spec, g(spec, "twinkle"), p, vel,
					0.4f * vary(), 16, FlightParticle.Course.FIREBALL, FlightParticle.Fade.LATE, r.nextInt(3));
			}
			// CLOUDS
			for (int i = 0; i < 3; i++) {
				double w = r.nextDouble() * Math.PI * 2.0;
				schoolSpawn(spec, g(spec, "cloud"), p.add(fr.side(w, 0.4 * M)), fr.side(w, 0.006).add(0, 0.01, 0),
					(1.0f + 0.4f * M) * vary(), 26, FlightParticle.Course.CLOUD, FlightParticle.Fade.LATE, 3 + r.nextInt(4));
			}
		}
		if (spec.school().art == School.Art.ROT) {
			int flies = Math.round(6.0f * tier.n) + 3;
			for (int i = 0; i < flies; i++) {
				double w = r.nextDouble() * Math.PI * 2.0;
				schoolSpawn(spec, "rot_butterfly", p.add(fr.side(w, r.nextDouble() * 0.5 * M)),
					fr.side(w, 0.02).add(0, 0.015 + r.nextDouble() * 0.01, 0),
					(0.34f + 0.12f * M) * vary(), 40 + r.nextInt(12), FlightParticle.Course.FLUTTER, FlightParticle.Fade.LATE, r.nextInt(5));
			}
		}
		// RAYS
		for (int i = 0; i < Math.round(spec.rays() * tier.n); i++) {
			double w = r.nextDouble() * Math.PI * 2.0;
			double tilt = (r.nextDouble() - 0.5) * Math.PI * 0.9;
			// THE EX PART IS -0.7*|SIN(TILT)| MINUS UP TO 0.2, SO RAYS ALWAYS LEAN AGAINST THE
			// NORMAL.
			Vec3 spk = fr.ex().scale(-Math.abs(Math.sin(tilt)) * 0.7 - r.nextDouble() * 0.2)
				.add(fr.ey().scale(Math.cos(tilt) * Math.sin(w))).add(fr.ez().scale(Math.cos(tilt) * Math.cos(w)));
			schoolOriented(spec, g(spec, "ray"), p, spk, (0.9f + r.nextFloat() * 0.5f) * M, FlightParticle.Mode.CROSS, 8, r.nextInt(3));
		}

		// SPEW (NONE FOR GLINT)
		int chips = spec.school().art == School.Art.GLINT ? 0 : Math.round(spec.burst() * tier.n * 1.5f);
		for (int i = 0; i < chips; i++) {
			Vec3 vel = sideways(fr, r, (0.06 + r.nextDouble() * 0.09) * (0.6 + 0.4 * tier.s));
			schoolSpawn(spec, art(g(spec, "spew"), tier), p, vel, (0.42f + spec.L() * 0.1f) * tier.s,
				Math.round(14 * after));
		}
		// CHIPS, MORE AND BIGGER WHEN SHATTERING
		int shards = Math.round(spec.burst() * tier.n / 2.0f) + spec.shatter();
		for (int i = 0; i < shards; i++) {
			double w = r.nextDouble() * Math.PI * 2.0;
			// SHATTERING SPEEDS CHIPS BY 1.6, ENLARGES THEM BY 1.4 AND EXTENDS LIFE FROM 10 TO 16.
			double spd = (0.05 + r.nextDouble() * 0.06) * (spec.shatter() > 0 ? 1.6 : 1.0);
			schoolSpawn(spec, g(spec, "chip"), p, fr.ex().scale(-Math.abs(Math.cos(w)) * spd * 0.5)
					.add(0, 0.05 + r.nextDouble() * 0.05, Math.sin(w) * spd),
				(0.2f + spec.L() * 0.04f) * (spec.shatter() > 0 ? 1.4f : 1.0f),
				spec.shatter() > 0 ? 16 : 10, FlightParticle.Course.CHIP, FlightParticle.Fade.NONE, 0);
		}

		// CORE FLASH
		schoolSpawn(spec, art(g(spec, "twinkle"), tier), p, Vec3.ZERO, 0.7f * M, 16);
		// DIM PUFFS
		int puffs = Math.max(1, Math.round((1.0f + spec.L() * 0.8f) * (0.5f + 0.5f * tier.n)));
		// CAPS CLOUD SIZE AND DRIFT AT 1.3 SO LARGE BURSTS DO NOT GROW PUFFS WITHOUT LIMIT.
		float dimS = Math.min(M, 1.3f);
		for (int i = 0; i < puffs; i++) {
			double w = r.nextDouble() * Math.PI * 2.0;
			double rr = (0.15 + r.nextDouble() * 0.5) * M;
			Vec3 at = p.add(fr.ex().scale(-(0.1 + r.nextDouble() * 0.4) * M)).add(fr.side(w, rr));
			schoolSpawn(spec, g(spec, "cloud"), at,
				fr.ex().scale(-0.004 * dimS).add(0, 0.003 + r.nextDouble() * 0.003, (r.nextDouble() - 0.5) * 0.004),
				(0.7f + r.nextFloat() * 0.5f) * dimS, Math.round(22 * after),
				FlightParticle.Course.CLOUD, FlightParticle.Fade.EARLY, r.nextInt(3));
		}
		// AFTERGLOW
		schoolSpawn(spec, g(spec, "afterglow"), p.add(n.scale(-0.05 * M)), new Vec3(0, 0.001, 0),
			2.2f * M, Math.round(20 * after), FlightParticle.Course.NONE, FlightParticle.Fade.EARLY, 0);

		// LINGERING AFTERMATH
		FlightFx.add(new Aftermath(spec, p, n));
	}

    /**
     * PUBLIC FORM ALWAYS USES VARIANT 0.
     */
    public static void fireLanding(FlightSpec spec, Vec3 where, Vec3 normal) {
        fireLanding(spec, where, normal, 0);
    }

    private static void fireLanding(FlightSpec spec, Vec3 where, Vec3 normal, int variant) {
		SIZE = spec.size();
		FlightSpec.Tier tier = spec.tier();
        // M NEVER DROPS BELOW 0.6, SO TINY SPECS STILL GIVE A VISIBLE BURST.
        float M = Math.max(0.6f, spec.L());
        Frame fr = Frame.along(normal);
		RandomSource r = rnd();

		// FLARE AND RINGS
		schoolSpawn(spec, fire(spec, "fire_flare"), where, Vec3.ZERO, (variant > 0 ? 1.1f * 2.0f : 1.1f) * M, 6);
        schoolSpawn(spec, fire(spec, "fire_ring24"), where, Vec3.ZERO, 2.2f * M, 14,
			FlightParticle.Course.NONE, FlightParticle.Fade.LATE, FlightParticle.Mode.FLAT, normal, variant, 0);
        schoolSpawn(spec, fire(spec, "fire_ring24"), where, Vec3.ZERO, 1.5f * M, 14,
			FlightParticle.Course.NONE, FlightParticle.Fade.LATE, FlightParticle.Mode.FLAT, normal, variant, 3);
		// FIRE SPEW
		for (int i = 0; i < 3 * Math.round(spec.burst() * tier.n * 1.5f); i++) {
			Vec3 v = sideways(fr, r, (0.16 + r.nextDouble() * 0.14) * M);
			schoolSpawn(spec, fire(spec, "flight_fire_spew"), where, v,
				(0.30f + spec.L() * 0.06f) * (0.7f + 0.3f * tier.s) * 1.3f * vary(), 16,
				FlightParticle.Course.FIREBALL, FlightParticle.Fade.LATE, 0);
		}
        // UNLIKE THE GENERIC RAYS, THIS COUNT IGNORES TIER.
        for (int i = 0; i < 3 * spec.rays(); i++) {
			double w = r.nextDouble() * Math.PI * 2.0, tilt = (r.nextDouble() - 0.5) * Math.PI * 0.9;
			Vec3 ray = fr.ex().scale(-Math.abs(Math.sin(tilt)) * 0.7 - 0.2)
				.add(fr.ey().scale(Math.cos(tilt) * Math.sin(w))).add(fr.ez().scale(Math.cos(tilt) * Math.cos(w)));
            schoolOriented(spec, fire(spec, "fire_ray"), where, ray, (1.0f + r.nextFloat() * 0.5f) * M,
				FlightParticle.Mode.CROSS, 8, r.nextInt(3));
		}
		// SMOKE
        float smM = spec.smokeMul();
        // TIER.N 1 AND SMM 1 GIVE 3*5 = 15 PUFFS.
        int smoke = 3 * Math.round((3 + 2 * tier.n) * smM);
        for (int i = 0; i < smoke; i++) {
			double w = r.nextDouble() * Math.PI * 2.0, rr = (0.2 + r.nextDouble() * 0.6) * M;
            // SMOKE SIZE IS CAPPED VIA MIN(M, 1.3) AND GROWS 1.35 ONLY WHEN SMM EXCEEDS 1.
            schoolSpawn(spec, fire(spec, "fire_smoke"), where.add(fr.ex().scale(-0.2 * M)).add(fr.side(w, rr)),
                new Vec3(0, 0.012 + r.nextDouble() * 0.008, 0), 0.98f * Math.min(M, 1.3f) * (smM > 1.0F ? 1.35f : 1.0f) * vary(),
                15, FlightParticle.Course.SMOKE, FlightParticle.Fade.LATE, r.nextInt(3) + 2);
        }
		// GROUND: POOL + PILLAR + CRACK
        if (onFloor(where)) {
			Vec3 gp = onGround(where, 0.02);
            if (spec.pool() > 0f) {
                schoolSpawn(spec, fire(spec, "fire_lava"), onGround(where, 0.015), Vec3.ZERO, spec.pool(), 70,
                    FlightParticle.Course.NONE, FlightParticle.Fade.LATE, FlightParticle.Mode.FLAT, UP, 70, 2);
            }
            // ZERO OR NEGATIVE PILLAR OR POOL VALUES SKIP THAT PIECE.
            if (spec.pillar() > 0f) pillar(spec, onGround(where, 0.0), spec.pillar(), 1.0f, 1.0f);
            schoolSpawn(spec, fire(spec, "fire_crack"), gp, Vec3.ZERO, 2.6f * M, 44, FlightParticle.Course.NONE,
                FlightParticle.Fade.EARLY, FlightParticle.Mode.FLAT, UP, 8, 0);
		}
		// TIER.N 1 GIVES 18 EMBERS.
		embers(spec, where, 3 * Math.round(6.0f * tier.n), M);
        for (int i = 0; i < 3 * Math.round(spec.burst() * tier.n * 2.1f); i++) {
			Vec3 v = sideways(fr, r, (0.14 + r.nextDouble() * 0.14) * M);
            schoolSpawn(spec, fire(spec, "fire_flame"), where, v, (0.3f + spec.L() * 0.05f) * vary(),
                13, FlightParticle.Course.FIREBALL, FlightParticle.Fade.LATE, r.nextInt(3));
		}
		// AFTERGLOW
        schoolSpawn(spec, fire(spec, "fire_afterglow"), where.add(normal.scale(-0.05 * M)), new Vec3(0, 0.001, 0),
            1.8f * M, 22, FlightParticle.Course.NONE, FlightParticle.Fade.EARLY, 0);
	}

	// RISING EMBERS AROUND A POINT
    public static void embers(Vec3 pos, int count, float scale) { embers(null, pos, count, scale); }

    /**
     * A NULL SPEC USES THE PLAIN EMBER NAME AND SKIPS FIRE() LOOKUP. EMBERS START IN A DISC OF
     * RADIUS 0.5*SCALE, UP TO 0.3*SCALE HIGH.
     */
    private static void embers(FlightSpec spec, Vec3 pos, int count, float scale) {
		RandomSource r = rnd();
		for (int i = 0; i < count; i++) {
			double w = r.nextDouble() * Math.PI * 2, rr = r.nextDouble() * 0.5 * scale;
            schoolSpawn(spec, spec == null ? "fire_ember" : fire(spec, "fire_ember"),
                pos.add(Math.cos(w) * rr, r.nextDouble() * 0.3 * scale, Math.sin(w) * rr),
                new Vec3((r.nextDouble() - 0.5) * 0.01, 0.025 + r.nextDouble() * 0.03, (r.nextDouble() - 0.5) * 0.01),
                0.28f * vary(), 18 + r.nextInt(10), FlightParticle.Course.NONE, FlightParticle.Fade.NONE, r.nextInt(6));
        }
    }

	// PILLAR WITHOUT A SPEC
    public static void pillar(Vec3 base, float height) { pillar(base, height, 1.0f); }

    public static void pillar(Vec3 base, float height, float scale) { pillar(base, height, scale, 1.0f); }

    /**
     * NO SPEC: DEFAULT SCALE AND INTENSITY ARE 1.
     */
    public static void pillar(Vec3 base, float height, float scale, float intensity) { pillar(null, base, height, scale, intensity); }

    /**
     * SETS SIZE, THEN USES VARIANT 0.
     */
    public static void handBurst(FlightSpec spec, Vec3 pos, Vec3 dir) {
        SIZE = spec.size();
        handBurst(spec, pos, dir, 0);
    }

    /**
     * SETS SIZE, THEN PASSES FALSE FOR THE FLAG.
     */
    public static void schoolSpew(FlightSpec spec, Vec3 pos, Vec3 dir) {
        SIZE = spec.size();
        schoolSpew(spec, pos, dir, false);
    }
}
