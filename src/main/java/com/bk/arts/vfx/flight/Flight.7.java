package com.bk.arts.vfx.flight;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Client-side particle effects for the arts.
 */
@OnlyIn(Dist.CLIENT)
public final class Flight {

    static float SIZE = 1f;
    static final Vec3 UP = new Vec3(0.0, 1.0, 0.0);

    /** A ticked effect; {@link #tick()} returns false once it has finished. */
    public interface Script { boolean tick(); }

    /** A ground-anchored field effect whose look is chosen by its type. */
    public static final class Field implements Script {
        public static final int SELF = 0, POOL = 1, SHELL = 2, PULSE = 3, MOON = 4, COLLAPSE = 5;
        final FlightSpec sp, big;
        final Vec3 at;
        final int type, len;
        final float radius, scale, p1, p2;
        final boolean shatter;
        int t;

        public Field(FlightSpec sp, Vec3 at, int type, int len, float radius, float scale,
                     float p1, float p2, boolean shatter) {
            this.sp = sp; this.at = at; this.type = type; this.len = len; this.radius = radius;
            this.scale = scale; this.p1 = p1; this.p2 = p2; this.shatter = shatter;
            // The radius multiplier is floored at 0.3, so a field with scale 0.1 still bursts at
            // 0.3 × the spec's L rather than shrinking further. The two zeroed arguments are fixed
            // for every burst built from this spec.
            this.big = FlightSpec.of(sp.school(), sp.tier(),
                    sp.L() * Math.max(0.3f, scale), sp.rw(), 0, 0f, sp.burst(), sp.rays());
        }

        /** Plays the flash and landing burst, scaled by {@code f}. */
        void burst(float f) {
            // Only f == 1 reuses the cached spec. Any other factor compounds with the stored
            // scale: with L 2, scale 1.5 and f 2.2, the burst length is 2 × 1.5 × 2.2 = 6.6.
            FlightSpec b = f == 1f ? big
                    : FlightSpec.of(sp.school(), sp.tier(), big.L() * f, sp.rw(), 0, 0f, sp.burst(), sp.rays());
            launchFlash(b, at.add(0, 1.0, 0), UP);
            landing(b, at.add(0, 0.4, 0), UP, false);
            // The shatter uses the unscaled spec, but its radius grows with the same factor as the
            // burst.
            if (shatter) groundShatter(sp, at, radius * f);
        }

        @Override public boolean tick() {
            // SIZE is shared by all Field instances. It is reassigned at the start of every tick,
            // so during a tick it holds this field's size, even on the tick that returns false.
            SIZE = sp.size();
            // Ticks run for t = 0 to len - 1. A len of 0 finishes on the first call without
            // spawning anything.
            if (t >= len) return false;
            RandomSource r = rnd();
            float rad = radius;
            FlightSpec.Tier tier = sp.tier();
            switch (type) {
                case SELF -> {
                    // A p1 below 0.5 rounds to 0 and is raised to 1, so at least one burst is
                    // scheduled. Bursts fall at t = 0, 14, 28 and grow 1, 1.35, 1.7. A burst whose
                    // tick is at or past len never plays.
                    int bursts = Math.max(1, Math.round(p1));
                    int every = 14;
                    for (int b = 0; b < bursts; b++) {
                        if (t == b * every) burst(1f + 0.35f * b);
                        if (sp.isFire() && p2 > 0f && t == b * every)
                            pillar(sp, at, p2 * (1f + 0.2f * b), 1f, 1f);
                    }
                    // Twinkles appear every third tick, strictly after tick 2 and before len - 6.
                    if (t > 2 && t < len - 6 && t % 3 == 0) {
                        schoolSpawn(sp, g(sp, "twinkle"), at.add((r.nextDouble() - 0.5) * rad * 1.6, 0.2 + r.nextDouble() * 1.2,
                                (r.nextDouble() - 0.5) * rad * 1.6), new Vec3(0, 0.012, 0), 0.35f * vary(), 14);
                    }
                }
                case POOL -> {
                    // At t == 0 the repeating ring below also fires, so the first tick lays two
                    // rings.
                    if (t == 0) schoolOriented(sp, art(g(sp, "ring"), tier), at.add(0, 0.05, 0), UP, rad * 2.2f, FlightParticle.Mode.FLAT, 16, 0);
                    if (t % 4 == 0 && t < len - 8)
                        schoolOriented(sp, art(g(sp, "ring"), tier), at.add(0, 0.05, 0), UP, rad * (1.2f + r.nextFloat()), FlightParticle.Mode.FLAT, 16, 0);
                    if (t < len - 8) {
                        for (int i = 0; i < 4; i++) {
                            FlightParticle pt = schoolSpawn(sp, i % 3 == 0 ? g(sp, "spew") : g(sp, "trail"),
                                    at, Vec3.ZERO, 0.36f * vary(), 22 + r.nextInt(6), FlightParticle.Course.POOL, FlightParticle.Fade.LATE, 0);
                            if (pt != null) pt.pool(at, r.nextFloat() * Mth.TWO_PI, rad * (0.7f + r.nextFloat() * 0.5f), 0.1f + r.nextFloat() * 0.35f);
                        }
                    }
                    // With len under 8 this tick never comes and the pool ends without a burst.
                    // With len exactly 8 the burst plays at t == 0 and nothing else spawns.
                    if (t == len - 8) burst(1f);
                }
                case SHELL -> {
                    // An explicit p1 overrides the default of 60% of len. A fillEnd at or past len
                    // means no burst ever plays.
                    int fillEnd = p1 > 0f ? Math.round(p1) : Math.round(len * 0.6f);
                    if (t < fillEnd) {
                        for (int i = 0; i < 6; i++) {
                            // Pitch stays within ±0.45π, so the poles of the shell are never
                            // filled.
                            double yaw = r.nextDouble() * Math.PI * 2.0, pitch = (r.nextDouble() - 0.5) * Math.PI * 0.9;
                            Vec3 nrm = new Vec3(Math.cos(pitch) * Math.cos(yaw), Math.sin(pitch), Math.cos(pitch) * Math.sin(yaw));
                            FlightParticle pt = schoolSpawn(sp, i % 2 == 0 ? g(sp, "trail") : g(sp, "twinkle"),
                                    at.add(0, 1.0, 0).add(nrm.scale(rad)), Vec3.ZERO, 0.34f * vary(), fillEnd - t + 2,
                                    FlightParticle.Course.SHELL, FlightParticle.Fade.LATE, 0);
                            if (pt != null) pt.shell(at.add(0, 1.0, 0), nrm, rad);
                        }
                    }
                    if (t == fillEnd) burst(1f);
                }
                case PULSE -> {
                    int every = p1 > 0f ? Math.round(p1) : 8;
                    // With len 30 and the default every of 8, rings = 3 and fire at t = 0, 8 and
                    // 16 with multipliers 1, 1.5 and 2. An explicit p2 can ask for more rings than
                    // fit in len, and the extra rings, including the last one with its burst, then
                    // never play.
                    int rings = p2 > 0f ? Math.round(p2) : Math.max(1, len / every);
                    if (t % every == 0 && t / every < rings) {
                        int k = t / every;
                        float mul = 1f + k * 0.5f;
                        schoolOriented(sp, art(g(sp, "ring"), tier), at.add(0, 0.05, 0), UP, rad * 0.9f * mul, FlightParticle.Mode.FLAT, 16, 0);
                        schoolOriented(sp, art(g(sp, "ring"), tier), at.add(0, 0.05, 0), UP, rad * 1.5f * mul, FlightParticle.Mode.FLAT, 16, 2);
                        // The last ring's flare is 1.6× larger and coincides with the burst.
                        schoolSpawn(sp, art(g(sp, "flare"), tier), at.add(0, 0.9, 0), Vec3.ZERO, 1.1f * (k == rings - 1 ? 1.6f : 1f), 6);
                        for (int i = 0; i < 10; i++) {
                            double a = r.nextDouble() * Math.PI * 2.0, rr = rad * mul * (0.3 + r.nextDouble() * 0.7);
                            schoolSpawn(sp, i % 2 == 0 ? g(sp, "spew") : g(sp, "trail"),
                                    at.add(Math.cos(a) * rr, 0.1 + r.nextDouble() * 0.3, Math.sin(a) * rr),
                                    new Vec3(Math.cos(a) * 0.03, 0.02, Math.sin(a) * 0.03), 0.34f * vary(), 14);
                        }
                        if (k == rings - 1) burst(1f);
                    }
                }
                case MOON -> {
                    // p1 is the moon's height above the anchor. It defaults to 3.2 when p1 is not
                    // positive.
                    float h = p1 > 0f ? p1 : 3.2f;
                    Vec3 mc = at.add(0, h, 0);
                    if (t == 0) launchFlash(big, mc, UP);
                    if (t < len - 10) {
                        // The flare pulses between 1.8 × 0.84 and 1.8 × 1.0 in size.
                        schoolSpawn(sp, art(g(sp, "flare"), tier), mc, Vec3.ZERO, 1.8f * (0.92f + 0.08f * (float) Math.sin(t * 0.5)), 4);
                        if (t % 2 == 0) {
                            for (int i = 0; i < 3; i++) {
                                double a = r.nextDouble() * Math.PI * 2.0, rr = r.nextDouble() * rad;
                                // Motes start just under the moon and fall with a downward
                                // velocity.
                                schoolSpawn(sp, i == 0 ? g(sp, "spew") : g(sp, "trail"), at.add(Math.cos(a) * rr, h - 0.3, Math.sin(a) * rr),
                                        new Vec3(0, -0.06 - r.nextDouble() * 0.04, 0), 0.3f * vary(), 24, FlightParticle.Course.NONE, FlightParticle.Fade.LATE, 0);
                            }
                        }
                        if (t % 5 == 0) schoolOriented(sp, art(g(sp, "ring"), tier), at.add(0, 0.05, 0), UP, rad * 1.6f, FlightParticle.Mode.FLAT, 16, 0);
                    }
                    // The burst plays at ground level, not at the moon. With len under 10 it never
                    // happens.
                    if (t == len - 10) burst(1f);
                }
                case COLLAPSE -> {
                    // contraction toward the centre, then a detonation at burstAt
                    int burstAt = len - 8;
                    if (t == 0) {
                        schoolOriented(sp, art(g(sp, "ring"), tier), at.add(0, 0.05, 0), UP, rad * 2.4f, FlightParticle.Mode.FLAT, 16, 0);
                        schoolSpawn(sp, art(g(sp, "flare"), tier), at.add(0, 0.9, 0), Vec3.ZERO, 1.2f, 6);
                    }
                    if (t < burstAt) {
                        for (int i = 0; i < 5; i++) {
                            FlightParticle pt = schoolSpawn(sp, i % 3 == 0 ? art(g(sp, "spew"), tier) : g(sp, "trail"), at,
                                    Vec3.ZERO, 0.36f * vary(), 18 + r.nextInt(6), FlightParticle.Course.POOL, FlightParticle.Fade.LATE, 0);
                            if (pt != null) pt.pool(at, r.nextFloat() * Mth.TWO_PI, rad * (0.8f + r.nextFloat() * 0.7f), 0.1f + r.nextFloat() * 1.2f);
                        }
                        for (int i = 0; i < 3; i++) {
                            // Pitch is only positive here, so the contracting shell covers the
                            // upper hemisphere.
                            double a = r.nextDouble() * Math.PI * 2.0, pch = r.nextDouble() * Math.PI * 0.45;
                            Vec3 nrm = new Vec3(Math.cos(pch) * Math.cos(a), Math.sin(pch), Math.cos(pch) * Math.sin(a));
                            FlightParticle pt = schoolSpawn(sp, i == 0 ? g(sp, "twinkle") : g(sp, "trail"),
                                    at.add(0, 0.9, 0).add(nrm.scale(rad * 1.3)), Vec3.ZERO, 0.32f * vary(), 14 + r.nextInt(6),
                                    FlightParticle.Course.SHELL, FlightParticle.Fade.LATE, 0);
                            if (pt != null) pt.shell(at.add(0, 0.9, 0), nrm, rad * 1.3f);
                        }
                        if (t % 5 == 0)
                            schoolOriented(sp, art(g(sp, "ring"), tier), at.add(0, 0.05, 0), UP, rad * (2.4f - 1.6f * t / burstAt), FlightParticle.Mode.FLAT, 12, 0);
                        if (t % 2 == 0)
                            schoolSpawn(sp, art(g(sp, "flare"), tier), at.add(0, 0.9, 0), Vec3.ZERO, (0.6f + 1.4f * t / burstAt) * vary(), 4);
                        // Gravity adds an outer shell at 1.6 × rad on odd ticks, interleaved with
                        // the even-tick flares.
                        if (sp.school().art == School.Art.GRAVITY && t % 2 == 1) {
                            double a = r.nextDouble() * Math.PI * 2.0, pch = r.nextDouble() * Math.PI * 0.4;
                            Vec3 nrm = new Vec3(Math.cos(pch) * Math.cos(a), Math.sin(pch), Math.cos(pch) * Math.sin(a));
                            FlightParticle pt = schoolSpawn(sp, g(sp, "twinkle"), at.add(0, 0.9, 0).add(nrm.scale(rad * 1.6)),
                                    Vec3.ZERO, 0.4f * vary(), 10 + r.nextInt(4), FlightParticle.Course.SHELL, FlightParticle.Fade.LATE, 0);
                            if (pt != null) pt.shell(at.add(0, 0.9, 0), nrm, rad * 1.6f);
                        }
                    }
                    if (t == burstAt) {
                        // The detonation burst is 2.2× the field's cached burst size.
                        burst(2.2f);
                        schoolOriented(sp, art(g(sp, "ring"), tier), at.add(0, 0.1, 0), UP, rad * 4f, FlightParticle.Mode.FLAT, 18, 0);
                        if (sp.school().art == School.Art.GRAVITY) {
                            // gravity detonation: a huge flare, stacked rings, flung motes, a corona
                            // of rays, a dust front, debris chips and a flat afterglow.
                            schoolSpawn(sp, art(g(sp, "flare"), FlightSpec.Tier.HUGE), at.add(0, 0.9, 0), Vec3.ZERO, 3.2f * rad, 10, FlightParticle.Course.NONE, FlightParticle.Fade.LATE, 0);
                            for (int i = 0; i < 3; i++)
                                schoolOriented(sp, art(g(sp, "ring"), tier), at.add(0, 0.1, 0), UP,
                                        rad * (3.0f + 1.6f * i), FlightParticle.Mode.FLAT, 16, i * 3);
                            for (int i = 0; i < 30; i++) {           // motes flung hard outward
                                double a = r.nextDouble() * Math.PI * 2.0, pc = r.nextDouble() * 1.3;
                                double spd = 0.14 + r.nextDouble() * 0.16;
                                schoolSpawn(sp, g(sp, "twinkle"), at.add(0, 0.6, 0),
                                        new Vec3(Math.cos(a) * Math.cos(pc) * spd, Math.sin(pc) * spd, Math.sin(a) * Math.cos(pc) * spd),
                                        0.42f * vary(), 18, FlightParticle.Course.FIREBALL, FlightParticle.Fade.LATE, r.nextInt(2));
                            }
                            for (int i = 0; i < 12; i++) {           // corona of rays, arcing up and out
                                // The twelve rays are spaced π/6 apart with a little jitter. Most
                                // arc upward because the arc range runs from -0.27 to 0.63.
                                double a = i * Math.PI / 6 + r.nextDouble() * 0.3, arc = (r.nextDouble() - 0.3) * 0.9;
                                Vec3 nrm = new Vec3(Math.cos(arc) * Math.cos(a), Math.sin(arc), Math.cos(arc) * Math.sin(a));
                                schoolOriented(sp, g(sp, "ray"), at.add(0, 0.8, 0).add(nrm.scale(rad * 0.8)),
                                        nrm, (1.4f + r.nextFloat() * 0.8f) * rad, FlightParticle.Mode.CROSS, 9, r.nextInt(3));
                            }
                            for (int i = 0; i < 12; i++) {           // a dust front drifting outward along the ground
                                double a = r.nextDouble() * Math.PI * 2.0, rd = r.nextDouble() * rad * 1.2;
                                schoolSpawn(sp, g(sp, "cloud"), at.add(Math.cos(a) * rd, 0.3, Math.sin(a) * rd),
                                        new Vec3(Math.cos(a) * 0.012, 0.03 + r.nextDouble() * 0.02, Math.sin(a) * 0.012),
                                        (0.9f + r.nextFloat() * 0.5f) * rad, 30, FlightParticle.Course.CLOUD, FlightParticle.Fade.LATE, r.nextInt(4));
                            }
                            for (int i = 0; i < 24; i++) {           // debris chips hopping outward
                                double a = r.nextDouble() * Math.PI * 2.0, sp2 = 0.06 + r.nextDouble() * 0.1;
                                schoolSpawn(sp, g(sp, "chip"), at.add(0, 0.3, 0),
                                        new Vec3(Math.cos(a) * sp2, 0.16 + r.nextDouble() * 0.2, Math.sin(a) * sp2),
                                        0.3f * vary(), 24, FlightParticle.Course.CHIP, FlightParticle.Fade.NONE, 0);
                            }
                            schoolSpawn(sp, g(sp, "afterglow"), at.add(0, 0.05, 0),
                                    Vec3.ZERO, 3.4f * rad, 36, FlightParticle.Course.NONE, FlightParticle.Fade.EARLY,
                                    FlightParticle.Mode.FLAT, UP, 36, 2);
                        } else {
                            for (int i = 0; i < 16; i++) {
                                double a = r.nextDouble() * Math.PI * 2.0, sp2 = 0.08 + r.nextDouble() * 0.1;
                                schoolSpawn(sp, art(g(sp, "spew"), tier), at.add(0, 0.5, 0),
                                        new Vec3(Math.cos(a) * sp2, 0.18 + r.nextDouble() * 0.16, Math.sin(a) * sp2),
                                        0.5f * vary(), 18, FlightParticle.Course.FIREBALL, FlightParticle.Fade.LATE, 0);
                            }
                        }
                        for (int i = 0; i < 28; i++) {               // deepslate debris shared by both branches
                            double a = r.nextDouble() * Math.PI * 2.0, sp2 = 0.06 + r.nextDouble() * 0.12;
                            schoolSpawn(sp, "deepslate_chip", at.add(0, 0.3, 0),
                                    new Vec3(Math.cos(a) * sp2, 0.2 + r.nextDouble() * 0.22, Math.sin(a) * sp2),
                                    0.08f, 26, FlightParticle.Course.CHIP, FlightParticle.Fade.LATE, FlightParticle.Mode.CUBE,
                                    new Vec3(r.nextDouble() - 0.5, r.nextDouble() - 0.5, r.nextDouble() - 0.5).normalize(), -1, 0);
                        }
                    }
                }
                case 6, 7 -> {
                    // Type 6 spawns on every tick and type 7 on even ticks. Both stop four ticks
                    // before len.
                    if (t < len - 4 && (type == 6 || t % 2 == 0)) {
                        int n = type == 6 ? 4 : 8;
                        for (int i = 0; i < n; i++) {
                            // The square root spreads points evenly over the disc's area instead
                            // of bunching them at the centre.
                            double a = r.nextDouble() * Math.PI * 2.0, rr = Math.sqrt(r.nextDouble()) * rad;
                            Vec3 c = at.add(Math.cos(a) * rr, type == 6 ? 0.08 : 0.2 + r.nextDouble() * 1.5, Math.sin(a) * rr);
                            schoolSpawn(sp, g(sp, type == 7 ? "cloud" : i % 3 == 0 ? "spew" : "trail"),
                                    c, new Vec3(0, type == 6 ? 0.025 : 0.006, 0), (type == 6 ? 0.55f : 1.15f) * vary(), Math.min(type == 6 ? 18 : 16, len - t + 5),
                                    type == 6 ? FlightParticle.Course.SMOKE : FlightParticle.Course.NONE, FlightParticle.Fade.LATE, 0);
                        }
                    }
                }
                // Unknown types spawn nothing but still count down to len.
                default -> {
                }
            }
            // The counter advances only after spawning, so the first call runs at t = 0.
            t++;
            return true;
        }
    }

}
