/*
 * Plays one blizzard as a Flight.Script that FlightFx ticks, with t counting ticks from 0. Tick 0
 * also lays a ground ring and an afterglow lasting the whole storm. Every storm tick spawns
 * whirling flakes, every third tick a rim gust, and every {@code every}-th tick a pulse. Tick
 * {@code duration} lays the settling mist, and the tick after that returns false.
 */
package com.bk.arts.vfx.flight;

import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * A blizzard standing on the ground: for its duration, flakes whirl round the cylinder of the given
 * radius and height and gusts of mist ride its rim; every {@code every} ticks, in step with the
 * server's damage pulses, a ring and a burst of flakes sweep out from the centre. {@code size}
 * (0 small, 1 medium, 2 heavy) thickens the storm. It ends with the mist settling.
 */
@OnlyIn(Dist.CLIENT)
final class BlizzardFlight implements Flight.Script {
    /** The whirl's turn per tick at the rim. */
    private static final float SPIN = 0.18F;

    final FlightSpec sp;
    final Vec3 centre;
    final int duration, every, size;
    final float radius, height;
    /**
     * Starts at 0, so the first tick lays the ring and, since 0 % every is 0, also fires the first
     * pulse.
     */
    int t;

    BlizzardFlight(FlightSpec sp, Vec3 centre, int duration, float radius, float height, int every, int size) {
        this.sp = sp;
        this.centre = centre;
        this.duration = duration;
        this.radius = radius;
        this.height = height;
        this.every = every;
        this.size = size;
    }

    private String role(String role) {
        return Flight.roleSprite(sp, role);
    }

    @Override
    public boolean tick() {
        // Set first on every tick because the Flight spawn helpers scale with this shared static,
        // which other scripts also overwrite.
        Flight.SIZE = sp.size();
        // Ticks 0 to duration-1 run the storm and tick duration runs the settling once; the next
        // tick returns false, so FlightFx drops the script.
        if (t > duration) return false;
        RandomSource r = Flight.rnd();
        if (t == duration) {
            // The storm dies down: mist settles over the ground it covered.
            for (int i = 0; i < 4 + 2 * size; i++) {
                // The square root of a uniform draw spreads points evenly over the disc's area
                // instead of bunching them at the centre; size 2 lays 8 mist puffs.
                double a = r.nextDouble() * Mth.TWO_PI, rr = Math.sqrt(r.nextDouble()) * radius;
                Flight.schoolSpawn(sp, role("cloud"), centre.add(Math.cos(a) * rr, 0.3, Math.sin(a) * rr),
                        new Vec3(0, -0.004, 0), 1.1F * Flight.vary(), 24, FlightParticle.Course.CLOUD,
                        FlightParticle.Fade.EARLY, r.nextInt(4));
            }
            t++;
            return true;
        }
        if (t == 0) {
            Flight.schoolOriented(sp, Flight.art(role("ring"), sp.tier()), centre.add(0, 0.05, 0), Flight.UP,
                    radius * 2.2F, FlightParticle.Mode.FLAT, 16, 0);
            Flight.schoolSpawn(sp, "frost_afterglow", centre.add(0, 0.02, 0), Vec3.ZERO, radius * 2F, duration + 10,
                    FlightParticle.Course.NONE, FlightParticle.Fade.LATE, FlightParticle.Mode.FLAT, Flight.UP, 8, 0);
        }
        // Flakes whirl on tangents round the axis and sink; the area grows the count.
        int flakes = Math.round((3 + 2 * size) * Math.min(2F, radius / 3F));
        for (int i = 0; i < flakes; i++) {
            double a = r.nextDouble() * Mth.TWO_PI, rr = radius * Math.sqrt(r.nextDouble());
            Vec3 at = centre.add(Math.cos(a) * rr, 0.2 + r.nextDouble() * height, Math.sin(a) * rr);
            // Tangential speed grows with distance from the axis, like a solid spin: at rr = 5 the
            // pace is 0.9 before the 0.35 scale below.
            double pace = SPIN * rr;
            // (-sin a, cos a) is perpendicular to the radial (cos a, sin a), so flakes move round
            // the axis while sinking.
            Vec3 whirl = new Vec3(-Math.sin(a) * pace, -0.03 - r.nextDouble() * 0.03, Math.cos(a) * pace);
            Flight.schoolSpawn(sp, i % 3 == 0 ? role("twinkle") : "frost_flake", at, whirl.scale(0.35),
                    0.18F * Flight.vary(), 10 + r.nextInt(6), FlightParticle.Course.NONE, FlightParticle.Fade.LATE, 0);
        }
        // Gusts of mist ride the rim, swept round with it.
        if (t % 3 == 0) {
            // The angle advances SPIN per tick, so the gusts circle the rim in step with the
            // whirl, with up to 0.6 radians of jitter.
            double a = t * SPIN + r.nextDouble() * 0.6;
            Vec3 rim = centre.add(Math.cos(a) * radius * 0.85, 0.3 + r.nextDouble() * height * 0.7,
                    Math.sin(a) * radius * 0.85);
            Flight.schoolSpawn(sp, role("cloud"), rim, new Vec3(-Math.sin(a), 0, Math.cos(a)).scale(0.08),
                    (0.8F + 0.2F * size) * Flight.vary(), 16, FlightParticle.Course.CLOUD, FlightParticle.Fade.LATE, 0);
        }
        if (t % every == 0) {
            // A pulse: a ring sweeping out from the centre and a burst of flakes thrown along it.
            FlightParticle ring = Flight.schoolOriented(sp, Flight.art(role("ring"), sp.tier()), centre.add(0, 0.06, 0),
                    Flight.UP, radius * 1.2F, FlightParticle.Mode.FLAT, 10, 0);
            // schoolOriented can return null, so grow is applied only when a particle came back.
            if (ring != null) ring.grow(0.8F);
            for (int i = 0; i < 10 + 4 * size; i++) {
                // Spokes are evenly spaced and jittered: size 0 gives 10 spokes 36 degrees apart,
                // each turned by up to 0.3 radians.
                double a = i * Mth.TWO_PI / (10 + 4 * size) + r.nextDouble() * 0.3;
                // Example: radius 5 gives a speed of 0.4 to 0.6 per tick, so the burst reaches
                // further on a wider storm.
                double pace = radius / 10.0 * (0.8 + r.nextDouble() * 0.4);
                Flight.schoolSpawn(sp, role("spew"), centre.add(0, 0.3 + r.nextDouble() * 0.6, 0),
                        new Vec3(Math.cos(a) * pace, 0.01, Math.sin(a) * pace), 0.4F * Flight.vary(), 12,
                        FlightParticle.Course.TRAIL, FlightParticle.Fade.LATE, 0);
            }
        }
        t++;
        return true;
    }
}
