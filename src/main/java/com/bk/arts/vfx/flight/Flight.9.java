package com.bk.arts.vfx.flight;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class Flight {

    /** Scales the flight's dimensions. Set from {@link FlightSpec#size()} in the scripts. */
    static float SIZE = 1f;

    static final Vec3 UP = new Vec3(0, 1, 0);

    /** A tick-driven particle script; {@link #tick()} returns false when finished. */
    public interface Script { boolean tick(); }

    /** A timed surge: birth burst, a surge at {@code rise}, then idle trail with periodic smaller surges (then sink). */
    public static final class Surge implements Script {
        final FlightSpec sp;
        final Vec3 site; final int rise; final int hold; final int sink; final float scale;
        final Vec3 forward;
        /**
         * a is the tick counter, starting at 0; every phase and every periodic spawn is keyed off
         * it.
         */
        int a;
        public Surge(FlightSpec sp, Vec3 site, int rise, int hold, int sink, float scale) {
            this(sp, site, rise, hold, sink, scale, UP);
        }
        /**
         * A surge with a direction {@code forward} (a unit vector). When the direction is roughly
         * horizontal, the fire variant adds flame jets fanning out to both sides, perpendicular to it.
         */
        public Surge(FlightSpec sp, Vec3 site, int rise, int hold, int sink, float scale, Vec3 forward) {
            this.sp = sp; this.site = site; this.rise = rise; this.hold = hold;
            this.sink = sink; this.scale = scale; this.forward = forward;
        }

        @Override
        public boolean tick() {
            // SIZE is one static shared by every script, so each tick sets it from this flight's
            // spec before spawning anything.
            SIZE = sp.size();
            if (a == 0) birth();
            // Timeline example with rise 10, hold 20, sink 8: birth at tick 0 and the full surge
            // at 10. Smaller surges come at 15, 20 and 25, with idle on the other ticks from 11 to
            // 29, and nothing from 30 to 38. With rise 0, birth and surge run on the same tick. A
            // scale below 1 skips the hold phase entirely.
            if (a == rise) surge(scale);
            else if (a > rise && a < rise + hold && scale >= 1f) {
                if (((a - rise) % 5) == 0) surge(scale * .45f);
                else idle();
            }
            a++;
            // Checked after the increment, so the script runs rise + hold + sink + 1 ticks, which
            // is 39 in the example above.
            return a <= rise + hold + sink;
        }

        void birth() {
            // lt is the full span of the script; the crack and lava values are built on top of it.
            var rng = rnd(); Vec3 s = site.add(0, .02, 0); int lt = rise + hold + sink;
            // Smaller surges (scale < 1) get a shorter, lighter ignition.
            float f = 1.6f; boolean line = scale < 1f;
            if (sp.isFire()) {
                // Cast: ignition crack, a lava pool (full size only), an outward ring, smoke and embers.
                schoolSpawn(sp, fire(sp, "fire_crack"), s, Vec3.ZERO, f * 1.6f, lt + (line ? 2 : 6),
                        FlightParticle.Course.NONE, FlightParticle.Fade.EARLY, FlightParticle.Mode.FLAT, UP, line ? 4 : 6, 0);
                if (!line) schoolSpawn(sp, fire(sp, "fire_lava"), site.add(0, .015, 0), Vec3.ZERO,
                        f * 1.1f, lt + 4, FlightParticle.Course.NONE, FlightParticle.Fade.LATE, FlightParticle.Mode.FLAT, UP, lt + 4, 2);
                schoolOriented(sp, fire(sp, "fire_ring24"), s.add(0, .03, 0), UP, f * 1.3f, FlightParticle.Mode.FLAT, 14, 0);
                for (int i = 0; i < 3; i++) schoolSpawn(sp, fire(sp, "fire_smoke"),
                        s.add((rng.nextDouble() - .5) * 0.6, .15, (rng.nextDouble() - .5) * 0.6),
                        new Vec3((rng.nextDouble() - .5) * 0.01, .03, (rng.nextDouble() - .5) * 0.01),
                        0.6f * vary(), 14, FlightParticle.Course.SMOKE, FlightParticle.Fade.LATE, rng.nextInt(2));
                embers(sp, s, 6, 1f); // a sparkle of flecks scattering from the ignition
            } else {
                // Sparkle: ignition ring, a handful of chips, cloud puffs and twinkles.
                schoolOriented(sp, g(sp, "ring"), s.add(0, .03, 0), UP, f * 1.8f, FlightParticle.Mode.FLAT, 16, 0);
                for (int i = 0; i < 6; i++) {
                    double ang = rng.nextDouble() * Math.PI * 2, sp0 = 0.05 + rng.nextDouble() * 0.06;
                    schoolSpawn(sp, g(sp, "chip"), s.add(Math.cos(ang) * 0.2, .10, Math.sin(ang) * 0.2),
                            new Vec3(Math.cos(ang) * sp0 * 0.5, .08 + rng.nextDouble() * .06, Math.sin(ang) * sp0 * 0.5),
                            0.22f, 14, FlightParticle.Course.CHIP, FlightParticle.Fade.NONE, 0);
                }
                for (int i = 0; i < 2; i++) schoolSpawn(sp, g(sp, "cloud"),
                        s.add((rng.nextDouble() - .5) * 0.6, .20, (rng.nextDouble() - .5) * 0.6),
                        new Vec3((rng.nextDouble() - .5) * 0.01, .012, (rng.nextDouble() - .5) * 0.01),
                        0.9f * vary(), 16, FlightParticle.Course.CLOUD, FlightParticle.Fade.EARLY, 0);
                for (int i = 0; i < 3; i++) schoolSpawn(sp, g(sp, "twinkle"),
                        s.add((rng.nextDouble() - .5) * 0.8, .2 + rng.nextDouble() * .4, (rng.nextDouble() - .5) * 0.8),
                        new Vec3(0, .004, 0), 0.4f, 12);
            }
        }

        void idle() {
            var rng = rnd(); Vec3 s = site.add(0, .05, 0);
            if (sp.isFire()) {
                // Fire idle: flickering flames, an occasional rising smoke puff and trailing sparks.
                for (int i = 0; i < 2; i++) {
                    double ang = rng.nextDouble() * Math.PI * 2, r = rng.nextDouble() * 0.3;
                    schoolSpawn(sp, fire(sp, "fire_flame"), s.add(Math.cos(ang) * r, 0, Math.sin(ang) * r),
                            new Vec3(0, .07 + rng.nextDouble() * .05, 0), 0.42f * vary(), 12, FlightParticle.Course.GEYSER, FlightParticle.Fade.LATE, 0);
                }
                // The cadence uses the absolute tick a rather than the time since rise, so puffs
                // fall on multiples of 3 whatever rise is.
                if (a % 3 == 0) schoolSpawn(sp, fire(sp, "fire_smoke"), s.add(0, 1.2, 0),
                        new Vec3(0, .035, 0), 0.6f * vary(), 15, FlightParticle.Course.SMOKE, FlightParticle.Fade.LATE, 0);
                if (a % 2 == 0) embers(sp, s, 1, 0.6f); // the occasional trailing spark
            } else {
                // A rising trail wisp + an occasional twinkle.
                schoolSpawn(sp, g(sp, "trail"), s.add((rng.nextDouble() - .5) * 0.4, .1, (rng.nextDouble() - .5) * 0.4),
                        new Vec3(0, .03 + rng.nextDouble() * .02, 0), 0.45f * vary(), 20);
                if (a % 4 == 0) schoolSpawn(sp, g(sp, "twinkle"), s.add(0, .6, 0), new Vec3(0, .01, 0), 0.4f, 12);
            }
        }

        void surge(float k) {
            // line follows the surge's own scale, not k, so the reduced hold surges (k = scale *
            // .45) still take the full-size branches.
            var rng = rnd(); Vec3 s = site.add(0, .05, 0); boolean line = scale < 1f;
            if (sp.isFire()) {
                // A tall pillar of flame rising from the site.
                pillar(sp, site, (line ? 2.0f : 2.4f) + 1.2f * k, k, line ? 0.7f : 1.0f);

                // Only a mostly-flat direction gets the side jets; a vertical one keeps just the bombs and pillar.
                if (Math.abs(forward.y) < 0.9) {
                    // Flames fanning out to alternating sides, perpendicular to the direction.
                    Vec3 side = new Vec3(-forward.z, 0.0, forward.x).normalize();
                    // The 0.9 guard keeps the horizontal part of a unit forward at least about
                    // 0.44 long. That way side, its horizontal perpendicular, is never normalized
                    // from a zero vector. The count scales with k: 8 at full size, and round(3.6)
                    // = 4 for a hold surge at scale 1.
                    for (int i = 0; i < Math.round(8 * k); i++) {
                        // Alternating signs split the jets evenly between both sides; an odd count
                        // gives the extra jet to the + side.
                        int dir = i % 2 == 0 ? 1 : -1;
                        double jet = 0.05 + rng.nextDouble() * 0.04;
                        // Start points are jittered along forward and lifted up to 0.2, then
                        // pushed 0.1 out to the jet's own side.
                        Vec3 at = s.add(forward.scale((rng.nextDouble() - .5) * 0.5)).add(side.scale(dir * 0.1))
                                .add(0, rng.nextDouble() * 0.20, 0);
                        Vec3 mo = side.scale(dir * jet).add(forward.scale((rng.nextDouble() - .5) * 0.010))
                                .add(0, 0.03 + rng.nextDouble() * .03, 0);
                        schoolSpawn(sp, fire(sp, "fire_flame"), at, mo, 0.30f + rng.nextFloat() * 0.12f, 12,
                                FlightParticle.Course.GEYSER, FlightParticle.Fade.LATE, rng.nextInt(3));
                    }
                }

                // Outward bombs in every direction: mostly embers, some flame puffs.
                for (int i = 0; i < Math.round(8 * k); i++) {
                    // Horizontal speed rs and upward speed vy are drawn separately, so bombs
                    // spread in a cone rather than a sphere.
                    double ang = rng.nextDouble() * Math.PI * 2, rs = 0.04 + rng.nextDouble() * 0.07, vy = 0.16 + rng.nextDouble() * 0.12;
                    // Every index not divisible by 3 is an ember, so two of every three bombs are
                    // embers; for a count of 4, indices 0 and 3 are flames.
                    boolean ember = (i % 3) != 0; // most are glowing embers, some puff flames
                    schoolSpawn(sp, ember ? "fire_ember" : "fire_flame", s,
                            new Vec3(Math.cos(ang) * rs, vy, Math.sin(ang) * rs), (ember ? 0.26f : 0.4f) * vary(),
                            ember ? 26 + rng.nextInt(8) : 14, FlightParticle.Course.BOMB, FlightParticle.Fade.LATE, 0);
                }
                // Smoke plumes rising from high above.
                for (int i = 0; i < 3; i++)
                    schoolSpawn(sp, fire(sp, "fire_smoke"),
                            s.add((rng.nextDouble() - .5) * 0.4, 1.6 + i * 0.5, (rng.nextDouble() - .5) * 0.4),
                            new Vec3((rng.nextDouble() - .5) * 0.008, .035, (rng.nextDouble() - .5) * 0.008),
                            (0.7f + 0.4f * k) * vary(), 16, FlightParticle.Course.SMOKE, FlightParticle.Fade.LATE, 4 + i * 3);
            } else {
                FlightSpec.Tier tier = sp.tier();
                // A brief flare at the origin.
                schoolSpawn(sp, g(sp, "flare"), s.add(0, .4, 0), Vec3.ZERO, 1.3f * k, 6);
                // A flat ring expanding from the origin.
                schoolOriented(sp, g(sp, "ring"), s, UP, 1.6f * k, FlightParticle.Mode.FLAT, 16, 0);
                // Spew: particles rising in a column, fanning slightly outward.
                for (int i = 0; i < Math.round(18 * k); i++) {
                    double ang = rng.nextDouble() * Math.PI * 2, rs = rng.nextDouble() * 0.2;
                    // Rise speed shrinks with k: the factor is 1 at k = 1 and 0.78 at k = .45.
                    double vy = (0.22 + rng.nextDouble() * 0.18) * (0.6 + 0.4 * k);
                    schoolSpawn(sp, art(g(sp, "spew"), tier), s.add(Math.cos(ang) * rs, 0, Math.sin(ang) * rs),
                            new Vec3(Math.cos(ang) * 0.02, vy, Math.sin(ang) * 0.02), 0.62f * vary(),
                            16, FlightParticle.Course.GEYSER, FlightParticle.Fade.NONE, rng.nextInt(4));
                }
                // Trail wisps drifting up and out of the burst.
                for (int i = 0; i < Math.round(8 * k); i++) {
                    double ang = rng.nextDouble() * Math.PI * 2, rs = rng.nextDouble() * 0.35;
                    schoolSpawn(sp, g(sp, "trail"), s.add(Math.cos(ang) * rs, 0.2, Math.sin(ang) * rs),
                            new Vec3(Math.cos(ang) * 0.012, 0.03 + rng.nextDouble() * 0.03, Math.sin(ang) * 0.012),
                            0.62f * vary(), 22 + rng.nextInt(10));
                }
                // Chips scattering outward as bombs.
                for (int i = 0; i < Math.round(8 * k); i++) {
                    double ang = rng.nextDouble() * Math.PI * 2, sp0 = 0.04 + rng.nextDouble() * 0.07;
                    schoolSpawn(sp, g(sp, "chip"), s, new Vec3(Math.cos(ang) * sp0, .16 + rng.nextDouble() * .12, Math.sin(ang) * sp0),
                            0.24f * vary(), 26 + rng.nextInt(8), FlightParticle.Course.BOMB, FlightParticle.Fade.NONE, 0);
                }
                // Clouds high above the burst + a few twinkles.
                for (int i = 0; i < 2; i++)
                    schoolSpawn(sp, g(sp, "cloud"),
                            s.add((rng.nextDouble() - .5) * 0.3, 1.4 + i * 0.4, (rng.nextDouble() - .5) * 0.3),
                            new Vec3(0, 0.02, 0), (0.8f + 0.4f * k) * vary(), 16, FlightParticle.Course.CLOUD, FlightParticle.Fade.EARLY, 2 + i * 3);
                for (int i = 0; i < 3; i++)
                    schoolSpawn(sp, g(sp, "twinkle"),
                            s.add((rng.nextDouble() - .5) * 0.8, .3 + rng.nextDouble() * 1.2, (rng.nextDouble() - .5) * 0.8),
                            new Vec3(0, .01, 0), 0.4f * vary(), 12);
            }
        }
    }
}
