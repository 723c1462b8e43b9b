package com.bk.arts.vfx.flight;
import com.bk.arts.vfx.flight.FlightParticle.Course;
import com.bk.arts.vfx.flight.FlightParticle.Fade;
import com.bk.arts.vfx.flight.FlightParticle.Mode;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/** Procedural spell particles drawn from school sprite families; art varies by spell tier. */
@OnlyIn(Dist.CLIENT)
public final class Flight {

    // ---------- sprite sets by family name ----------
    static final Map<String, SpriteSet> SPRITES = new HashMap<>();

    /**
     * Shared static state: fanSpew, handBurst, handGlow and Slash.tick assign it from the spec
     * before spawning; rocks and chips leave it as it was.
     */
    static float SIZE = 1f; // the scalable-size knob, set once per emit
    static final Vec3 UP = new Vec3(0, 1, 0);
    // slash parts per art prefix: {family, share, size, carry, drag, rise, gravity}
    static final Map<String, Object[][]> SLASH_PARTS = new HashMap<>();

    /** A burst of rock cubes thrown up and outward from a point. */
    public static void rocks(Vec3 c, int n) {
        RandomSource r = rnd();
        for (int i = 0; i < n; i++) {
            // Horizontal speed is 0.03 to 0.10 in a random heading and upward speed 0.16 to 0.32.
            double a = r.nextDouble() * Math.PI * 2, sp = 0.03 + r.nextDouble() * 0.07;
            double sy = 0.16 + r.nextDouble() * 0.16;
            spawn("rock", c.add(0, 0.2, 0), new Vec3(Math.cos(a) * sp, sy, Math.sin(a) * sp),
                    0.1f + r.nextFloat() * 0.14f, 44 + r.nextInt(12),
                    Course.BOMB, Fade.NONE, Mode.CUBE, null, 0, 0);
        }
    }

    /** A row of deepslate-chip chunks along a centerline, on both sides. */
    public static void chips(Vec3 origin, Vec3 dir, float spacing, float[] step, int perBurst) {
        RandomSource r = rnd();
        // side is dir turned a quarter turn in the horizontal plane; sd of -1 and +1 mirrors each
        // step offset to both sides of the line.
        Vec3 side = new Vec3(-dir.z, 0, dir.x);
        for (int sd = -1; sd <= 1; sd += 2)
            for (float s : step) {
                Vec3 base = origin.add(side.scale(sd * s * spacing)).add(dir.scale((r.nextDouble() - 0.5) * 0.7));
                for (int i = 0; i < perBurst; i++) {
                    // outward takes the sign of sd, so chips fly away from the centerline on each
                    // side.
                    double outward = sd * (0.03 + r.nextDouble() * 0.06), along = (r.nextDouble() - 0.5) * 0.16;
                    spawn("deepslate_chip", base.add(dir.scale(along)).add(0, 0.15 + r.nextDouble() * 0.5, 0),
                            side.scale(outward).add(dir.scale(along * 0.3)).add(0, 0.09 + r.nextDouble() * 0.1, 0),
                            0.09f + r.nextFloat() * 0.06f, 18 + r.nextInt(8), Course.BOMB, Fade.NONE, Mode.BILLBOARD, null, -1, 0);
                }
                for (int i = 0; i < 2; i++)  // the sliver left lying behind
                    spawn("deepslate_chip", base.add((r.nextDouble() - 0.5) * 0.4, 0.05, (r.nextDouble() - 0.5) * 0.4),
                            new Vec3(0, 0.01, 0), 0.08f + r.nextFloat() * 0.05f, 14, Course.BOMB, Fade.NONE, Mode.BILLBOARD, null, -1, 0);
            }
    }

    /** Resolves a school name and prefix to a reviewed sprite family as {set, frame count, family},
     *  or null. Keep school names here deliberate: a wrong label must not silently become another school. */
    public static Object[] reviewedBladeFamily(String requestedSchool, String prefix) {
        // Null input, and school names not listed below, give null rather than a default school.
        if (requestedSchool == null || prefix == null) return null;
        School school = switch (requestedSchool.toLowerCase(Locale.ROOT)) {
            case "fire", "fiery" -> School.FIRE;
            case "frost", "frosty", "ice" -> School.FROST;
            case "lightning", "storm" -> School.LIGHTNING;
            case "death", "destined_death" -> School.DEATH;
            case "dark", "sculk" -> School.DARK;
            case "glint", "glintstone" -> School.GLINT;
            case "gravity", "magic" -> School.GRAVITY;
            case "blood", "bloody" -> School.BLOOD;
            case "poison", "poisonous" -> School.POISON;
            case "holy" -> School.HOLY;
            case "madness", "frenzy" -> School.FRENZY;
            case "sleep", "velvet" -> School.VELVET;
            case "rot" -> School.ROT;
            default -> null;
        };
        if (school == null) return null;
        // A leading "death_" is removed so death-prefixed art looks up the same base family.
        String basePrefix = prefix.startsWith("death_") ? prefix.substring("death_".length()) : prefix;
        String family = ReviewedParticleBanks.family(school, basePrefix);
        SpriteSet set = SPRITES.get(family);
        Integer count = ReviewedParticleBanks.frames().get(family);
        // Only families named with "reviewed_" that have both a loaded sprite set and a frame
        // count are returned.
        return (!family.startsWith("reviewed_") || set == null || count == null) ? null : new Object[]{set, count, family};
    }

    /** A fan-shaped spew of school particles along the look direction. */
    public static void fanSpew(FlightSpec s, Vec3 eye, Vec3 look) {
        SIZE = s.size();
        RandomSource r = rnd();
        // ey falls back to +X when looking straight up or down, where ex × UP vanishes.
        Vec3 ex = look.normalize(),
                ey = ex.cross(UP); if (ey.lengthSqr() < 1e-6) ey = new Vec3(1, 0, 0);
        ey = ey.normalize(); Vec3 ez = ey.cross(ex).normalize();
        // Power is floored at 0.6, so the fan always has at least round(20 × 0.6) = 12 particles.
        float power = Math.max(0.6f, s.L());
        boolean fire = s.isFire();
        FlightSpec.Tier tier = s.tier();

        if (r.nextInt(3) == 0)
            schoolSpawn(s, fire ? "fire_flare" : art(g(s, "flare"), tier), eye.add(ex.scale(0.3)), Vec3.ZERO, 0.7f * power, 5);
        for (int i = 0, n = Math.round(20 * power); i < n; i++) {
            // Angles within ±0.35 rad sideways and ±0.08 rad vertically keep the fan wide and
            // flat.
            double ay = (r.nextDouble() - 0.5) * 0.7, az = (r.nextDouble() - 0.5) * 0.16;
            Vec3 d = ex.add(ey.scale(Math.tan(ay))).add(ez.scale(Math.tan(az))).normalize();
            double sp = 0.34 + r.nextDouble() * 0.26;
            Vec3 pos = eye.add(d.scale(0.2 + r.nextDouble() * 0.5));
            float size = wakeWidth(wakeMote(s.school()), r);
            if (fire && (i & 1) == 0) {
                schoolSpawn(s, "fire_flame", pos, d.scale(sp), wakeWidth(0.11f, r), 16,
                        Course.FIREBALL, Fade.LATE, r.nextInt(3));
            } else if (fire) {
                schoolSpawn(s, "flight_fire_spew", pos, d.scale(sp), size, 16,
                        Course.FIREBALL, Fade.LATE, r.nextInt(3));
            } else if (i % 2 == 0) {
                schoolSpawn(s, g(s, "ray"), pos, d.scale(sp), size, 16,
                        Course.FIREBALL, Fade.LATE, Mode.CROSS, d, 0, r.nextInt(3));
            } else {
                schoolSpawn(s, art(g(s, "spew"), tier), pos, d.scale(sp), size, 16,
                        Course.FIREBALL, Fade.LATE, r.nextInt(3));
            }
        }
        for (int i = 0; i < 4; i++) {
            double ay = (r.nextDouble() - 0.5) * 0.7;
            Vec3 d = ex.add(ey.scale(Math.tan(ay))).normalize();
            schoolSpawn(s, fire ? "fire_twinkle" : g(s, "twinkle"),
                    eye.add(d.scale(1 + r.nextDouble() * 2)), d.scale(0.05).add(0, 0.02, 0),
                    0.22f * vary(), 16 + r.nextInt(8), Course.NONE, Fade.LATE, r.nextInt(4));
        }
        if (fire && r.nextInt(2) == 0)
            embers(s, eye.add(ex.scale(0.8)), 2, 0.6f);
    }

    public static void handBurst(FlightSpec s, Vec3 eye, Vec3 look, int surge) {
        SIZE = s.size();
        // Surge codes 9, 7, 8 and 6 are checked before the school, so they override the holy and
        // fire paths; holy is checked before the non-fire spew.
        if (surge == 9) { RedmanesFlight.draw(s, eye, look, Vec3.ZERO); return; }
        if (surge == 7 || surge == 8) { FlamingStrikeFlight.draw(s, eye, look, surge == 8); return; }
        if (surge == 6) { fanSpew(s, eye, look); return; }
        if (s.isHoly()) { holyBurst(s, eye, look, surge); return; }
        float power = s.L(); Frame f = Frame.along(look); RandomSource r = rnd();
        // surge 5 sets the schoolSpew flag.
        if (!s.isFire()) { schoolSpew(s, eye, look, surge == 5); return; }
        schoolSpawn(s, fire(s, "fire_flare"), eye.add(f.ex.scale(0.3)), Vec3.ZERO, 1.3f * power, 6);
        for (int i = 0; i < 4; i++) {
            double a = r.nextDouble() * Math.PI * 2, rad = r.nextDouble() * 0.22;
            Vec3 d = f.ex.add(f.side(a, rad)).normalize();
            schoolOriented(s, fire(s, "fire_lick"), eye.add(d.scale(0.5)), d,
                    (0.8f + r.nextFloat() * 0.4f) * power, Mode.CROSS, 7, r.nextInt(2));
        }
        for (int i = 0, n = Math.round(56 * power); i < n; i++) {
            double a = r.nextDouble() * Math.PI * 2, rad = Math.pow(r.nextDouble(), 0.8) * 0.28;
            double sp = (0.20 + r.nextDouble() * 0.15) * power;
            Vec3 d = f.ex.add(f.side(a, rad)).normalize();
            if ((i & 1) == 0) {
                schoolSpawn(s, "fire_flame",
                        eye.add(f.ex.scale(0.15 + r.nextDouble() * 0.35)), d.scale(sp), 0.3f * power, 14,
                        Course.FIREBALL, Fade.LATE, r.nextInt(4));
            } else {
                schoolSpawn(s, "flight_fire_spew",
                        eye.add(f.ex.scale(0.15 + r.nextDouble() * 0.35)), d.scale(sp), (0.34f + r.nextFloat() * 0.16f) * power, 14,
                        Course.FIREBALL, Fade.LATE, r.nextInt(4));
            }
        }
        embers(s, eye.add(f.ex.scale(0.6)), Math.round(8 * power), power);
        for (int i = 0; i < 4; i++)
            schoolSpawn(s, fire(s, "fire_smoke"), eye.add(f.ex.scale(1 + r.nextDouble() * 1)).add(0, 0.1 + r.nextDouble() * 0.4, (r.nextDouble() - 0.5) * 0.5 * power),
                    f.ex.scale(0.02).add(0, 0.016, 0), 0.7f * power * vary(), 14, Course.SMOKE, Fade.LATE, 4 + r.nextInt(3));
    }

    /** A small glow of school particles around the palm; count, size and spread grow with `level`. */
    public static void handGlow(FlightSpec s, Vec3 palm, Vec3 look, int level, boolean off) {
        SIZE = s.size();
        RandomSource r = rnd(); Frame f = Frame.along(look);
        // level must stay below 7, since the flare roll uses nextInt(7 - level), which throws for
        // a bound of zero or less. At level 2 this gives 9 particles off-hand and 5 otherwise.
        int n = (off ? 3 : 1) + level * (off ? 3 : 2);
        // Level 3 gives 0.2 × 1.2 = 0.24; the flare size uses the same growth.
        float a = 0.2f * (1 + 0.1f * (level - 1)); // grows with level
        // the spread radius grows with level too
        double radius = 0.09 + 0.05 * level;
        for (int i = 0; i < n; i++) {
            double ang = r.nextDouble() * Math.PI * 2;
            Vec3 p = palm.add(f.side(ang, r.nextDouble() * radius)).add(f.ex.scale((r.nextDouble() - 0.5) * 0.1));
            Vec3 rise = f.side(ang + Math.PI / 2, 0.012).add(0, 0.012 + r.nextDouble() * 0.018, 0);
            if (s.isFire())
                schoolSpawn(s, i % 2 == 0 ? "fire_flame" : "flight_fire_spew", p, rise, a * vary(), 7 + r.nextInt(6), Course.NONE, Fade.LATE, r.nextInt(3));
            else if (s.school().art == School.Art.LIGHTNING)
                schoolSpawn(s, "lightning_spark", p, rise.scale(0.3), a * vary(), 4 + r.nextInt(4), Course.NONE, Fade.NONE, 0);
            else {
                schoolSpawn(s, art(g(s, "spew"), s.tier()) , p, rise, a * vary(), 8 + r.nextInt(6), Course.NONE, Fade.LATE, r.nextInt(3));
            }
        }
        // in-the-hand twinkle now and then
        if (r.nextInt(3) == 0)
            schoolSpawn(s, g(s, "twinkle"), palm.add(f.side(r.nextDouble() * Math.PI * 2, radius)), new Vec3(0, 0.02, 0), 0.18f * vary(), 10 + r.nextInt(6), Course.NONE, Fade.NONE, 0);
        if (s.isFire() && r.nextInt(3) == 0) embers(s, palm, 1, 0.5f);
        // from level 2 an occasional flare, more often at higher levels
        if (level >= 2 && r.nextInt(7 - level) == 0)
            schoolSpawn(s, s.school().art == School.Art.LIGHTNING ? "lightning_crackle" : s.isFire() ? "fire_flare" : g(s, "flare"),
                    palm, Vec3.ZERO, 0.5f * (1 + 0.1f * (level - 1)), 5);
    }

    /** A fire pillar rising from base: core jet, shimmer, ground crack and ring, spew, embers and smoke. */
    private static void pillar(FlightSpec s, Vec3 base, float h, float power, float scale) {
        RandomSource r = rnd();
        for (int i = 0; i < Math.round(16 * power); i++) { // the core jet: full-column height
            double a = r.nextDouble() * Math.PI * 2, rad = r.nextDouble() * 0.25;
            // Rise speed scales with h / 3.2, so a 3.2-tall pillar uses the base speeds and a
            // 6.4-tall one doubles them.
            double v = (0.22 + r.nextDouble() * 0.2) * h / 3.2;
            schoolSpawn(s, "fire_flame", base.add(Math.cos(a) * rad, 0.1, Math.sin(a) * rad),
                    new Vec3(Math.cos(a) * 0.012, v, Math.sin(a) * 0.012), 0.5f * vary(), Math.round((12 + r.nextInt(5)) * scale), Course.GEYSER, Fade.LATE, r.nextInt(4));
        }
        for (int i = 0; i < Math.round(7 * power); i++) {  // the heat shimmer hugging it
            double a = r.nextDouble() * Math.PI * 2, rad = r.nextDouble() * 0.2;
            double v = (0.18 + r.nextDouble() * 0.16) * h / 3.2;
            schoolSpawn(s, "flight_fire_spew",
                    base.add(Math.cos(a) * rad, 0.2, Math.sin(a) * rad),
                    new Vec3(Math.cos(a) * 0.01, v, Math.sin(a) * 0.01), 0.6f * vary(), Math.round(15 * scale), Course.GEYSER, Fade.LATE, r.nextInt(3));
        }
        schoolSpawn(s, "fire_crack", base.add(0, 0.02, 0), Vec3.ZERO, h * 0.7f, 30, Course.NONE, Fade.EARLY, Mode.FLAT, UP, 8, 0);
        schoolOriented(s, "fire_ring24", base.add(0, 0.05, 0), UP, h * 0.6f, Mode.FLAT, 14, 0);
        for (int i = 0; i < Math.round(8 * power); i++) { // spew pushed outward, rising
            double a = r.nextDouble() * Math.PI * 2, rad = 0.06 + r.nextDouble() * 0.08;
            schoolSpawn(s, "flight_fire_spew", base.add(0, 0.2, 0),
                    new Vec3(Math.cos(a) * rad * 0.5, 0.05 + r.nextDouble() * 0.1, Math.sin(a) * rad * 0.5),
                    0.45f * vary(), Math.round(16 * scale), Course.NONE, Fade.LATE, 0);
        }
        embers(s, base.add(0, 0.3, 0), Math.round(8 * power), 0.8f);
        // At least one smoke puff spawns even when power rounds the count to zero.
        for (int i = 0; i < Math.max(1, Math.round(2 * power)); i++)
            schoolSpawn(s, "fire_smoke",
                    base.add((r.nextDouble() - 0.5) * 0.4, h * 0.8, (r.nextDouble() - 0.5) * 0.4),
                    new Vec3(0, 0.02, 0), 0.9f * vary(), Math.round(16 * scale), Course.SMOKE, Fade.LATE, Math.round((8 + r.nextInt(4)) * scale));
    }

    record Frame(Vec3 ex, Vec3 ey, Vec3 ez) {
        static Frame along(Vec3 look) {
            // A zero look falls back to +X, and a near-vertical look uses +Z as the helper up
            // axis, since crossing with a nearly parallel vector would give a near-zero ez.
            Vec3 ex = look.lengthSqr() < 1e-8 ? new Vec3(1, 0, 0) : look.normalize();
            Vec3 up = Math.abs(ex.y) > 0.95 ? new Vec3(0, 0, 1) : new Vec3(0, 1, 0);
            Vec3 ez = ex.cross(up).normalize(), ey = ez.cross(ex);
            return new Frame(ex, ey, ez);
        }

        /**
         * Gives an offset of length r at angle a in the plane across ex, so adding it to ex tilts
         * a direction off the axis.
         */
        Vec3 side(double a, double r) { return ey.scale(Math.sin(a) * r).add(ez.scale(Math.cos(a) * r)); }
    }

    // ---------- script plumbing ----------
    public interface Script { boolean tick(); }

    /** A horizontal blade slash around a pivot: one swing, or a swing and a return swing
     *  after a pause, coated with the school's slash parts. */
    public static final class Slash implements Script {
        final FlightSpec sp; final Vec3 pivot, fwd, side; final float sweep, reach, scale; final int ticks, rate; final boolean single;
        int t;

        public Slash(FlightSpec sp, Vec3 pivot, Vec3 look, float sweepRad, float reach, int ticks, int rate, float scale, boolean single) {
            this.sp = sp; this.pivot = pivot; Vec3 f = new Vec3(look.x, 0, look.z);
            // The look is flattened to the horizontal plane; looking straight up or down leaves no
            // heading, so +X is used.
            fwd = f.lengthSqr() < 1e-6 ? new Vec3(1, 0, 0) : f.normalize();
            side = new Vec3(-fwd.z, 0, fwd.x); this.sweep = sweepRad; this.reach = reach;
            // ticks is clamped to at least 1 because it divides the sweep progress k in tick.
            this.ticks = Math.max(1, ticks); this.rate = rate; this.scale = scale; this.single = single;
        }

        /** point on the arc for a given swing, 0→1 progress along the sweep and radius. */
        private Vec3 point(int swing, double k, double rad) {
            // The forward swing sweeps from -sweep/2 to +sweep/2 and the return swing runs back
            // the other way; its negative yUp makes it dip where the forward swing rose.
            double ang = swing == 0 ? -sweep / 2 + sweep * k : sweep / 2 - sweep * k;
            double yUp = swing == 0 ? 0.35 : -0.5, yLift = swing == 0 ? 0.2 : -0.1;
            return pivot.add(fwd.scale(Math.cos(ang) * rad)).add(side.scale(Math.sin(ang) * rad))
                    .add(0, Math.sin(ang) * rad * yUp + yLift * rad, 0);
        }

        @Override public boolean tick() {
            SIZE = sp.size();
            // When single, the span is the forward swing alone; otherwise it ends two ticks after
            // a return swing that starts at tick 14.
            int span = single ? ticks : 14 + ticks + 2;
            if (t >= span) return false;
            // With ticks 8 and not single, the forward swing runs at t 0 to 7, t 8 to 13 is idle,
            // and the return swing runs at t 14 to 23, ticks + 2 steps.
            int swing = t < ticks ? 0 : single || t < 14 ? -1 : 1; if (swing < 0) { t++; return true; }
            // k is the middle of this tick's slice of the swing and kp one slice earlier, so
            // spawns fill the gap between the blade's previous and current position.
            int ww = swing == 0 ? ticks : ticks + 2; double k = swing == 0 ? (t + 0.5) / ticks : (t - 14 + 0.5) / (ticks + 2);
            RandomSource rng = rnd(); double kp = k - 1.0 / ww;
            // sparkles along the blade at the current sweep position
            String spk = sp.isHoly() ? "holy_twinkle" : g(sp, "twinkle");
            for (int i = 0; i < 10; i++) {
                double rad = 0.4 + (reach - 0.4) * (i + 0.5) / 10;
                schoolSpawn(sp, spk, point(swing, k, rad), Vec3.ZERO, 0.16f, 3);
            }
            // rate is spawns-per-tick spread over this tick's slice of the swing;
            // the return swing is thicker
            Object[][] f = SLASH_PARTS.getOrDefault(sp.school().art.prefix, SLASH_PARTS.get("glint"));
            float mul = swing == 0 ? 1f : 1.4f;
            for (Object[] p : f) {
                // Families with no loaded sprite set are skipped.
                String fam = reviewed(sp, (String) p[0]); if (!SPRITES.containsKey(fam)) continue;
                // Whole units of the rate always spawn, since nextDouble is below 1, and the
                // fraction left over spawns with that chance; a rate of 2.5 gives two particles
                // plus a third half the time.
                for (double a = rate * (float) p[1] * mul; a > 0; a--) {
                    if (rng.nextDouble() < a) {
                        double choose = kp + (k - kp) * rng.nextDouble();
                        double dist = 0.4 + (reach - 0.4) * rng.nextDouble(); Vec3 pos = point(swing, choose, dist);
                        // carries part of the blade's own motion, plus a small drift and rise
                        Vec3 v = pos.subtract(point(swing, choose - (k - kp), dist)).scale((float) p[3])
                                .add((rng.nextDouble() - 0.5) * 0.01, (float) p[5] + (rng.nextDouble() - 0.5) * 0.004, (rng.nextDouble() - 0.5) * 0.01);
                        FlightParticle q = schoolSpawn(sp, fam, pos,
                                v, (float) p[2] * scale * (0.7f + rng.nextFloat() * 0.6f),
                                10 + rng.nextInt(6), Course.THROWN, Fade.LATE, rng.nextDouble() < 0.2 ? 1 : 0);
                        // Drag and gravity from the part row are applied only when a particle came
                        // back.
                        if (q != null) q.thrown((float) p[4], (float) p[6]);
                    }
                }
            }
            t++; return true;
        }
    }
}
