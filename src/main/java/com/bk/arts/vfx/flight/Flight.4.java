package com.bk.arts.vfx.flight;

import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Client-only particle bursts for spells (see {@link FlightParticle}).
 */
@OnlyIn(Dist.CLIENT)
public final class Flight {
    // Live cast size, set from the spec at the start of each burst.
    static float SIZE = 1.0f;
    /**
     * This is the world up vector, used to lay decals face-up on the ground.
     */
    static final Vec3 UP = new Vec3(0.0, 1.0, 0.0);

    /** Tiny local frame: ex = forward, ey/ez = perpendicular plane. */
    record Frame(Vec3 ex, Vec3 ey, Vec3 ez) {
        static Frame along(Vec3 dir) {
            // A zero-length direction (squared length under 1.0e-8, i.e. length under 1.0e-4)
            // falls back to +X, so the frame is always built and never divides by zero.
            Vec3 ex = dir.lengthSqr() < 1.0e-8 ? new Vec3(1, 0, 0) : dir.normalize();
            // The helper up vector switches to +Z when the forward axis is within about 18 degrees
            // of vertical, because crossing two nearly parallel vectors gives a near-zero ez. For
            // example, dir (0,0,2) gives ex (0,0,1), ez (-1,0,0) and ey (0,1,0).
            Vec3 up = Math.abs(ex.y) > 0.95 ? new Vec3(0, 0, 1) : new Vec3(0, 1, 0);
            Vec3 ez = ex.cross(up).normalize();
            // ez and ex are unit and perpendicular, so this cross product is already unit length
            // and needs no normalize.
            Vec3 ey = ez.cross(ex);
            return new Frame(ex, ey, ez);
        }
        /**
         * This gives a point on a circle of radius r in the ey/ez plane: a = 0 lands on ez*r and a
         * = PI/2 lands on ey*r.
         */
        Vec3 side(double a, double r) {
            return ey.scale(Math.sin(a) * r).add(ez.scale(Math.cos(a) * r));
        }
    }

    /** Spew cone along {@code dir} from {@code eye}: flare, rays, filler, twinkles, smoke, plus
     *  school-specific extras for dark and rot art. */
    public static void schoolSpew(FlightSpec sp, Vec3 eye, Vec3 dir, boolean cursor) {
        // This must run before any spawn so the whole burst uses this spec's size. The field is
        // shared, so the next burst overwrites it.
        SIZE = sp.size();
        float L = sp.L();
        Frame f = Frame.along(dir);
        RandomSource lvl = rnd();
        FlightSpec.Tier tier = sp.tier();
        // Muzzle flare.
        schoolSpawn(sp, art(g(sp, "flare"), tier), eye.add(f.ex.scale(0.3)), Vec3.ZERO, 1.3f * L, 6);
        // Narrow cone of cross rays.
        int rays = 4;
        // The filler count scales with L, and L = 0 spawns no filler.
        int n = Math.round(56 * L);                   // filler count
        for (int i = 0; i < rays; i++) {
            double ang = lvl.nextDouble() * Math.PI * 2;
            double spread = lvl.nextDouble() * 0.22;
            // The side offset is added to a unit forward axis and then normalized, so spread acts
            // as the tangent of the off-axis angle. Here 0.22 gives at most about 12 degrees.
            Vec3 d = f.ex.add(f.side(ang, spread)).normalize();
            schoolOriented(sp, g(sp, "ray"), eye.add(d.scale(0.5)), d,
                    (0.8f + lvl.nextFloat() * 0.4f) * L, FlightParticle.Mode.CROSS, 7, lvl.nextInt(2));
        }
        // Filler flying forward on a FIREBALL course, fading late.
        for (int i = 0; i < n; i++) {
            double ang = lvl.nextDouble() * Math.PI * 2;
            // For values in [0,1], x^0.8 is at least x, so the draws lean toward the rim of the
            // cone. The median is about 0.57 instead of 0.5. The 0.28 cap gives about 16 degrees.
            double u = Math.pow(lvl.nextDouble(), 0.8);
            double spread = u * 0.28;
            double spd = 0.20 + lvl.nextDouble() * 0.15;
            // Speed is scaled by L after the random draw, so bigger casts throw farther.
            spd *= L;
            Vec3 d = f.ex.add(f.side(ang, spread)).normalize();
            Vec3 start = eye.add(f.ex.scale(0.15 + lvl.nextDouble() * 0.35));
            // Split the filler 50/50 between cross rays and spew sprites.
            if (i % 2 == 0) {
                schoolSpawn(sp, g(sp, "ray"), start, d.scale(spd),
                        (0.6f + lvl.nextFloat() * 0.3f) * L, 14, FlightParticle.Course.FIREBALL, FlightParticle.Fade.LATE,
                        FlightParticle.Mode.CROSS, d, 0, lvl.nextInt(4));
            } else {
                schoolSpawn(sp, art(g(sp, "spew"), tier), start, d.scale(spd),
                        (0.34f + lvl.nextFloat() * 0.16f) * L, 14, FlightParticle.Course.FIREBALL,
                        FlightParticle.Fade.LATE, lvl.nextInt(4));
            }
        }
        // Sparse twinkles drifting up just beyond the cone.
        int dustN = Math.round(8 * L);
        for (int i = 0; i < dustN; i++) {
            double ang = lvl.nextDouble() * Math.PI * 2;
            // Twinkle spread widens with L.
            double spread = lvl.nextDouble() * 0.5 * L;
            schoolSpawn(sp, g(sp, "twinkle"), eye.add(f.ex.scale(0.6)).add(f.side(ang, spread)),
                    f.ex.scale(0.02).add(0, 0.025 + lvl.nextDouble() * 0.03, 0), 0.28f * vary(),
                    18 + lvl.nextInt(10), FlightParticle.Course.NONE, FlightParticle.Fade.NONE, lvl.nextInt(6));
        }
        // A couple of cloud puffs ahead of the plume, drifting up and forward with a late fade.
        int smokeN = 2;
        for (int i = 0; i < smokeN; i++) {
            // The sideways jitter is on world Z, not on the frame, so it does not turn with the
            // cast direction.
            schoolSpawn(sp, g(sp, "cloud"),
                    eye.add(f.ex.scale(1.6 + lvl.nextDouble()))
                            .add(0, 0.1 + lvl.nextDouble() * 0.4,
                                    (lvl.nextDouble() - 0.5) * 0.5 * L),
                    f.ex.scale(0.03).add(0, 0.012, 0), 0.45f * L * vary(), 14,
                    FlightParticle.Course.SMOKE, FlightParticle.Fade.LATE, 6 + lvl.nextInt(3));
        }
        // Dark art only: dark_soul sprites trail out of the spew.
        if (sp.school().art == School.Art.DARK) {
            // Only DARK art adds these sprites.
            int sn = 3;
            for (int i = 0; i < sn; i++) {
                schoolSpawn(sp, "dark_soul",
                        eye.add(f.ex.scale(0.5 + lvl.nextDouble() * 0.8))
                           .add(f.side(lvl.nextDouble() * Math.PI * 2, 0.3 * L)),
                        f.ex.scale(0.06 + lvl.nextDouble() * 0.04).add(0, 0.01, 0), 0.36f * L * vary(), 26,
                        FlightParticle.Course.TRAIL, FlightParticle.Fade.LATE, lvl.nextInt(3));
            }
        }
        // Rot art only: butterflies flutter out alongside the spew.
        if (sp.school().art == School.Art.ROT) {
            // Only ROT art adds these butterflies.
            int mn = 4;
            for (int i = 0; i < mn; i++) {
                schoolSpawn(sp, "rot_butterfly",
                        eye.add(f.ex.scale(0.4 + lvl.nextDouble() * 0.9))
                           .add(f.side(lvl.nextDouble() * Math.PI * 2, 0.3 * L)),
                        f.ex.scale(0.05 + lvl.nextDouble() * 0.04).add(0, 0.01, 0), 0.34f * L * vary(), 34,
                        FlightParticle.Course.FLUTTER, FlightParticle.Fade.LATE, lvl.nextInt(4));
            }
        }
    }

    /** Holy landing: flare, two rings, a fan of rays, a geyser burst of motes, twinkles, rising dust,
     *  a closing flare, leaves on the huge tier and a fading glow. */
    public static void holyLanding(FlightSpec sp, Vec3 hit, Vec3 n) {
        SIZE = sp.size();
        FlightSpec.Tier t = sp.tier();
        // L (burst scale) drives radii and sizes, and A stretches the lifetimes of the motes and
        // the final glow.
        float L = sp.burstScale(), A = sp.afterOf();
        // The frame follows the surface normal n, so ex points out of the surface.
        Frame f = Frame.along(n);
        RandomSource lvl = rnd();
        // Hot flare ball at the point of impact.
        schoolSpawn(sp, "holy_flare", hit, Vec3.ZERO, 1.4f * L, 8);
        // Two luminous rings, face-on.
        schoolOriented(sp, "holy_ring", hit, n, 2.6f * L, FlightParticle.Mode.FLAT, 16, 0);
        schoolOriented(sp, "holy_ring", hit, n, 1.7f * L, FlightParticle.Mode.FLAT, 16, 3);
        // Light rays fanning out against the normal (cross-decal sunbursts).
        int rays = Math.round(sp.rays() * t.n);
        for (int i = 0; i < rays; i++) {
            double azm = lvl.nextDouble() * Math.PI * 2;
            double tilt = (lvl.nextDouble() - 0.5) * Math.PI * 0.9;
            // The ex term is always at most -0.7*|sin(tilt)|, so every ray leans against the
            // normal. Tilt stays within about 81 degrees either side. The vector is not
            // normalized.
            Vec3 dir = f.ex.scale(-Math.abs(Math.sin(tilt)) * 0.7 - lvl.nextDouble() * 0.2)
                    .add(f.ey.scale(Math.cos(tilt) * Math.sin(azm)))
                    .add(f.ez.scale(Math.cos(tilt) * Math.cos(azm)));
            schoolOriented(sp, "holy_ray", hit, dir, (1.0f + lvl.nextFloat() * 0.6f) * L,
                    FlightParticle.Mode.CROSS, 8, lvl.nextInt(3));
        }
        // Burst of motes on a GEYSER course.
        int moteN = Math.round(sp.burst() * t.n);
        for (int i = 0; i < moteN; i++) {
            double azm = lvl.nextDouble() * Math.PI * 2;
            // Elevation lies in [-0.24, 0.96) radians, so about four in five draws have a positive
            // sin and push along ey.
            double elev = (lvl.nextDouble() - 0.2) * 1.2;             // mostly up, some out
            double spd = 0.07 + lvl.nextDouble() * 0.09;
            // Tier strength t.s = 1 keeps full speed, and t.s = 0 leaves 60% of it.
            spd *= (0.6 + 0.4 * t.s);                                 // tier strength scales the throw
            // The ex component is never positive, so motes never move along the normal.
            Vec3 vel = f.ex.scale(-Math.abs(Math.cos(azm) * Math.cos(elev)) * spd * 0.5)
                    .add(f.ey.scale(Math.sin(elev) * spd + 0.010))
                    .add(f.ez.scale(Math.sin(azm) * Math.cos(elev) * spd));
            // Size uses sp.L(), not the burst scale. Lifetime scales with A, so A = 1.5 gives 24
            // ticks instead of 16.
            schoolSpawn(sp, "holy_mote", hit, vel,
                    (0.30f + sp.L() * 0.08f) * t.s * vary(), Math.round(16 * A),
                    FlightParticle.Course.GEYSER, FlightParticle.Fade.LATE, 0);
        }
        // Fine twinkle glitter.
        int twN = Math.round(4 * t.n);
        for (int i = 0; i < twN; i++) {
            Vec3 p = hit.add(f.side(lvl.nextDouble() * Math.PI * 2, (0.3 + lvl.nextDouble() * 0.6) * L));
            schoolSpawn(sp, "holy_twinkle", p, new Vec3(0, 0.006, 0), 0.40f * t.s, 16);
        }
        // Slowly rising holy_dust around the impact.
        int dustN = Math.round(14 * t.n);
        for (int i = 0; i < dustN; i++) {
            double azm = lvl.nextDouble() * Math.PI * 2;
            double rd = (0.2 + lvl.nextDouble() * 0.9) * L;
            schoolSpawn(sp, "holy_dust", hit.add(f.side(azm, rd)).add(f.ex.scale(-lvl.nextDouble() * 0.3 * L)),
                    f.side(azm, 0.003).add(0, 0.008 + lvl.nextDouble() * 0.008, 0),
                    (0.20f + 0.08f * L) * vary(), 28 + lvl.nextInt(14),
                    FlightParticle.Course.NONE, FlightParticle.Fade.LATE, lvl.nextInt(8));
        }
        // Larger closing flare.
        schoolSpawn(sp, "holy_flare", hit, Vec3.ZERO, 2.0f * L, 8, FlightParticle.Course.NONE,
                FlightParticle.Fade.LATE, 3);
        // Huge tier only: holy_leaf10 sprites drifting down from above the impact.
        int leafN = t == FlightSpec.Tier.HUGE ? 6 : 0;
        // leafN is 0 for every tier except HUGE, so the loop runs zero times there. On HUGE it
        // runs round(6 * t.n) times.
        for (int i = 0; i < Math.round(leafN * t.n); i++) {
            double a3 = lvl.nextDouble() * Math.PI * 2;
            double rd = (0.2 + lvl.nextDouble() * 0.7) * L;
            schoolSpawn(sp, "holy_leaf10", hit.add(0, 0.3 * L, 0).add(f.side(a3, rd)),
                    new Vec3((lvl.nextDouble() - 0.5) * 0.02, -0.012 - lvl.nextDouble() * 0.010,
                            (lvl.nextDouble() - 0.5) * 0.02),
                    0.13f * vary(), 30, FlightParticle.Course.LEAF, FlightParticle.Fade.LATE,
                    lvl.nextInt(4));
        }
        // Light glow dissipation on the impact point.
        schoolSpawn(sp, "holy_glow", hit.add(n.scale(-0.05 * L)), new Vec3(0, 0.002, 0),
                2.0f * L, Math.round(18 * A), FlightParticle.Course.NONE, FlightParticle.Fade.EARLY, 0);
    }

    /** Holy launch (counterpart to {@link #holyLanding}): cast ring and flare at the origin, a little
     *  dust and a few motes riding the throw direction. */
    public static void holyLaunch(FlightSpec sp, Vec3 from, Vec3 dir) {
        SIZE = sp.size();
        float L = sp.burstScale();
        Frame f = Frame.along(dir);
        RandomSource lvl = rnd();
        // Cast ring face-on down the throw, plus a flare.
        schoolOriented(sp, "holy_cast", from, dir, 2.0f * L, FlightParticle.Mode.FLAT, 16, 0);
        schoolSpawn(sp, "holy_flare", from, Vec3.ZERO, 1.0f * L, 8);
        // Dust drifting up around the origin.
        for (int i = 0; i < 6; i++) {
            double a = lvl.nextDouble() * Math.PI * 2;
            double rd = 0.1 + lvl.nextDouble() * 0.3;
            schoolSpawn(sp, "holy_dust", from.add(f.side(a, rd)),
                    f.ex.scale(0.01).add(0, 0.008, 0), 0.20f * vary(), 20, FlightParticle.Course.NONE,
                    FlightParticle.Fade.LATE, lvl.nextInt(3));
        }
        // A handful of motes riding the throw direction.
        for (int i = 0; i < 4; i++) {
            double a2 = lvl.nextDouble() * Math.PI * 2;
            double rd2 = 0.02 + lvl.nextDouble() * 0.03;
            // Motes move forward at 0.05 to 0.10 plus a sideways jitter of 0.02 to 0.05.
            schoolSpawn(sp, "holy_mote", from,
                    f.ex.scale(0.05 + lvl.nextDouble() * 0.05).add(f.side(a2, rd2)),
                    0.26f + sp.L() * 0.05f, 14, FlightParticle.Course.NONE, FlightParticle.Fade.LATE, 0);
        }
    }

    /** Holy burst, one layout per variant (2, 3, 4, anything else is the default). */
    public static void holyBurst(FlightSpec sp, Vec3 hit, Vec3 n, int variant) {
        SIZE = sp.size();
        float L = sp.L();
        Frame f = Frame.along(n);
        RandomSource lvl = rnd();
        // Only variant 2 and the default layout place effects on ground. Variants 3 and 4 work
        // from hit.
        Vec3 ground = onGround(hit, 0.030);
        // Flare just above the hit point.
        schoolSpawn(sp, "holy_flare", hit.add(0, 0.40, 0), Vec3.ZERO, 1.6f * L, 8);
        // Every variant branch returns, so only the default layout reaches the code after these
        // ifs. The flare above is shared by all variants.
        if (variant == 4) {
            // (4): cast ring on the ground and a glow, with rising leaves and motes, plus twinkles.
            schoolOriented(sp, "holy_cast", hit.add(0, 0.05, 0), UP, 2.4f * L, FlightParticle.Mode.FLAT, 20, 0);
            schoolSpawn(sp, "holy_glow", hit.add(0, 1.0, 0), new Vec3(0, 0.004, 0), 2.6f * L, 24,
                    FlightParticle.Course.NONE, FlightParticle.Fade.LATE, 0);
            for (int i = 0; i < 14; i++) {
                double a = lvl.nextDouble() * Math.PI * 2;
                double rd = 0.4 + lvl.nextDouble() * 0.7;
                // This ring is laid out on world X/Z around hit and ignores the normal frame.
                Vec3 p = hit.add(Math.cos(a) * rd, 0.10 + lvl.nextDouble() * 0.4, Math.sin(a) * rd);
                // Indices 0, 3, 6, 9 and 12 spawn leaves, so this gives 5 leaves and 9 motes.
                if (i % 3 == 0) {
                    schoolSpawn(sp, "holy_leaf10", p, new Vec3((lvl.nextDouble() - 0.5) * 0.01,
                            0.020 + lvl.nextDouble() * 0.015, (lvl.nextDouble() - 0.5) * 0.01),
                            0.13f * vary(), 34, FlightParticle.Course.LEAF, FlightParticle.Fade.LATE,
                            lvl.nextInt(6));
                } else {
                    schoolSpawn(sp, "holy_mote", p, new Vec3(0, 0.025 + lvl.nextDouble() * 0.020, 0),
                            0.30f * vary(), 26, FlightParticle.Course.NONE, FlightParticle.Fade.LATE,
                            lvl.nextInt(6));
                }
            }
            for (int i = 0; i < 5; i++) {
                schoolSpawn(sp, "holy_twinkle", hit.add((lvl.nextDouble() - 0.5) * 1.4,
                        0.5 + lvl.nextDouble() * 1.6, (lvl.nextDouble() - 0.5) * 1.4),
                        new Vec3(0, 0.006, 0), 0.40f * vary(), 14, FlightParticle.Course.NONE,
                        FlightParticle.Fade.NONE, lvl.nextInt(10));
            }
            return;
        }
        if (variant == 2) {
            // (2): three concentric holy rings face-up on the ground, spoke rays, and a shower of
            // motes climbing off it.
            for (int r = 0; r < 3; r++) {
                // Ring sizes are 2.0, 3.6 and 5.2 times L.
                schoolOriented(sp, "holy_ring", ground, UP, (2.0f + r * 1.6f) * L, FlightParticle.Mode.FLAT, 18, r * 3);
                for (int s = 0; s < 6; s++) {
                    // Each ring's six spokes are 60 degrees apart, and each ring is turned 1
                    // radian from the previous one. Spoke radii are 1.0, 1.8 and 2.6 times L,
                    // while the 0.5 height is not scaled.
                    double a = s * Math.PI / 3 + r;
                    schoolOriented(sp, "holy_ray", ground.add(Math.cos(a) * (1.0 + r * 0.8) * L,
                            0.5, Math.sin(a) * (1.0 + r * 0.8) * L), UP, 1.4f * L, FlightParticle.Mode.CROSS, 8, r * 3);
                }
            }
            int mn = Math.round(30 * L);
            for (int i = 0; i < mn; i++) {
                double a = lvl.nextDouble() * Math.PI * 2;
                double rd = lvl.nextDouble() * 3.6 * L;
                // Even indices give motes and odd indices give dust.
                schoolSpawn(sp, i % 2 == 0 ? "holy_mote" : "holy_dust", ground.add(Math.cos(a) * rd, 0.10, Math.sin(a) * rd),
                        new Vec3(0, 0.030 + lvl.nextDouble() * 0.03, 0), 0.30f * vary(), 16,
                        FlightParticle.Course.GEYSER, FlightParticle.Fade.LATE, lvl.nextInt(8));
            }
            return;
        }
        if (variant == 3) {
            // (3): cast ring along the direction, a forward spray of twinkles and motes, and a few
            // holy leaves.
            schoolOriented(sp, "holy_cast", hit.add(f.ex.scale(0.3)), n, 2.4f * L, FlightParticle.Mode.FLAT, 16, 0);
            int sp2 = Math.round(40 * L);
            for (int i = 0; i < sp2; i++) {
                double a = lvl.nextDouble() * Math.PI * 2;
                // This uses the same rim bias as the spew filler, but the 0.6 spread reaches about
                // 31 degrees.
                double u = Math.pow(lvl.nextDouble(), 0.7);
                double rd = u * 0.6;
                double spd = (0.18 + lvl.nextDouble() * 0.14) * L;
                Vec3 d = f.ex.add(f.side(a, rd)).normalize();
                // One in three particles is a twinkle.
                schoolSpawn(sp, i % 3 == 0 ? "holy_twinkle" : "holy_mote", hit.add(f.ex.scale(0.2)), d.scale(spd),
                        0.30f * L * vary(), 14, FlightParticle.Course.FIREBALL, FlightParticle.Fade.LATE,
                        lvl.nextInt(3));
            }
            int lf = Math.round(3 * L);
            for (int i = 0; i < lf; i++) {
                double a = lvl.nextDouble() * Math.PI * 2;
                double rd = lvl.nextDouble() * 0.5;
                double spd = 0.12 + lvl.nextDouble() * 0.10;
                Vec3 d = f.ex.add(f.side(a, rd)).normalize();
                schoolSpawn(sp, "holy_leaf10", hit.add(f.ex.scale(0.3)), d.scale(spd), 0.13f * vary(), 26,
                        FlightParticle.Course.LEAF, FlightParticle.Fade.LATE, 0);
            }
            return;
        }
        // Default: cast and ring on the ground, eight rays around, motes rising, leaves falling from
        // above, and a glow.
        schoolOriented(sp, "holy_cast", ground, UP, 3.4f * L, FlightParticle.Mode.FLAT, 18, 0);
        schoolOriented(sp, "holy_ring", ground, UP, 5.0f * L, FlightParticle.Mode.FLAT, 20, 3);
        for (int i = 0; i < 8; i++) {
            // There are eight spokes 45 degrees apart. Integer division makes the last argument
            // 0,0,0,1,1,1,2,2.
            double a = i * Math.PI / 4;
            schoolOriented(sp, "holy_ray", ground.add(Math.cos(a) * 1.2 * L, 0.9, Math.sin(a) * 1.2 * L),
                    UP, 2.4f * L, FlightParticle.Mode.CROSS, 9, i / 3);
        }
        int mn = Math.round(36 * L);
        for (int i = 0; i < mn; i++) {
            double a = lvl.nextDouble() * Math.PI * 2;
            double rd = lvl.nextDouble() * 0.6;
            double spd = 0.12 + lvl.nextDouble() * 0.10;
            // One in four particles is a twinkle.
            schoolSpawn(sp, i % 4 == 0 ? "holy_twinkle" : "holy_mote",
                    ground.add(Math.cos(a) * rd, 0.10, Math.sin(a) * rd),
                    new Vec3(Math.cos(a) * spd * 0.35, spd * 1.4, Math.sin(a) * spd * 0.35), 0.32f * L * vary(), 18,
                    FlightParticle.Course.GEYSER, FlightParticle.Fade.LATE, lvl.nextInt(3));
        }
        // Vertical speed is four times the outward speed. For example, spd 0.12 gives 0.168 up and
        // 0.042 out.
        int sp3 = Math.round(8 * L);
        for (int i = 0; i < sp3; i++) {
            double a3 = lvl.nextDouble() * Math.PI * 2;
            double rd3 = 0.5 + lvl.nextDouble() * 1.6;
            schoolSpawn(sp, "holy_leaf10", ground.add(Math.cos(a3) * rd3, 1.8 + lvl.nextDouble(), Math.sin(a3) * rd3),
                    new Vec3((lvl.nextDouble() - 0.5) * 0.02, -0.010, (lvl.nextDouble() - 0.5) * 0.02), 0.13f * vary(), 34,
                    FlightParticle.Course.LEAF, FlightParticle.Fade.LATE, 4 + lvl.nextInt(8));
        }
        schoolSpawn(sp, "holy_glow", ground.add(0, 1.0, 0), new Vec3(0, 0.004, 0), 3.0f * L, 20,
                FlightParticle.Course.NONE, FlightParticle.Fade.EARLY, 0);
    }

    /** Ground shatter: crack decals, rings of flat rays, twinkles, smoke and flying deepslate chips. */
    public static void groundShatter(FlightSpec sp, Vec3 hit, float size) {
        // Particle counts here are fixed. size only scales radii and decal sizes, and sp's scale
        // is not used for them.
        SIZE = sp.size();
        RandomSource lvl = rnd();
        // Smaller cracks sit 0.005 below c, so the large decal stays on top where they overlap.
        Vec3 c = hit.add(0, 0.03, 0);
        // A large face-up crack decal.
        schoolSpawn(sp, "stone_crack", c, Vec3.ZERO, size * 1.3f, 40,
                FlightParticle.Course.NONE, FlightParticle.Fade.LATE,
                FlightParticle.Mode.FLAT, UP, 6, 0);
        // Six smaller cracks around it.
        for (int i = 0; i < 6; i++) {
            // The cracks are six even 60-degree slots, each jittered by up to 0.5 rad.
            double a = i * Math.PI * 2 / 6 + lvl.nextDouble() * 0.5;
            // Crack distance is 0.55 to 0.85 times size.
            double r = size * (0.55 + lvl.nextDouble() * 0.3);
            schoolSpawn(sp, "stone_crack", c.add(Math.cos(a) * r, -0.005, Math.sin(a) * r), Vec3.ZERO,
                    size * (0.50f + lvl.nextFloat() * 0.25f), 34, FlightParticle.Course.NONE,
                    FlightParticle.Fade.LATE, FlightParticle.Mode.FLAT, UP, 6, 1 + lvl.nextInt(3));
        }
        // Two offset rings of flat rays near the core.
        for (int r = 0; r < 2; r++) {
            for (int s = 0; s < 8; s++) {
                // The second ring is turned 0.4 rad so its rays fall between those of the first.
                // The last argument runs 1..3 on ring 0 and 10..12 on ring 1.
                double a = s * Math.PI * 2 / 8 + r * 0.4;
                Vec3 dir = new Vec3(Math.cos(a), 0, Math.sin(a));
                schoolOriented(sp, g(sp, "ray"), hit.add(Math.cos(a) * size * 0.45, 0.05, Math.sin(a) * size * 0.45),
                        dir, size * 0.8f, FlightParticle.Mode.FLAT, 10, 1 + r * 9 + s % 3);
            }
        }
        // Rising twinkles.
        for (int i = 0; i < 14; i++) {
            double a = lvl.nextDouble() * Math.PI * 2;
            double r = lvl.nextDouble() * size;
            schoolSpawn(sp, g(sp, "twinkle"), hit.add(Math.cos(a) * r, 0.10, Math.sin(a) * r),
                    new Vec3(0, 0.015, 0), 0.30f * vary(), 20, FlightParticle.Course.NONE, FlightParticle.Fade.LATE,
                    2 + lvl.nextInt(10));
        }
        // Smoke puffs drifting outward.
        for (int i = 0; i < 10; i++) {
            double a = lvl.nextDouble() * Math.PI * 2;
            double r = size * (0.3 + lvl.nextDouble() * 0.5);
            schoolSpawn(sp, g(sp, "cloud"), hit.add(Math.cos(a) * r, 0.15, Math.sin(a) * r),
                    new Vec3(Math.cos(a) * 0.03, 0.010, Math.sin(a) * 0.03), 0.60f * vary(), 16,
                    FlightParticle.Course.SMOKE, FlightParticle.Fade.LATE, lvl.nextInt(3));
        }
        // Deepslate chips thrown up and outward, each with a random axis.
        for (int i = 0; i < 24; i++) {
            double a = lvl.nextDouble() * Math.PI * 2;
            double s = 0.08 + lvl.nextDouble() * 0.08;
            // Chip size is a fixed 0.07 whatever size is. The spin axis is a random direction,
            // normalized.
            schoolSpawn(sp, "deepslate_chip", hit.add(0, 0.2, 0), new Vec3(Math.cos(a) * s,
                    0.15 + lvl.nextDouble() * 0.15, Math.sin(a) * s), 0.07f, 22,
                    FlightParticle.Course.CHIP, FlightParticle.Fade.LATE, FlightParticle.Mode.CUBE,
                    new Vec3(lvl.nextDouble() - 0.5, lvl.nextDouble() - 0.5, lvl.nextDouble() - 0.5).normalize(), -1, 0);
        }
    }

}
