/*
 * Plays client-side particle effects described by a FlightPacket. play() reads pkt.f[0] as a kind
 * number and runs one branch per kind; each branch checks that the float array is long enough,
 * clamps its parameters and spawns sprites through Flight. Kind 4 does not spawn particles at once
 * but hands a Radial script to FlightFx, which calls its tick() every frame until it returns
 * false. Kind 3 places wave segments using GoldWaveShape geometry and RedmanesFlight. Every entry
 * point resets the static Flight.SIZE to 1 before spawning.
 */
package com.bk.arts.vfx.flight;

import com.bk.arts.vfx.effect.GoldWaveShape;

import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

public final class SourceArtParticles {
    private SourceArtParticles() {}

    /**
     * Spawns one upward-drifting cloud puff that lives for 8 ticks. It is placed within ±0.175 of
     * the origin on X and Z, and its spec is built from the school at MID tier.
     */
    public static void charge(Vec3 origin, School school) {
        // SIZE is static shared state, so it is reset here to stop an earlier caller's scale
        // leaking into this puff.
        Flight.SIZE = 1F;
        RandomSource rng = Flight.rnd();
        Flight.spawn(Flight.roleSprite(SkillFx.spec(school, FlightSpec.Tier.MID, 1F, 12, 6), "cloud"),
                origin.add((rng.nextDouble() - 0.5) * 0.35, 0, (rng.nextDouble() - 0.5) * 0.35),
                new Vec3(0, 0.012, 0), 0.35f, 8, FlightParticle.Course.CLOUD, FlightParticle.Fade.EARLY, 0);
    }

    public static void play(FlightPacket pkt) {
        if (pkt.f.length < 1) return;
        // The kind is rounded to an int. A kind with no matching branch spawns nothing.
        int kind = Math.round(pkt.f[0]);
        RandomSource rng = Flight.rnd();
        Flight.SIZE = 1F;
        // Kind 7 is a rising column: f[1] (clamped to 0..8.4) sets its height and f[2] (clamped to
        // 0.1..1.3) sets the radius.
        if (kind == 7) {
            if (pkt.f.length < 3) return;
            double dur = Math.max(0, Math.min(8.4, pkt.f[1]));
            double radius = Math.max(0.1, Math.min(1.3, pkt.f[2]));
            for (int i = 0; i < 12; i++) {
                // This spaces 12 particles evenly over the height. For dur 6 the first sits at
                // 0.25 and the last at 5.75. The angle steps by 2π/7, which winds them in a loose
                // spiral of radius×0.18.
                double dist = dur * (i + 0.5) / 12;
                double a = i * Math.PI * 2 / 7;
                Vec3 at = pkt.at.add(Math.cos(a) * radius * 0.18, dist,
                        Math.sin(a) * radius * 0.18);
                Flight.schoolSpawn(pkt.spec, Flight.roleSprite(pkt.spec, i % 3 == 0 ? "trail" : "spew"), at,
                        new Vec3(0, 0.035, 0), i % 3 == 0 ? 0.48f : 0.60f, 9,
                        FlightParticle.Course.NONE, FlightParticle.Fade.LATE, 0);
                // Particles 0, 3, 6 and 9 use the "trail" sprite and also get a twinkle; the rest
                // use "spew".
                if (i % 3 == 0) Flight.schoolSpawn(pkt.spec, Flight.roleSprite(pkt.spec, "twinkle"), at,
                        Vec3.ZERO, 0.32f, 7, FlightParticle.Course.NONE, FlightParticle.Fade.LATE, 0);
            }
            // Draws a flat ring on the ground facing up, with a diameter of twice the radius.
            Flight.spawn(Flight.roleSprite(pkt.spec, "ring"), pkt.at.add(0, 0.03, 0), Vec3.ZERO,
                    (float) (radius * 2.0), 9, FlightParticle.Course.NONE, FlightParticle.Fade.LATE,
                    FlightParticle.Mode.FLAT, new Vec3(0, 1, 0), 9, 0);
        } else if (kind == 6) {
            // Kind 6 reads f[1] as a radius clamped to 0.1..3, f[2] as a life clamped to 1..6
            // ticks and f[3] as a mode. Mode 2 spawns 10 particles and any other mode spawns 4.
            if (pkt.f.length < 4) return;
            double radius = Math.max(0.1, Math.min(3.0f, pkt.f[1]));
            int life = Math.max(1, Math.min(6, Math.round(pkt.f[2])));
            int mode = Math.round(pkt.f[3]);
            int count = mode == 2 ? 10 : 4;
            for (int i = 0; i < count; i++) {
                double a = rng.nextDouble() * Math.PI * 2;
                // Taking the square root of a uniform value spreads points evenly over the disc's
                // area instead of bunching them at the centre. Height varies by ±radius/2.
                double r = Math.sqrt(rng.nextDouble()) * radius;
                Vec3 at = pkt.at.add(Math.cos(a) * r, (rng.nextDouble() - 0.5) * radius,
                        Math.sin(a) * r);
                // Every third particle is a cloud sized 0.4+0.35×radius, capped at 1.1 (radius 2
                // gives 1.1). The others are twinkles in mode 3 and embers otherwise, all moving
                // along pkt.dir with a slight rise.
                Flight.schoolSpawn(pkt.spec, Flight.roleSprite(pkt.spec,
                                i % 3 == 0 ? "cloud" : mode == 3 ? "twinkle" : "ember"), at,
                        pkt.dir.add(0, 0.01, 0), i % 3 == 0
                                ? (float) Math.min(1.1, 0.4 + radius * 0.35) : 0.24f, life,
                        FlightParticle.Course.NONE, FlightParticle.Fade.LATE, 0);
            }
        } else if (kind == 5) {
            // Kind 5 reads a radius clamped to 0..4, a life clamped to 1..16 and a count clamped
            // to 1..8.
            if (pkt.f.length < 4) return;
            double radius = Math.max(0, Math.min(4.0f, pkt.f[1]));
            int life = Math.max(1, Math.min(16, Math.round(pkt.f[2])));
            int count = Math.max(1, Math.min(8, Math.round(pkt.f[3])));
            for (int i = 0; i < count; i++) {
                double a = rng.nextDouble() * Math.PI * 2;
                double r = Math.sqrt(rng.nextDouble()) * radius;
                Vec3 at = pkt.at.add(Math.cos(a) * r, (rng.nextDouble() - 0.5) * radius,
                        Math.sin(a) * r);
                // Cloud size is radius×1.1 held within 0.5..1.15, so a radius of 0.3 still gives
                // 0.5.
                Flight.schoolSpawn(pkt.spec, Flight.roleSprite(pkt.spec, "cloud"), at,
                        pkt.dir.add(0, 0.006, 0), (float) Math.max(0.5, Math.min(1.15, radius * 1.1)),
                        life, FlightParticle.Course.NONE, FlightParticle.Fade.LATE, 0);
            }
        } else if (kind == 4) {
            if (pkt.f.length < 4) return;
            // Kind 4 does no clamping: f[1] becomes the final radius, f[2] the sign and f[3] the
            // duration in ticks.
            FlightFx.add(new Radial(pkt.spec, pkt.at, pkt.f[1], Math.round(pkt.f[2]),
                    Math.round(pkt.f[3])));
        } else if (kind == 0) {
            // Kind 0 scatters 12 thunderclouds on a ring of radius 0.62, each raised or lowered by
            // up to 0.775.
            for (int i = 0; i < 12; i++) {
                double a = rng.nextDouble() * Math.PI * 2;
                Vec3 lift = new Vec3(
                        Math.cos(a) * 0.62, (rng.nextDouble() - 0.5) * 1.55,
                        Math.sin(a) * 0.62);
                Flight.spawn("thundercloud", pkt.at.add(lift),
                        new Vec3(0, 0.015, 0), 1f, 12, FlightParticle.Course.CLOUD,
                        FlightParticle.Fade.EARLY, 0);
                // Only the first two clouds also shoot a ray outward, at 0.08 of their offset per
                // tick.
                if (i < 2) {
                    Flight.spawn(Flight.roleSprite(pkt.spec, "ray"), pkt.at.add(lift), lift.scale(0.08),
                            0.22f, 5, FlightParticle.Course.NONE, FlightParticle.Fade.LATE, 0);
                }
            }
        } else if (kind == 1) {
            // Kind 1 uses f[1] as a radius without clamping. It lays a flat afterglow twice that
            // wide, then 12 particles within 0.7×radius, 0.16 above the ground, with every third
            // one a flake.
            if (pkt.f.length < 2) return;
            float radius = pkt.f[1];
            Flight.spawn("frost_afterglow", pkt.at.add(0, 0.012, 0), Vec3.ZERO,
                    radius * 2.0f, 21, FlightParticle.Course.NONE, FlightParticle.Fade.LATE,
                    FlightParticle.Mode.FLAT, new Vec3(0, 1, 0), 21, 0);
            for (int i = 0; i < 12; i++) {
                double a = rng.nextDouble() * Math.PI * 2;
                double r = radius * 0.7 * Math.sqrt(rng.nextDouble());
                Vec3 at = pkt.at.add(Math.cos(a) * r, 0.16, Math.sin(a) * r);
                Flight.spawn(i % 3 == 0 ? "frost_flake" : "frost_cloud", at,
                        new Vec3(0, 0.012, 0), i % 3 == 0 ? 0.18f : 0.80f, 17,
                        FlightParticle.Course.CLOUD, FlightParticle.Fade.EARLY, 0);
            }
        } else if (kind == 2) {
            for (int i = 0; i < 3; i++) {
                // The three spews sit at -0.2, 0 and +0.2 along the horizontal axis at right
                // angles to dir. If dir points straight up or down, the cross product is zero and
                // all three overlap.
                Vec3 side = pkt.dir.cross(new Vec3(0, 1, 0)).scale((i - 1) * 0.20);
                Flight.spawn(Flight.roleSprite(pkt.spec, "spew"), pkt.at.add(side),
                        new Vec3(0, 0.055, 0), 0.65f, 9, FlightParticle.Course.NONE,
                        FlightParticle.Fade.LATE, 0);
            }
            Flight.spawn(Flight.roleSprite(pkt.spec, "afterglow"), pkt.at, Vec3.ZERO, 1f, 10,
                    FlightParticle.Course.NONE, FlightParticle.Fade.LATE,
                    FlightParticle.Mode.FLAT, new Vec3(0, 1, 0), 10, 0);
        } else if (kind == 3) {
            // Kind 3 needs 20 floats: f[1] holds kind bits, f[2] a placement mask, and f[3..19] a
            // height offset for each of 17 slots.
            if (pkt.f.length < 20) return;
            int kindBits = Math.round(pkt.f[1]);
            int placements = Math.round(pkt.f[2]);
            double baseR = GoldWaveShape.distance(kindBits);
            for (int i = 0; i < 17; i++) {
                // Bit i set means slot i is used. For example, placements 5 fills slots 0 and 2.
                if ((placements & (1 << i)) == 0) continue;
                // Each slot's facing is dir rotated about Y by that slot's angle, and the segment
                // is placed baseR along it.
                Vec3 facing = pkt.dir.yRot((float) GoldWaveShape.angle(i));
                Vec3 at = pkt.at.add(facing.scale(baseR)).add(0, pkt.f[3 + i], 0);
                // Clouds are drawn only when the lowest kind bit is set, with a tread of twice the
                // step, 0.3 above the segment.
                if ((kindBits & 1) == 1) {
                    Vec3 tread = facing.scale(GoldWaveShape.step() * 2.0);
                    RedmanesFlight.cloudWave(pkt.spec, at.add(0, 0.3, 0), facing, tread);
                }
            }
        }
    }

    /**
     * Draws a ring of 24 particles per tick that grows from 0.5 to finalRadius when sign is 0 or
     * more, and shrinks from finalRadius to 0.5 when sign is negative. age is the only mutable
     * state and advances once per tick.
     */
    private static final class Radial implements Flight.Script {
        final FlightSpec visual;
        final Vec3 position;
        final double finalRadius;
        final int sign;
        final int duration;
        int age;

        Radial(FlightSpec visual, Vec3 position, double finalRadius, int sign, int duration) {
            this.visual = visual;
            this.position = position;
            this.finalRadius = finalRadius;
            this.sign = sign;
            this.duration = duration;
        }

        @Override
        public boolean tick() {
            // A duration of 0 or less ends the script here, before the division below can run.
            if (age >= duration) return false;
            Flight.SIZE = 1f;
            double progress = (double) age / duration;
            // Worked example with finalRadius 3, duration 10 and age 4: progress is 0.4, so sign 1
            // gives scale 1.5 and speed 0.25 outward; sign -1 gives scale 2.0 and speed -0.25
            // inward.
            double scale = 0.5 + (finalRadius - 0.5) * (sign < 0 ? 1 - progress : progress);
            double speed = sign * (finalRadius - 0.5) / duration;
            for (int i = 0; i < 24; i++) {
                // The ring turns 0.11 radians each tick.
                double a = i * Math.PI * 2 / 24 + age * 0.11;
                Vec3 dir = new Vec3(Math.cos(a), 0, Math.sin(a));
                // Particles alternate between three heights: -0.12, 0.12 and 0.36.
                Vec3 at = position.add(dir.scale(scale)).add(0, (i % 3 - 0.5) * 0.24, 0);
                // Particle life is at most 5 and never longer than the ticks left plus one, so the
                // last ring does not outlive the script by much.
                Flight.schoolSpawn(visual, Flight.roleSprite(visual, i % 4 == 0 ? "cloud" : "trail"), at,
                        dir.scale(speed), i % 4 == 0 ? 0.85f : 0.38f, Math.min(5, duration - age + 1),
                        FlightParticle.Course.NONE, FlightParticle.Fade.LATE, 0);
                if (i % 6 == 0) Flight.schoolSpawn(visual, Flight.roleSprite(visual, "twinkle"), at,
                        dir.scale(speed), 0.42f, Math.min(5, duration - age + 1),
                        FlightParticle.Course.NONE, FlightParticle.Fade.LATE, 0);
            }
            age++;
            // The tick that reaches duration already reports false, so FlightFx drops the script
            // without an empty extra call.
            return age < duration;
        }
    }
}
