package com.bk.arts.vfx.flight;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class Flight {

    /**
     * Each entry point assigns this from spec.size() before spawning anything.
     */
    static float SIZE = 1f;

    static final Vec3 UP = new Vec3(0, 1, 0);
    record Frame(Vec3 ex, Vec3 ey, Vec3 ez) {
        /**
         * Builds an orthonormal frame with ex along d. A near-zero d falls back to +X. When ex is
         * within about 18 degrees of vertical (|y| > 0.95), the reference switches to +Z so the
         * cross product does not collapse to zero length.
         */
        static Frame along(Vec3 d) {
            Vec3 ex = d.lengthSqr() < 1.0e-8 ? new Vec3(1, 0, 0) : d.normalize();
            Vec3 ref = Math.abs(ex.y) > 0.95 ? new Vec3(0, 0, 1) : new Vec3(0, 1, 0);
            Vec3 ez = ex.cross(ref).normalize();
            // Both ez and ex are unit and perpendicular, so ey needs no normalizing.
            Vec3 ey = ez.cross(ex);
            return new Frame(ex, ey, ez);
        }

        /**
         * Returns a point on the circle of radius mag around ex. Theta 0 gives ez * mag, and theta
         * PI/2 gives ey * mag.
         */
        Vec3 side(double theta, double mag) {
            return ey.scale(Math.sin(theta) * mag).add(ez.scale(Math.cos(theta) * mag));
        }
    }

    public static void trail(FlightSpec spec, List<Vec3> path, Vec3 dir, Vec3 vel,
                             boolean haloOnly, int tick, int seed) {
        // SIZE is set before the path-length check, so even an early return leaves it holding this
        // spec's size.
        SIZE = spec.size();
        // A path needs two points to interpolate between.
        if (path.size() < 2) return;
        FlightSpec.Tier t = spec.tier();
        RandomSource rng = rnd();
        // Halo mode always uses a single stream. Otherwise there is at least one stream. For
        // example, trail 0.5 and n 4 on fire give round(0.5 * 4 * 3) = 6.
        int streams = haloOnly ? 1
                : Math.max(1, Math.round(spec.trail() * t.n * (spec.isFire() ? 3f : 1f)));
        Frame fr = Frame.along(dir);
        for (int i = 0; i < streams; i++) {
            int gate = haloOnly ? 1 : 2;
            // Stream gate: a gate of 1 lets one residue in four through, a gate of 2 lets half
            // through. The 3 and 7 factors stagger which streams fire on which tick.
            if ((tick * 3 + i * 7 + seed) % 4 >= gate) continue;
            // Raising the uniform draw to the power 1.6 biases hosts toward the start of the path.
            // For example, 0.5 becomes about 0.33.
            double f = Math.pow(rng.nextDouble(), 1.6);
            // f is below 1, so host is at most size - 2. The clamps below keep both indices in
            // range, and hv lerps between two neighbouring path points.
            int host = (int) Math.floor(f * Math.max(1, path.size() - 1));
            int h0 = Math.min(host, path.size() - 1);
            int h1 = Math.min(host + 1, path.size() - 1);
            Vec3 hv = path.get(h0).add(path.get(h1).subtract(path.get(h0)).scale(rng.nextDouble()));
            double theta = rng.nextDouble() * Math.PI * 2;
            double mag = spec.rw() * 0.35;
            Vec3 off = fr.side(theta, 1.0);
            if (spec.isFire()) {
                // Stepping by the golden angle (about 2.4 rad) spreads successive ticks and
                // streams evenly around the axis without repeating a pattern.
                double roll = (tick * 2 + i) * 2.39996 + seed;
                // Bright and dim puffs alternate. Bright ones sit farther out (1.15 vs 0.7 of mag)
                // and further back along ex (0.12 vs 0.02 of L).
                boolean bright = (tick + i) % 2 == 0;
                Vec3 o = fr.side(roll, 1.0);
                double offMag = mag * (bright ? 1.15 : 0.7);
                double recess = (bright ? 0.12 : 0.02) * spec.L();
                schoolSpawn(spec, fire(spec, "fire_flame"),
                        hv.add(o.scale(offMag)).subtract(fr.ex.scale(recess)),
                        vel.scale(0.9).add(o.scale(0.02 + rng.nextDouble() * 0.015))
                                .add(0, 0.008, 0),
                        (0.28f + spec.L() * 0.06f) * (bright ? 1.1f : 0.9f)
                                * (0.9f + rng.nextFloat() * 0.2f),
                        24, FlightParticle.Course.TRAIL, FlightParticle.Fade.LATE, 0);
                if (t.big) {
                    schoolSpawn(spec, fire(spec, "flight_fire_spew"),
                            hv.add(off.scale(mag)),
                            vel.scale(0.9).add(off.scale(0.004)).add(0, 0.004, 0),
                            (0.3f + spec.L() * 0.08f) * (0.7f + 0.3f * t.s) * 1.3f * vary(),
                            28, FlightParticle.Course.TRAIL, FlightParticle.Fade.LATE, 0);
                }
            } else if (spec.school().art == School.Art.GRAVITY) {
                schoolSpawn(spec, g(spec, "trail"),
                        hv.add(off.scale(mag * 2.2)),
                        vel.scale(0.9).subtract(off.scale(0.02)).add(0, -0.002, 0),
                        (0.3f + spec.L() * 0.07f) * (0.7f + 0.3f * t.s) * vary(), 16,
                        FlightParticle.Course.TRAIL, FlightParticle.Fade.LATE, 0);
                // The first stream gets an extra twinkle on even ticks only.
                if (i == 0 && tick % 2 == 0)
                    schoolSpawn(spec, g(spec, "twinkle"),
                            hv.add(off.scale(mag * 3.0)),
                            vel.scale(0.7).subtract(off.scale(0.03)),
                            (0.36f + spec.L() * 0.08f) * vary(), 12,
                            FlightParticle.Course.TRAIL, FlightParticle.Fade.LATE, 0);
            } else if (spec.school() == School.DARK) {
                schoolSpawn(spec, "dark_flame",
                        hv.add(off.scale(mag)), vel.scale(0.5).add(0, 0.003, 0),
                        0.32f * vary(), 14, FlightParticle.Course.TRAIL, FlightParticle.Fade.LATE, 0);
                if (i == 0) {
                    schoolSpawn(spec, "dark_frost_mote", hv, vel.scale(0.5).add(off.scale(0.015)),
                            0.24f * vary(), 14, FlightParticle.Course.TRAIL, FlightParticle.Fade.LATE, 0);
                }
                if (i == 0 && tick % 3 == 1) {
                    schoolSpawn(spec, "dark_cloud", hv,
                            vel.scale(0.3).add(0, 0.003, 0), 0.48f * vary(), 14,
                            FlightParticle.Course.CLOUD, FlightParticle.Fade.LATE, 2);
                }
            } else if (spec.school().art == School.Art.LIGHTNING) {
                // Sparks and crackles come only from the first stream, so their count does not
                // grow with streams.
                if (i == 0) {
                    schoolSpawn(spec, "lightning_spark",
                            hv.add(off.scale(mag * 1.4)),
                            vel.scale(0.35).add(off.scale(0.015)),
                            (0.24f + spec.L() * 0.05f) * vary(),
                            5 + rng.nextInt(3), FlightParticle.Course.TRAIL, FlightParticle.Fade.NONE, 0);
                    if (tick % 3 == 0) {
                        schoolOriented(spec, "lightning_crackle",
                                hv.subtract(fr.ex.scale(spec.bodyL() * 0.15)), fr.ex,
                                (0.35f + spec.L() * 0.1f) * vary(),
                                FlightParticle.Mode.CROSS, 4, 0);
                    }
                }
                if (i == 0 && tick % 3 == 0) {
                    schoolSpawn(spec, g(spec, "twinkle"),
                            hv.add(off.scale(mag * 2.0)), off.scale(0.004),
                            0.16f * vary(), 10,
                            FlightParticle.Course.NONE, FlightParticle.Fade.LATE, 0);
                }
            } else if (spec.school().art == School.Art.BLOOD) {
                Vec3 o2 = fr.side((tick * 2 + i) * 2.39996 + seed, 1.0);
                schoolSpawn(spec, "blood_flame",
                        hv.add(o2.scale(mag * 1.1)).subtract(fr.ex.scale(0.06 * spec.L())),
                        vel.scale(0.88).add(o2.scale(0.015)).add(0, 0.01, 0),
                        (0.26f + spec.L() * 0.06f) * vary(), 20,
                        FlightParticle.Course.TRAIL, FlightParticle.Fade.LATE, 0);
                if (i == 0 && tick % 2 == 1)
                    schoolSpawn(spec, g(spec, "trail"),
                            hv.add(off.scale(mag)),
                            vel.scale(0.3).add(off.scale(0.01)),
                            (0.26f + spec.L() * 0.07f) * vary(), 18,
                            FlightParticle.Course.CHIP, FlightParticle.Fade.NONE, 0);
            } else if (spec.school().art == School.Art.ROT) {
                // The first stream alternates butterflies on even ticks with trail dust on odd
                // ticks. All other streams always use trail dust.
                if (i == 0 && tick % 2 == 0) {
                    schoolSpawn(spec, "rot_butterfly",
                            hv.add(off.scale(mag * 1.3)),
                            vel.scale(0.5).add(off.scale(0.01)).add(0, 0.008, 0),
                            (0.3f + spec.L() * 0.06f) * vary(),
                            36 + rng.nextInt(10),
                            FlightParticle.Course.FLUTTER, FlightParticle.Fade.LATE, 0);
                } else {
                    schoolSpawn(spec, g(spec, "trail"),
                            hv.add(off.scale(mag)),
                            off.scale(0.006).add(0, 0.003, 0),
                            (0.4f + spec.L() * 0.12f) * (0.6f + 0.4f * t.s), 22);
                }
            } else if (spec.isHoly()) {
                // Every third stream uses the larger mote, and the rest use dust.
                schoolSpawn(spec, i % 3 == 0 ? "holy_mote" : "holy_dust",
                        hv.add(off.scale(mag)), off.scale(0.004).add(0, 0.006, 0),
                        (i % 3 == 0 ? 0.3f + spec.L() * 0.08f : 0.22f + spec.L() * 0.05f)
                                * (0.7f + 0.3f * t.s) * vary(),
                        26, FlightParticle.Course.NONE, FlightParticle.Fade.LATE, 0);
                if (t == FlightSpec.Tier.HUGE && i == 0 && tick % 2 == 0)
                    schoolSpawn(spec, "holy_leaf10",
                            hv.add(off.scale(mag * 1.5)),
                            new Vec3((rng.nextDouble() - 0.5) * 0.015,
                                    -0.01 - rng.nextDouble() * 0.008,
                                    (rng.nextDouble() - 0.5) * 0.015),
                            0.13f * vary(), 30,
                            FlightParticle.Course.LEAF, FlightParticle.Fade.LATE, 0);
            } else {
                // Small glint trails are shrunk to 70%.
                float s = (t == FlightSpec.Tier.SMALL && spec.school().art == School.Art.GLINT)
                        ? 0.7f : 1f;
                schoolSpawn(spec, g(spec, "trail"),
                        hv.add(off.scale(mag)),
                        off.scale(0.006).add(0, 0.003, 0),
                        (0.45f + spec.L() * 0.14f) * (0.6f + 0.4f * t.s) * s,
                        24 + rng.nextInt(16));
            }
        }
        // The fire ring spawns every fourth tick at the head of the path. Halo mode skips it.
        if (spec.isFire() && !haloOnly && tick % 4 == 0) {
            FlightParticle ring = schoolOriented(spec, fire(spec, "fire_tring24"), path.get(0), dir,
                    1.35f * spec.bodyL(), FlightParticle.Mode.FLAT, 18, 0);
            // grow is applied only when the ring actually spawned.
            if (ring != null) ring.grow(0.3f);
        }
        // The seed picks which tick in each cycle of nine spawns the twinkle.
        if (tick % 9 == seed * 4 % 9 && path.size() > 4) {
            // nextInt(size - 3) + 2 picks an index from 2 to size - 2. The size > 4 check
            // guarantees a positive bound and at least two candidates.
            Vec3 twin = path.get(2 + rng.nextInt(path.size() - 3));
            schoolSpawn(spec, spec.isHoly() ? "holy_twinkle" : fam(spec, g(spec, "twinkle"), "fire_twinkle"), twin, new Vec3(0, 0.002, 0),
                    (0.34f + spec.L() * 0.12f) * t.s, 12);
        }
    }

    public static void dissolve(FlightSpec spec, Vec3 tail, Vec3 axis) {
        SIZE = spec.size();
        RandomSource rng = rnd();
        Frame fr = Frame.along(axis);
        double ct = Math.cos(spec.tilt()), st = Math.sin(spec.tilt());
        Vec3 ex = fr.ex;
        // Rotates ey and ez about ex by the spec's tilt. ex is left unchanged.
        Vec3 ey = fr.ey.scale(ct).add(fr.ez.scale(st));
        Vec3 ez = fr.ey.scale(-st).add(fr.ez.scale(ct));
        // A curve of zero or less falls back to 1, so curl and halfEnd never collapse to zero.
        float sw = spec.figure().curve <= 0 ? 1f : spec.figure().curve;
        float curl = 20f * sw;
        // Positions below are in units of bodyL / 32.
        float kS = spec.bodyL() / 32f;
        int N = 28;
        for (int i = 0; i < N; i++) {
            // p runs over cell centres in (-1, 1). With N = 28 it spans -0.964 to 0.964, so r is
            // never exactly 0.
            float p = ((i + 0.5f) / N) * 2 - 1;
            float r = (float) Math.sqrt(Math.max(0, 1 - p * p));
            // c is 29 at the centre (r = 1) and drops toward 29 - curl at the edges. With sw 1 and
            // p 0.964, r is about 0.27, so c is about 14.3.
            float c = 29f - curl + curl * r;
            float halfEnd = (2f + 6f * r) * sw;
            for (int side = 0; side < 2; side++) {
                // Side 0 sits at 0.2 and side 1 at 0.8 of halfEnd behind c.
                float off = halfEnd * (0.2f + 0.6f * side);
                // Across ez the spread is ±14 units times p. Along ey there is random jitter of up
                // to ±0.03.
                Vec3 at = tail.add(ex.scale(kS * (c - off - 16f)))
                        .add(ez.scale(kS * (p * 14f))).add(ey.scale((rng.nextDouble() - 0.5) * 0.06));
                Vec3 v = ex.scale(0.04 + rng.nextDouble() * 0.04).add(ez.scale(p * 0.012))
                        .add(ey.scale((rng.nextDouble() - 0.5) * 0.01)).add(0, 0.004, 0);
                // Every third (i + side) cell spawns a twinkle instead of trail dust.
                boolean twinkle = (i + side) % 3 == 0;
                if (spec.isHoly()) {
                    schoolSpawn(spec, twinkle ? "holy_twinkle" : "holy_dust", at, v,
                            (twinkle ? 0.34f : 0.26f) * vary(), 14 + rng.nextInt(8),
                            FlightParticle.Course.TRAIL, FlightParticle.Fade.LATE, rng.nextInt(3));
                } else {
                    schoolSpawn(spec, twinkle ? g(spec, "twinkle") : g(spec, "trail"), at, v,
                            (twinkle ? 0.36f : 0.3f) * vary(), 14 + rng.nextInt(8),
                            FlightParticle.Course.TRAIL, FlightParticle.Fade.LATE, rng.nextInt(3));
                }
            }
        }
        schoolSpawn(spec, spec.isHoly() ? "holy_flare" : art(g(spec, "flare"), spec.tier()), tail, Vec3.ZERO,
                1.2f * spec.burstScale(), 8,
                FlightParticle.Course.NONE, FlightParticle.Fade.LATE, 0);
        for (int i = 0; i < 4; i++) {
            // Four clouds spread ±12 units across ez, sitting 0.2 behind the tail along ex.
            Vec3 at = tail.add(ez.scale((rng.nextDouble() - 0.5) * 24.0 * kS)).add(ex.scale(-0.2));
            schoolSpawn(spec, spec.isHoly() ? "holy_glow" : g(spec, "cloud"), at, ex.scale(0.01).add(0, 0.006, 0), 0.7f * vary(),
                    14, FlightParticle.Course.CLOUD, FlightParticle.Fade.EARLY, rng.nextInt(3));
        }
    }

    public static void lightningStrike(FlightSpec spec, Vec3 anchor, Vec3 axis) {
        SIZE = spec.size();
        float kS = spec.burstScale();
        RandomSource rng = rnd();
        boolean floor = onFloor(anchor);
        // On a floor the bolt base moves to ground level. In the air it stays at the anchor.
        Vec3 p = floor ? onGround(anchor, 0.04) : anchor;
        schoolUpright(spec, "lightning_bolt", p, 4.75f * kS, 0.26f, 0.98f, false, 4, 0);
        // A mirrored, plain second bolt is offset along X so the two do not overlap exactly.
        schoolUpright(spec, "lightning_bolt_plain",
                p.add(0.16 * kS, 0, 0), 3.8f * kS, 0.26f, 0.98f, true, 3, 1);
        schoolSpawn(spec, "lightning_contact", anchor.add(0, 0.25 * kS, 0),
                Vec3.ZERO, 1.5f * kS, 3);
        if (floor) {
            schoolOriented(spec, "lightning_splash_top", p, UP, 2.6f * kS,
                    FlightParticle.Mode.FLAT, 6, 0);
            schoolOriented(spec, "lightning_ring",
                    p.add(0, 0.02, 0), UP, 2.4f * kS, FlightParticle.Mode.FLAT, 6, 1);
        }
        for (int i = 0; i < 12; i++) {
            // There are 12 spokes of 30 degrees each. Each spoke is pushed forward by up to 0.6 of
            // a spoke, so gaps stay uneven but no two land on the same angle.
            double ang = (i + rng.nextDouble() * 0.6) * Math.PI * 2 / 12;
            double v = (0.16 + rng.nextDouble() * 0.12) * kS;
            schoolSpawn(spec, "lightning_spew",
                    anchor.add(0, (0.12 + rng.nextDouble() * 0.16) * kS, 0),
                    new Vec3(Math.cos(ang) * v, (0.015 + rng.nextDouble() * 0.025) * kS,
                            Math.sin(ang) * v),
                    (0.13f + rng.nextFloat() * 0.07f) * kS, 6,
                    FlightParticle.Course.TRAIL, FlightParticle.Fade.NONE, i % 2);
        }
        for (int ci = 0; ci < 2; ci++) {
            schoolSpawn(spec, "lightning_cloud",
                    anchor.add((ci == 0 ? 0.25 : -0.25) * kS, 0.18 * kS, 0),
                    Vec3.ZERO, 0.7f * kS, 12, FlightParticle.Course.CLOUD, FlightParticle.Fade.LATE, 1);
        }
    }

    /**
     * Dark landing: a ring of fire spew, rising dark flames, frost motes and
     * two dark clouds. A soft landing shrinks the burst to 65%.
     */
    private static void darkLanding(FlightSpec spec, Vec3 anchor, boolean soft) {
        Vec3 p = anchor;
        float kS = spec.burstScale() * (soft ? 0.65f : 1f);
        RandomSource rng = rnd();
        for (int i = 0; i < 12; i++) {
            double ang = (i + rng.nextDouble() * 0.6) * Math.PI * 2 / 12;
            double len = (0.075 + rng.nextDouble() * 0.065) * kS;
            schoolSpawn(spec, "dark_fire_spew",
                    p.add(0, 0.15 * kS, 0),
                    new Vec3(Math.cos(ang) * len, (0.03 + rng.nextDouble() * 0.07) * kS,
                            Math.sin(ang) * len),
                    (0.35f + rng.nextFloat() * 0.15f) * kS,
                    12 + rng.nextInt(5), FlightParticle.Course.FIREBALL, FlightParticle.Fade.LATE, i % 2);
        }
        // Flames take fully random angles, unlike the evenly spaced spew and frost spokes.
        for (int i = 0; i < 8; i++) {
            double ang = rng.nextDouble() * Math.PI * 2;
            double v = (0.03 + rng.nextDouble() * 0.06) * kS;
            schoolSpawn(spec, "dark_flame",
                    p.add(0, (0.18 + rng.nextDouble() * 0.16) * kS, 0),
                    new Vec3(Math.cos(ang) * v, (0.035 + rng.nextDouble() * 0.04) * kS,
                            Math.sin(ang) * v),
                    (0.32f + rng.nextFloat() * 0.18f) * kS, 12 + rng.nextInt(5),
                    FlightParticle.Course.TRAIL, FlightParticle.Fade.LATE, i % 2);
        }
        for (int i = 0; i < 8; i++) {
            double ang = (i + rng.nextDouble() * 0.6) * Math.PI * 2 / 8;
            double v = (0.07 + rng.nextDouble() * 0.07) * kS;
            schoolSpawn(spec, "dark_frost_mote",
                    p.add(0, 0.15 * kS, 0),
                    new Vec3(Math.cos(ang) * v, (0.02 + rng.nextDouble() * 0.025) * kS, Math.sin(ang) * v),
                    (0.18f + rng.nextFloat() * 0.1f) * kS, 14 + rng.nextInt(4),
                    FlightParticle.Course.TRAIL, FlightParticle.Fade.LATE, i % 2);
        }
        for (int ci = 0; ci < 2; ci++) {
            double ang = rng.nextDouble() * Math.PI * 2;
            schoolSpawn(spec, "dark_cloud",
                    p.add(Math.cos(ang) * 0.3 * kS, 0.18 * kS, Math.sin(ang) * 0.3 * kS),
                    new Vec3(0, 0.012 * kS, 0), (0.9f + rng.nextFloat() * 0.35f) * kS, 18,
                    FlightParticle.Course.CLOUD, FlightParticle.Fade.LATE, ci + 1);
        }
    }

    /**
     * The spawn may return null. anchor is only applied to a live particle, and null is passed
     * through to the caller.
     */
    static FlightParticle upright(String id, Vec3 at, float scale, float kSlow,
                                          float landY, boolean mirror, int life, int seed) {
        FlightParticle fp = spawn(id, at, Vec3.ZERO, scale, life, FlightParticle.Course.NONE,
                FlightParticle.Fade.NONE, FlightParticle.Mode.UPRIGHT, null, 0, seed);
        if (fp != null) {
            fp.anchor(kSlow, landY, mirror);
        }
        return fp;
    }

    /**
     * Finds the face normal to attach to. It probes along axis first, then straight down, then
     * straight up. Each ray starts 0.6 behind the point and ends 0.9 past it.
     */
    static Vec3 surface(Vec3 at, Vec3 axis) {
        Minecraft mc = Minecraft.getInstance();
        // Without a level or player, or with a near-zero axis, the axis is returned unnormalized.
        if (mc.level == null || mc.player == null || axis.lengthSqr() < 1.0e-6) {
            return axis;
        }
        Vec3 a = axis.normalize();
        for (Vec3 v : new Vec3[]{a, new Vec3(0, -1, 0), new Vec3(0, 1, 0)}) {
            BlockHitResult h = mc.level.clip(new ClipContext(
                    at.subtract(v.scale(0.6)), at.add(v.scale(0.9)),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mc.player));
            if (h.getType() == HitResult.Type.BLOCK) {
                Direction d = h.getDirection();
                // Negates the hit face so the result points into the block.
                return new Vec3(-d.getStepX(), -d.getStepY(), -d.getStepZ());
            }
        }
        // If nothing is hit, the normalized axis is returned.
        return a;
    }

    /**
     * Random outward kick around fr.ex with a backward component. spin in ±0.4 rad tilts part of
     * the radial push into extra drag. At spin 0 the vector is mag outward and 0.15 * mag
     * backward, so its length always exceeds mag.
     */
    static Vec3 sideways(Frame fr, RandomSource rng, double mag) {
        double theta = rng.nextDouble() * Math.PI * 2;
        double spin = (rng.nextDouble() - 0.5) * 0.8;
        return fr.ey.scale(Math.cos(theta) * Math.cos(spin) * mag)
                .add(fr.ez.scale(Math.sin(theta) * Math.cos(spin) * mag))
                .add(fr.ex.scale(-(0.15 + 0.55 * Math.abs(Math.sin(spin))) * mag));
    }

    private static void lightningContact(FlightSpec spec, Vec3 at, Vec3 axis) {
        // Scale is 0.45 of bodyL, clamped to [0.25, 0.8]. For example, bodyL 1 gives 0.45 and
        // bodyL 3 gives 0.8.
        float k = Math.max(0.25f, Math.min(0.8f, spec.bodyL() * 0.45f));
        schoolOriented(spec, "lightning_crackle", at, axis, k, FlightParticle.Mode.CROSS, 4, 0);
        schoolOriented(spec, "lightning_ring", at, axis, k * 1.6f, FlightParticle.Mode.FLAT, 7, 1);
        Frame fr = Frame.along(axis);
        for (int i = 0; i < 6; i++) {
            schoolSpawn(spec, "lightning_spark",
                    at, sideways(fr, rnd(), 0.05 + rnd().nextDouble() * 0.05),
                    0.2f * vary(), 5 + rnd().nextInt(4),
                    FlightParticle.Course.TRAIL, FlightParticle.Fade.LATE, i % 2);
        }
    }

    public static void landing(FlightSpec spec, Vec3 anchor, Vec3 axis, boolean direct) {
        landing(spec, anchor, axis, direct, 0);
    }
}
