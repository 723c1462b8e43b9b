package com.bk.arts.vfx.flight;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Client-only cast-flight visuals. Each script ticks until it reports itself finished and
 * spawns particles themed by spec.school() and spec.tier().
 */
@OnlyIn(Dist.CLIENT)
public final class Flight {

    /**
     * Shared by all scripts. Each tick() assigns it from its own spec before spawning anything, so
     * keep that assignment first in any new script.
     */
    static float SIZE = 1f;
    static final Vec3 UP = new Vec3(0, 1, 0);

    // Orthonormal frame along a direction: ex is the axis, ey/ez span the cross-section.
    record Frame(Vec3 ex, Vec3 ey, Vec3 ez) {
        static Frame along(Vec3 dir) {
            Vec3 ex = dir.lengthSqr() < 1e-8 ? new Vec3(1, 0, 0) : dir.normalize();
            // When the axis is within about 18 degrees of vertical (|y| > 0.95), a cross product
            // with +Y would be near zero, so +Z is used as the reference instead.
            Vec3 up = Math.abs(ex.y) > 0.95 ? new Vec3(0, 0, 1) : new Vec3(0, 1, 0);
            Vec3 ez = ex.cross(up).normalize();
            // ez and ex are unit length and perpendicular, so ey comes out unit length without a
            // normalize.
            Vec3 ey = ez.cross(ex);
            return new Frame(ex, ey, ez);
        }
        /** Offset of radius r at angle a in the cross-section plane. */
        Vec3 side(double a, double r) { return ey.scale(Math.sin(a) * r).add(ez.scale(Math.cos(a) * r)); }
    }

    public interface Script { boolean tick(); /* true while alive */ }

    // ── Beam — a sustained lance from 'from' to 'to', fading out after end() ─────────
    public static final class Beam implements Script {
        public final FlightSpec sp;
        public Vec3 from, to;
        public final float width;
        public int t, ended = -1;
        private static final int STALE_UPDATE_TICKS = 40;
        private int lastUpdate;
        private final List<FlightParticle> rings = new ArrayList<>();

        public Beam(FlightSpec sp, Vec3 from, Vec3 to, float width) {
            this.sp = sp; this.from = from; this.to = to; this.width = width;
        }
        public void aim(Vec3 from, Vec3 to) { this.from = from; this.to = to; lastUpdate = t; }
        /**
         * Only the first call counts, so repeated calls do not restart the fade.
         */
        public void end() { if (ended < 0) ended = t; }
        /**
         * Reaches 1 when t + pt + 1 >= 4. At pt 0 that gives 0.25, 0.5, 0.75, then 1 from tick 3,
         * which is when the impact effects below start.
         */
        public float grow(float pt) { return Math.min(1f, (t + pt + 1f) / 4f); }
        /** 1 while channelling, ramping down to 0 over 6 ticks after end(). */
        public float alpha(float pt) { return ended < 0 ? 1f : Math.max(0f, 1f - (t - ended + pt) / 6f); }

        /**
         * lastUpdate starts at 0, so a beam that is never re-aimed calls end() on tick 40 and is
         * removed at tick 46.
         */
        public boolean tick() {
            // Watchdog: a beam that is no longer re-aimed ends itself instead of lingering forever.
            if (ended < 0 && t - lastUpdate >= STALE_UPDATE_TICKS) end();
            Flight.SIZE = sp.size();
            RandomSource r = Flight.rnd();
            Vec3 dv = to.subtract(from);
            double len = dv.length();
            Vec3 dir = len < 1e-6 ? new Vec3(1, 0, 0) : dv.normalize();
            Frame fr = Frame.along(dir);
            if (t == 0) {
                Flight.launchFlash(sp, from, dir);
                // a flare at the far end gives the lance a tip
                Flight.schoolSpawn(sp, art(g(sp, "flare"), sp.tier()), to, Vec3.ZERO, 1.6f, 8);
            }
            // The six ticks match alpha()'s divisor, so the landing burst plays just as alpha
            // reaches 0.
            if (ended >= 0 && t - ended >= 6) {
                // fade finished: a landing burst at the far end, then the script is done
                Flight.fireLanding(sp.withFx(true), to, dir);
                return false;
            }
            float g = grow(0);
            // Motes spawn only on the grown part of the column. For example, len 10 and g 0.5 keep
            // them within 5 blocks of from.
            double lg = len * g;
            float coreSize = width;
            if (ended < 0) {
                // a breathing ring at the muzzle, plus a ring sent down the beam every 5 ticks
                Flight.schoolOriented(sp, g(sp, "ring"), from.add(dir.scale(0.05)), dir,
                    (float) (coreSize * 2.6 * (1.0 + 0.18 * Math.sin(t * 0.7))), FlightParticle.Mode.FLAT, 3, 0);
                if (t % 5 == 0) {
                    FlightParticle ch = Flight.schoolOriented(sp, g(sp, "ring"), from, dir, 1.4f, FlightParticle.Mode.FLAT, 8, 0);
                    if (ch != null) ch.setParticleSpeed(dir.x * 0.9, dir.y * 0.9, dir.z * 0.9);
                }
                // trail motes around the grown part of the column
                for (int i = 0; i < 2; i++) {
                    double a = r.nextDouble() * Math.PI * 2;
                    Vec3 pa = from.add(dir.scale(r.nextDouble() * lg));
                    Flight.schoolSpawn(sp, g(sp, "trail"), pa.add(fr.side(a, width * 0.6)), fr.side(a, 0.012),
                        0.5f, 18 + r.nextInt(10));
                }
                if (g >= 1f) {
                    FlightSpec live = sp.withFx(true);
                    // spew thrown back from the impact point, against the beam direction
                    for (int i = 0; i < 3; i++) {
                        double a = r.nextDouble() * Math.PI * 2, sc = (r.nextDouble() - 0.2) * 1.3;
                        double s = 0.14 + r.nextDouble() * 0.12;
                        // The -abs(...) factor keeps the axial component pointing back against dir
                        // whatever a and sc come out as.
                        Vec3 v = dir.scale(-Math.abs(Math.cos(a) * Math.cos(sc)) * s * 0.7)
                            .add(fr.ey.scale(Math.sin(sc) * s)).add(fr.ez.scale(Math.sin(a) * Math.cos(sc) * s));
                        Flight.schoolSpawn(sp, fire(live, "flight_fire_spew"), to.add(fr.side(r.nextDouble() * Math.PI * 2, r.nextDouble() * 0.2)),
                            v, 0.65f * Flight.vary(), 16, FlightParticle.Course.FIREBALL, FlightParticle.Fade.LATE, 0);
                    }
                    // impact ring and smoke plumes at the contact point
                    if (t % 5 == 0) Flight.schoolOriented(sp, fire(live, "fire_ring24"), to, dir,
                        2.4f + r.nextFloat() * 0.8f, FlightParticle.Mode.FLAT, 14, 0);
                    if (t % 4 == 1) {
                        double a = r.nextDouble() * Math.PI * 2, rr = 0.3 + r.nextDouble() * 0.9;
                        Flight.schoolSpawn(sp, fire(live, "fire_smoke"), to.add(dir.scale(-0.3 - r.nextDouble() * 0.4)).add(fr.side(a, rr)),
                            dir.scale(-0.01).add(0, 0.012, 0), 1.05f * Flight.vary(), 17, FlightParticle.Course.SMOKE, FlightParticle.Fade.LATE, 0);
                    }
                    // spark rays flung back from the impact
                    if (t % 3 == 0) {
                        double a = r.nextDouble() * Math.PI * 2, sc = (r.nextDouble() - 0.5) * Math.PI * 0.9;
                        Vec3 ray = dir.scale(-Math.abs(Math.sin(sc)) * 0.7 - 0.2).add(fr.ey.scale(Math.cos(sc) * Math.sin(a))).add(fr.ez.scale(Math.cos(sc) * Math.cos(a)));
                        Flight.schoolOriented(sp, g(sp, "ray"), to, ray, 1.2f + r.nextFloat() * 0.6f, FlightParticle.Mode.CROSS, 8, 0);
                    }
                    // chips knocked loose from the impact point
                    if (t % 4 == 0) {
                        double a = r.nextDouble() * Math.PI * 2, s = 0.06 + r.nextDouble() * 0.06;
                        Flight.schoolSpawn(sp, g(sp, "chip"), to,
                            dir.scale(-Math.abs(Math.cos(a)) * s * 0.5).add(0, 0.05 + r.nextDouble() * 0.05, 0).add(fr.ez.scale(Math.sin(a) * s)),
                            0.3f, 12, FlightParticle.Course.CHIP, FlightParticle.Fade.NONE, 0);
                    }
                    if (t % 10 == 2) Flight.schoolSpawn(sp, g(sp, "afterglow"), to.add(dir.scale(-0.1)), Vec3.ZERO, 3.2f, 16, FlightParticle.Course.NONE, FlightParticle.Fade.EARLY, 0);
                }
            }
            // t advances only after the effects, so the first call runs the t == 0 branch.
            t++;
            return true;
        }
    }

    /**
     * A spray of particles from 'from' toward 'to' that lasts len ticks. Spawned particles stay
     * bound to the current axis and slide along it each tick.
     */
    public static final class Jet implements Script {
        Vec3 from, to;
        final FlightSpec sp;
        final int len, density, scorch; final float cone, speed, size; int t; boolean fed;

        public Jet(FlightSpec sp, Vec3 from, Vec3 to, int len, float cone, float speed, int density, float size, int scorch) {
            this.sp = sp; this.from = from; this.to = to; this.len = len; this.cone = cone; this.speed = speed;
            this.density = density; this.size = size; this.scorch = scorch;
        }
        /** Re-aims the jet; bound particles follow the new axis on the next tick. */
        public void aim(Vec3 f, Vec3 t2) { from = f; to = t2; fed = true; }
        private record Bound(FlightParticle p, double a, double e, double v, boolean ray) {}
        // entries: {particle, distance, angle, cone offset, speed, is ray}
        private final List<Object[]> bound = new ArrayList<>();

        public boolean tick() {
            Flight.SIZE = sp.size();
            RandomSource r = Flight.rnd();
            Vec3 d = to.subtract(from).normalize();
            Frame fr = Frame.along(d);
            boolean fire = sp.isFire();
            boolean frost = sp.school().art == School.Art.FROST;
            if (t == 0) {
                if (fire) Flight.schoolOriented(sp, fire(sp, "fire_cast"), from, d, 1.6f * Math.max(0.8f, sp.L()), FlightParticle.Mode.FLAT, 16, 0);
                Flight.schoolSpawn(sp, fire ? "fire_flare" : art(g(sp, "flare"), sp.tier()), from, Vec3.ZERO, 1f * sp.L(), 6);
            }
            // The opening flash above still plays when len is 0, because this check comes after
            // it.
            if (t >= len) return false;
            double toLen = to.subtract(from).length();
            // move bound particles further down the current axis; drop dead ones and those past the target
            Iterator<Object[]> it = bound.iterator();
            while (it.hasNext()) {
                Object[] e = it.next();
                FlightParticle p = (FlightParticle) e[0];
                double s = (double) e[1] + (double) e[4];
                // Entries are removed before their distance is stored, so a dead particle or one
                // more than 0.5 past the target is never bound again.
                if (!p.isAlive() || s > toLen + 0.5) { it.remove(); continue; }
                e[1] = s;
                double a = (double) e[2], sc = (double) e[3];
                // Position is s·cos(sc) along the current axis plus s·sin(sc) outward at angle a,
                // so every bound particle stays on its own cone around d and swings with it when
                // aim() moves from or to.
                p.bind(from.add(d.scale(s * Math.cos(sc))).add(fr.side(a, s * Math.sin(sc))));
                // Only rays are re-aimed. Their direction uses the same formula as the spawn
                // direction below.
                if ((boolean) e[5]) p.reaim(d.add(fr.side(a, sc)).normalize());
            }

            for (int i = 0; i < density; i++) {
                // each spawn takes a random direction inside the cone
                double a = r.nextDouble() * Math.PI * 2;
                double sc = r.nextDouble() * cone;
                Vec3 v = d.add(fr.side(a, sc)).normalize();
                // Pace is 0.85 to 1.15 times speed, and particles start 0.3 to 0.9 blocks from the
                // source.
                double pace = speed * (0.85 + r.nextDouble() * 0.3), dist = 0.3 + r.nextDouble() * 0.6;
                // about 45% of spawns are streaks (rays for non-fire, flames/flakes/trails otherwise)
                boolean bar = r.nextDouble() < 0.45;
                boolean axized = false;
                FlightParticle p;
                // Frost turns a quarter of its streaks into flakes instead of rays.
                if (!fire && bar && !(frost && r.nextDouble() < 0.25)) {
                    axized = true;
                    p = Flight.schoolSpawn(sp, g(sp, "ray"), from.add(v.scale(dist)), v.scale(pace),
                        size * 2f * Flight.vary(), 12, FlightParticle.Course.JET, FlightParticle.Fade.LATE,
                        FlightParticle.Mode.CROSS, v, 0, 0);
                } else p = Flight.schoolSpawn(sp, fire ? (bar ? "fire_flame" : "flight_fire_spew")
                        : (bar ? (frost ? "frost_flake" : g(sp, "trail")) : art(g(sp, "spew"), sp.tier())),
                    from.add(v.scale(dist)), v.scale(pace),
                    size * (bar ? 0.8f : 1f) * Flight.vary(), bar ? 12 : 16, FlightParticle.Course.JET,
                    FlightParticle.Fade.LATE, 0);
                // The array layout must match the reads in the loop above: 0 particle, 1 distance,
                // 2 angle, 3 cone offset, 4 pace, 5 whether it is a ray to re-aim.
                if (p != null) bound.add(new Object[]{p, dist, a, sc, pace, axized});
            }
            // embers or twinkles along the stream
            if (t % 2 == 0) {
                if (fire) Flight.embers(sp, from.add(d.scale(2 + r.nextDouble() * 6)), 1, 0.6f);
                else Flight.schoolSpawn(sp, g(sp, "twinkle"), from.add(d.scale(2 + r.nextDouble() * 6))
                    .add(fr.side(r.nextDouble() * Math.PI * 2, r.nextDouble() * 0.5)), new Vec3(0, 0.01, 0), 0.34f * Flight.vary(), 12);
            }
            // impact: smoke or cloud rising at the target
            boolean contact = Flight.onFloor(to);
            for (int i = 0; i < (fire ? 4 : 2); i++) {
                // Fire smoke sits 0.2 to 1.3 blocks back toward the source. Other clouds sit 0.1
                // to 0.5 blocks past the target.
                Vec3 off = fire ? d.scale(-0.2 - r.nextDouble() * 1.1)
                                : d.scale(0.1 + r.nextDouble() * 0.4);
                Flight.schoolSpawn(sp, fire ? "fire_smoke" : g(sp, "cloud"),
                    to.add(off).add(0, (contact ? 0.15 : 0.1) + r.nextDouble() * 0.5, 0).add(fr.ez.scale((r.nextDouble() - 0.5) * 1.8 * sp.L())),
                    d.scale(fire ? -0.01 : 0.012).add((r.nextDouble() - 0.5) * 0.012, 0.035 + r.nextDouble() * 0.03, (r.nextDouble() - 0.5) * 0.02),
                    (fire ? 0.9f : 0.6f) * sp.L() * Flight.vary(), 16, FlightParticle.Course.SMOKE, FlightParticle.Fade.LATE, r.nextInt(4));
            }
            if (fire) {
                // at tick 'scorch' a crack and a lava pool are laid flat on the ground
                if (contact && t == scorch) {
                    Vec3 landing = Flight.onGround(to, 0.02);
                    Flight.schoolSpawn(sp, fire(sp, "fire_crack"), landing, Vec3.ZERO, 2.2f * sp.L(), len - t + 20, FlightParticle.Course.NONE, FlightParticle.Fade.EARLY, FlightParticle.Mode.FLAT, Flight.UP, 8, 0);
                    Flight.schoolSpawn(sp, fire(sp, "fire_lava"), Flight.onGround(to, 0.015), Vec3.ZERO,
                        1.8f * sp.L(), len - t + 40, FlightParticle.Course.NONE, FlightParticle.Fade.LATE, FlightParticle.Mode.FLAT, Flight.UP, len - t + 40, 2);
                }
                // afterwards, a flame pillar near the contact site every 7 ticks
                if (contact && t > scorch && (t - scorch) % 7 == 0) {
                    Flight.pillar(sp, Flight.onGround(to.add(d.scale(-0.6)).add(fr.ez.scale((r.nextDouble() - 0.5) * 0.8)), 0),
                        1.4f + r.nextFloat() * 1.2f * sp.L(), 1f, 1f);
                }
            } else if (contact && t >= scorch && (t - scorch) % 7 == 0) {
                // non-fire: a flat afterglow disc on the ground plus a flat ring just above it
                Vec3 landing = Flight.onGround(to, 0.03);
                Flight.schoolSpawn(sp, g(sp, "afterglow"), landing, Vec3.ZERO, 2f * sp.L(), 40, FlightParticle.Course.NONE, FlightParticle.Fade.LATE, FlightParticle.Mode.FLAT, Flight.UP, 40, 0);
                Flight.schoolOriented(sp, art(g(sp, "ring"), sp.tier()), landing.add(0, 0.02, 0), Flight.UP, 2.4f * sp.L(), FlightParticle.Mode.FLAT, 16, 0);
            }
            t++;
            return true;
        }
    }

    /**
     * Lingering residue at an impact point, chosen by school. It ends when no branch keeps it
     * alive.
     */
    static final class Aftermath implements Script {
        final FlightSpec sp; final Vec3 at, dir; final Frame fr; int since;
        Aftermath(FlightSpec sp, Vec3 at, Vec3 dir) { this.sp = sp; this.at = at; this.dir = dir; fr = Frame.along(dir); }
        public boolean tick() {
            Flight.SIZE = sp.size();
            // since is incremented first, so the first tick sees 1, and "since == 6" falls on the
            // sixth tick.
            since++;
            // afterOf stretches how long the residue lasts; burstScale sets its radius
            float af = sp.afterOf();
            FlightSpec.Tier afTier = sp.tier();
            float poolR = sp.burstScale();
            RandomSource r = Flight.rnd();
            // This branch ignores afterOf: sparks appear on ticks 3, 6, 9, 12 and 15, and the
            // script ends on tick 16.
            if (sp.school().art == School.Art.LIGHTNING && !sp.fxFire()) {
                // spent arcs: a few sparks around the impact, then a hard cut at 16 ticks
                if (since >= 16) return false;
                if (since % 3 == 0) {
                    Vec3 at = this.at.add(fr.side(r.nextDouble() * Math.PI * 2, (0.2 + r.nextDouble() * 0.6) * poolR));
                    Flight.schoolSpawn(sp, "lightning_spark", at, Vec3.ZERO, 0.22f * Flight.vary(), 4, FlightParticle.Course.NONE, FlightParticle.Fade.LATE, 0);
                }
                return true;
            }
            boolean fire = sp.isFire();
            boolean alive = false;
            if (fire) {
                // The window is 12·af ticks, for example 18 when af is 1.5. With af at 0 the first
                // tick already falls outside it.
                if (since < 12 * af) {
                    alive = true;
                    if (since % 2 == 0) Flight.embers(sp, at, 3, poolR);
                }
                // groundfire: while afterburn lasts and the impact is on the floor, flames burn on the ground
                if (sp.afterburn() > 0 && since < sp.afterburn() && Flight.onFloor(at)) {
                    alive = true;
                    Vec3 g = Flight.onGround(at, 0.1);
                    for (int i = 0; i < 3; i++) {
                        // A positive pool() overrides burstScale for the spread radius.
                        double a = r.nextDouble() * Math.PI * 2, rr = r.nextDouble() * 0.4 * (sp.pool() > 0 ? sp.pool() : poolR);
                        Flight.schoolSpawn(sp, i == 0 ? "flight_fire_spew" : "fire_flame",
                            g.add(Math.cos(a) * rr, 0, Math.sin(a) * rr), new Vec3(0, 0.03 + r.nextDouble() * 0.03, 0),
                            (0.35f + r.nextFloat() * 0.25f) * Math.min(poolR, 1.6f), 14,
                            FlightParticle.Course.NONE, FlightParticle.Fade.LATE, 0);
                    }
                    if (since % 2 == 0) Flight.embers(sp, g, 2, poolR);
                    if (since % 6 == 3) Flight.pillar(sp, g, 1.6f + r.nextFloat() * 1.2f, 1f, 1f);
                }
            } else if (sp.isHoly()) {
                // sparse twinkles and dust, and one small ring at tick 6
                if (since < 12 * af) {
                    alive = true;
                    if (since % 3 == 0) { double a = r.nextDouble() * Math.PI * 2, rr = (0.2 + r.nextDouble() * 0.5) * poolR;
                        Flight.schoolSpawn(sp, "holy_twinkle", at.add(fr.side(a, rr)), new Vec3(0, 0.006, 0), 0.36f * afTier.s, 14); }
                    if (since % 2 == 1) { double a = r.nextDouble() * Math.PI * 2, rr = (0.2 + r.nextDouble() * 0.8) * poolR;
                        Flight.schoolSpawn(sp, "holy_dust", at.add(fr.side(a, rr)), new Vec3(0, 0.01, 0), 0.2f * Flight.vary(), 22, FlightParticle.Course.NONE, FlightParticle.Fade.LATE, 0); }
                    if (since == 6) Flight.schoolOriented(sp, "holy_ring", at, dir, 1.4f * poolR, FlightParticle.Mode.FLAT, 16, 0);
                }
            } else if (since < 12 * af) {
                // residual trail motes, an occasional twinkle, and one ring at tick 6
                alive = true;
                if (since % 2 == 0) { double a = r.nextDouble() * Math.PI * 2, rr = (0.1 + r.nextDouble() * 0.45) * poolR;
                    Flight.schoolSpawn(sp, g(sp, "trail"), at.add(fr.ex.scale(-r.nextDouble() * 0.3 * poolR)).add(fr.side(a, rr)),
                        new Vec3(0, 0.006 + r.nextDouble() * 0.006, 0), (0.4f + sp.L() * 0.12f) * afTier.s, Math.round((10 + r.nextFloat() * 6) * af)); }
                if (since % 7 == 3) { double a = r.nextDouble() * Math.PI * 2, rr = (0.2 + r.nextDouble() * 0.5) * poolR;
                    Flight.schoolSpawn(sp, art(g(sp, "twinkle"),afTier), at.add(fr.side(a, rr)), new Vec3(0, 0.004, 0), (0.34f + sp.L() * 0.12f) * afTier.s, 14); }
                if (since == 6) Flight.schoolOriented(sp, art(g(sp, "ring"), afTier), at, dir, 1.3f * poolR, FlightParticle.Mode.FLAT, 16, 0);
            }
            // False as soon as no branch claimed this tick, so the caller drops the script.
            return alive;
        }
    }
}
