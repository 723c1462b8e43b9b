/*
 * draw spawns the cast and flare at once and hands a Fan script to FlightFx. The Fan fixes its ray
 * directions and their block limits when it is built. On each tick it grows a shared reach,
 * scatters flames along each ray up to the lesser of reach and that ray's limit, and marks the
 * growing fronts. It also lifts embers on even ages and leaves smoke on its last live tick.
 */
package com.bk.arts.vfx.flight;

import net.minecraft.client.Minecraft;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Flaming Strike's fan on the client, matching the server's: nine flame rays spread over 100
 * degrees along the flattened look grow to 6 blocks over 6 ticks and burn for 10, each stopping at
 * the first block. Hand code 8 reaches here as well, but nothing sends it and the code gives it no
 * look of its own, so it draws the same fan.
 */
@OnlyIn(Dist.CLIENT)
final class FlamingStrikeFlight {
    private static final int RAYS = 9;
    /**
     * 50 degrees each side of forward gives the 100-degree spread.
     */
    private static final double HALF_FAN = Math.toRadians(50.0);
    private static final double REACH = 6.0;
    private static final int GROWTH_TICKS = 6;
    private static final int LIFETIME = 10;

    private FlamingStrikeFlight() {}

    static void draw(FlightSpec spec, Vec3 eye, Vec3 look, boolean variant8) {
        // Dropping the vertical part keeps the fan level whatever the pitch.
        Vec3 forward = new Vec3(look.x, 0, look.z).normalize();
        Flight.SIZE = spec.size();
        Flight.schoolOriented(spec, Flight.fire(spec, "fire_cast"), eye, forward, 1.6F, FlightParticle.Mode.FLAT, 12, 0);
        Flight.schoolSpawn(spec, Flight.fire(spec, "fire_flare"), eye.add(forward.scale(0.3)), Vec3.ZERO, 1.2F, 6);
        FlightFx.add(new Fan(spec, eye, forward));
    }

    private static final class Fan implements Flight.Script {
        final FlightSpec sp;
        final Vec3 origin;
        final Vec3[] rays = new Vec3[RAYS];
        final double[] limit = new double[RAYS];
        int age;

        Fan(FlightSpec sp, Vec3 origin, Vec3 forward) {
            this.sp = sp;
            this.origin = origin;
            // Crossing the horizontal forward with up gives a horizontal vector at right angles to
            // it, to the side.
            Vec3 side = forward.cross(new Vec3(0, 1, 0));
            Minecraft mc = Minecraft.getInstance();
            for (int i = 0; i < RAYS; i++) {
                // Example: i from 0 to 8 gives yaws from -50 to +50 degrees in 12.5-degree steps,
                // and i = 4 points straight ahead.
                double yaw = -HALF_FAN + 2.0 * HALF_FAN * i / (RAYS - 1);
                rays[i] = forward.scale(Math.cos(yaw)).add(side.scale(Math.sin(yaw)));
                limit[i] = REACH;
                // Each ray burns up to the first block in its way, as on the server.
                if (mc.level != null && mc.player != null) {
                    BlockHitResult wall = mc.level.clip(new ClipContext(origin, origin.add(rays[i].scale(REACH)),
                            ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mc.player));
                    if (wall.getType() != HitResult.Type.MISS) limit[i] = wall.getLocation().distanceTo(origin);
                }
            }
        }

        @Override
        public boolean tick() {
            Flight.SIZE = sp.size();
            // There are ten ticks that return true; the eleventh sees age 10 and returns false.
            if (age >= LIFETIME) return false;
            age++;
            RandomSource r = Flight.rnd();
            // Example: age 1 reaches 1 block, age 3 reaches 3, and age 6 onward reaches the full
            // 6.
            double reach = REACH * Math.min(1.0, age / (double) GROWTH_TICKS);
            for (int i = 0; i < RAYS; i++) {
                double len = Math.min(reach, limit[i]);
                Vec3 dir = rays[i];
                for (int j = 0; j < 2; j++) {
                    // The square root of a uniform draw pushes flames toward the far end: half
                    // land beyond about 0.71 of the length.
                    double s = len * Math.sqrt(r.nextDouble());
                    Vec3 at = origin.add(dir.scale(s)).add((r.nextDouble() - 0.5) * 0.2, (r.nextDouble() - 0.5) * 0.2,
                            (r.nextDouble() - 0.5) * 0.2);
                    // Alternating on i + j makes neighbouring rays swap which of their two samples
                    // is flame.
                    boolean flame = (i + j) % 2 == 0;
                    Flight.schoolSpawn(sp, Flight.fire(sp, flame ? "fire_flame" : "flight_fire_spew"), at,
                            dir.scale(0.12 + r.nextDouble() * 0.08).add(0, 0.02, 0), (flame ? 0.42F : 0.5F) * Flight.vary(),
                            8 + r.nextInt(4), FlightParticle.Course.FIREBALL, FlightParticle.Fade.LATE, 0);
                }
                // The growing front of each ray.
                if (age <= GROWTH_TICKS && reach <= limit[i]) {
                    // The front appears only while the fan is growing and this ray has not reached
                    // its block; it sits 0.8 behind the current length, but never behind the
                    // origin.
                    Flight.schoolOriented(sp, Flight.fire(sp, "fire_lick"), origin.add(dir.scale(Math.max(0.0, len - 0.8))),
                            dir, 0.9F * Flight.vary(), FlightParticle.Mode.CROSS, 4, 0);
                }
            }
            if (age % 2 == 0) {
                // Embers lift off the burning fan.
                for (int i = 0; i < 2; i++) {
                    int ray = r.nextInt(RAYS);
                    Flight.schoolSpawn(sp, Flight.fire(sp, "fire_ember"),
                            origin.add(rays[ray].scale(Math.min(reach, limit[ray]) * r.nextDouble())),
                            new Vec3((r.nextDouble() - 0.5) * 0.01, 0.03 + r.nextDouble() * 0.03, (r.nextDouble() - 0.5) * 0.01),
                            0.26F * Flight.vary(), 16 + r.nextInt(8), FlightParticle.Course.NONE,
                            FlightParticle.Fade.NONE, 0);
                }
            }
            // Smoke rises on rays 0, 2, 4, 6 and 8, at 70% of each ray's block limit rather than
            // of the current reach.
            if (age == LIFETIME) {
                // The fan goes out in smoke along its rays.
                for (int i = 0; i < RAYS; i += 2) {
                    Flight.schoolSpawn(sp, Flight.fire(sp, "fire_smoke"), origin.add(rays[i].scale(limit[i] * 0.7))
                                    .add(0, 0.2, 0), new Vec3(0, 0.02, 0), 0.8F * Flight.vary(), 16,
                            FlightParticle.Course.SMOKE, FlightParticle.Fade.LATE, r.nextInt(3));
                }
            }
            return true;
        }
    }
}
