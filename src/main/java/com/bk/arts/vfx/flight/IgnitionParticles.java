/*
 * Draws two client-side effects from particles spawned through Flight's school helpers: a hovering
 * seed that is rebuilt in full on every call, and a patch of frost on the ground. Each entry
 * point, and each Frost tick, writes spec.size() into the shared static Flight.SIZE before it
 * spawns anything. The seed spawns all its pieces at once with short counts. frozenGround lays two
 * ground pieces at once, then passes a Frost script to FlightFx.add. That script's tick keeps
 * spawning flakes and mist until its tick budget is spent, and then it returns false.
 */
package com.bk.arts.vfx.flight;

import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Ghostflame Ignition on the client: the hovering seed, re-drawn by each IGNITION_SEED pulse (the
 * server sends one every two ticks), and the frozen ground laid under a frost surge.
 */
@OnlyIn(Dist.CLIENT)
final class IgnitionParticles {
    /** Radius of the seed's sphere. */
    private static final float SEED_RADIUS = 0.42F;
    /**
     * Radius of the frosted patch. The decal spans twice this (3.2 across) and the ring 2.2 times
     * it. Flakes rise from anywhere inside it, and mist from within 0.8 of it.
     */
    private static final float FROST_RADIUS = 1.6F;

    private IgnitionParticles() {}

    /**
     * One pulse of the seed: a glowing core, motes on a turning sphere around it, a flicker of
     * flame inside and now and then a falling ember. Every piece lives about a pulse, so the seed
     * stays whole while pulses arrive and is gone two ticks after they stop.
     */
    static void seed(FlightSpec spec, Vec3 at) {
        Flight.SIZE = spec.size();
        RandomSource r = Flight.rnd();
        // The core: a flare sprite resolved through Flight.fam with "fire_flare" as its family
        // name, centred on the seed and with no velocity.
        Flight.schoolSpawn(spec, Flight.fam(spec, Flight.roleSprite(spec, "flare"), "fire_flare"), at, Vec3.ZERO,
                0.7F * Flight.vary(), 3);
        for (int i = 0; i < 6; i++) {
            // Yaw is uniform over a full turn and pitch is uniform over [-π/2, π/2). Because pitch
            // is uniform rather than area, the motes crowd slightly toward the poles.
            double yaw = r.nextDouble() * Math.PI * 2, pitch = (r.nextDouble() - 0.5) * Math.PI;
            // n is a unit vector, since cos²(pitch)(cos²(yaw) + sin²(yaw)) + sin²(pitch) = 1. So
            // at plus n times SEED_RADIUS lies exactly on the sphere.
            Vec3 n = new Vec3(Math.cos(pitch) * Math.cos(yaw), Math.sin(pitch), Math.cos(pitch) * Math.sin(yaw));
            // Even i takes the trail sprite and odd i the twinkle sprite, so the six motes split
            // three and three.
            FlightParticle mote = Flight.schoolSpawn(spec, i % 2 == 0 ? Flight.roleSprite(spec, "trail") : Flight.roleSprite(spec, "twinkle"),
                    at.add(n.scale(SEED_RADIUS)), Vec3.ZERO, 0.22F * Flight.vary(), 4,
                    FlightParticle.Course.SHELL, FlightParticle.Fade.LATE, 0);
            // When schoolSpawn returns null, the mote gets no shell course. Otherwise shell
            // receives the centre, the outward direction and the radius that the SHELL course
            // turns on.
            if (mote != null) mote.shell(at, n, SEED_RADIUS);
        }
        for (int i = 0; i < 2; i++) {
            // Flames start within half the seed radius of the vertical axis (at most 0.21) and 0.1
            // below the centre, with an upward velocity of 0.03.
            double a = r.nextDouble() * Math.PI * 2, rr = r.nextDouble() * SEED_RADIUS * 0.5;
            Flight.schoolSpawn(spec, Flight.fam(spec, Flight.roleSprite(spec, "spew"), "fire_flame"),
                    at.add(Math.cos(a) * rr, -0.1, Math.sin(a) * rr), new Vec3(0, 0.03, 0),
                    0.34F * Flight.vary(), 4, FlightParticle.Course.NONE, FlightParticle.Fade.LATE, 0);
        }
        // Roughly one pulse in three drops an ember. It starts at the bottom of the sphere within
        // ±0.21 horizontally and falls on the CHIP course.
        if (r.nextInt(3) == 0) {
            Flight.schoolSpawn(spec, Flight.fam(spec, Flight.roleSprite(spec, "chip"), "fire_ember"),
                    at.add((r.nextDouble() - 0.5) * SEED_RADIUS, -SEED_RADIUS, (r.nextDouble() - 0.5) * SEED_RADIUS),
                    new Vec3(0, -0.02, 0), 0.14F * Flight.vary(), 12, FlightParticle.Course.CHIP,
                    FlightParticle.Fade.LATE, 0);
        }
    }

    /**
     * Frost laid on the ground for the surge's whole span: a frozen decal and a ring at once, then
     * rising flakes and low mist over it until the ticks run out.
     */
    static void frozenGround(FlightSpec spec, Vec3 at, int ticks) {
        Flight.SIZE = spec.size();
        Vec3 ground = Flight.onGround(at, 0.015);
        // The decal's count of ticks + 10 keeps it down past the last spawns of the Frost script
        // that runs for ticks.
        Flight.schoolSpawn(spec, "frost_afterglow", ground, Vec3.ZERO, FROST_RADIUS * 2F, ticks + 10,
                FlightParticle.Course.NONE, FlightParticle.Fade.LATE, FlightParticle.Mode.FLAT, Flight.UP, 8, 0);
        Flight.schoolOriented(spec, "frost_ring", ground.add(0, 0.02, 0), Flight.UP, FROST_RADIUS * 2.2F,
                FlightParticle.Mode.FLAT, 14, 0);
        // Frost is given the same ground point, so its flakes and mist rise over the decal.
        FlightFx.add(new Frost(spec, ground, ticks));
    }

    /** The frost's lingering flakes and mist. */
    private static final class Frost implements Flight.Script {
        final FlightSpec spec;
        final Vec3 ground;
        final int ticks;
        /**
         * Counts tick calls from 0, and is the script's only changing state.
         */
        int t;

        Frost(FlightSpec spec, Vec3 ground, int ticks) {
            this.spec = spec;
            this.ground = ground;
            this.ticks = ticks;
        }

        @Override
        public boolean tick() {
            Flight.SIZE = spec.size();
            // Once t reaches ticks the script reports that it is done. With ticks of 0 or less it
            // ends on its first call without spawning anything.
            if (t >= ticks) return false;
            RandomSource r = Flight.rnd();
            if (t % 2 == 0) {
                // Taking the square root of a uniform value spreads flakes evenly over the disc's
                // area instead of crowding its centre. For example, 0.25 gives rr = 0.5 × 1.6 =
                // 0.8.
                double a = r.nextDouble() * Mth.TWO_PI, rr = Math.sqrt(r.nextDouble()) * FROST_RADIUS;
                Flight.schoolSpawn(spec, "frost_flake", ground.add(Math.cos(a) * rr, 0.05, Math.sin(a) * rr),
                        new Vec3(0, 0.02 + r.nextDouble() * 0.02, 0), 0.16F * Flight.vary(), 16,
                        FlightParticle.Course.NONE, FlightParticle.Fade.LATE, 0);
            }
            // Mist comes every sixth tick and flakes every second tick. With ticks = 12 that gives
            // flakes at t = 0, 2, 4, 6, 8 and 10, and clouds at 0 and 6.
            if (t % 6 == 0) {
                double a = r.nextDouble() * Mth.TWO_PI, rr = r.nextDouble() * FROST_RADIUS * 0.8;
                Flight.schoolSpawn(spec, "frost_cloud", ground.add(Math.cos(a) * rr, 0.15, Math.sin(a) * rr),
                        new Vec3(0, 0.004, 0), 0.7F * Flight.vary(), 20, FlightParticle.Course.CLOUD,
                        FlightParticle.Fade.EARLY, 0);
            }
            // Raised only after spawning, so the first call runs with t = 0 and spawns both a
            // flake and a cloud.
            t++;
            return true;
        }
    }
}
