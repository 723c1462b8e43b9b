package com.bk.arts.vfx.flight;

import net.minecraft.world.phys.Vec3;

/**
 * Redmane's directional smoke wave: three smoke puffs jittered around the emitter and
 * a twinkle at the emitter itself, each launched along the current velocity and
 * steered toward the target.
 */
final class RedmanesFlight {
    private RedmanesFlight() {
    }

    /** steers a spawned particle toward the target; a missing particle is ignored. */
    private static void smooth(FlightParticle p, net.minecraft.world.phys.Vec3 target) {
        if (p != null) p.slowingTravel(target, 2);
    }

    static void draw(Vec3 pos, Vec3 v) {
        // ZERO stands in as the steering target when none is given.
        draw(pos, v, net.minecraft.world.phys.Vec3.ZERO);
    }

    static void draw(Vec3 pos, Vec3 v, Vec3 target) {
        // The default spec is a MID FIRE spec with L 1 and rw 1, so bodyL is 2.9.
        draw(FlightSpec.of(School.FIRE, FlightSpec.Tier.MID, 1f, 1f, 0, 0f, 0, 0), pos, v, target);
    }

    /**
     * The wave built from the school's cloud family, anchored to the emitter and
     * launched by the current velocity.
     */
    static void cloudWave(FlightSpec s, net.minecraft.world.phys.Vec3 pos,
            net.minecraft.world.phys.Vec3 v, net.minecraft.world.phys.Vec3 target) {
        emit(s, pos, v, target, true);
    }

    private static void emit(FlightSpec s, net.minecraft.world.phys.Vec3 pos,
                             net.minecraft.world.phys.Vec3 v,
                             net.minecraft.world.phys.Vec3 target, boolean cloud) {
        var r = Flight.rnd();
        for (int i = 0; i < 3; i++) {
            // The jitter is ±0.175 horizontally and ±0.15 vertically around the emitter.
            net.minecraft.world.phys.Vec3 centre = pos.add(
                    (r.nextDouble() - 0.5) * 0.35,
                    (r.nextDouble() - 0.5) * 0.3,
                    (r.nextDouble() - 0.5) * 0.35);
            String f;
            if (cloud) {
                f = Flight.roleSprite(s, "cloud");
            } else if (s.school() == School.FIRE) {
                // FIRE uses fixed family names instead of the school lookup. The first puff is the
                // spew, and the other two are flames.
                f = i == 0 ? "flight_fire_spew" : "fire_flame";
            } else {
                f = Flight.roleSprite(s, i == 0 ? "spew" : "trail");
            }
            // Each puff launches at 3.5% of the velocity plus a 0.025 lift. The first puff starts
            // larger, at .85 against .7.
            var p = Flight.schoolSpawn(s, f, centre, v.scale(0.035).add(0, .025, 0),
                    (i == 0 ? .85f : .7f) * Flight.vary(), 16, FlightParticle.Course.SMOKE,
                    FlightParticle.Fade.LATE, 0);
            smooth(p, target);
        }
        // a single twinkle at the emitter itself
        var t0 = Flight.schoolSpawn(s, s.school() == School.FIRE ? "fire_twinkle" : Flight.roleSprite(s, "twinkle"),
                pos, v.scale(.025).add(0, .04, 0),
                .14f * Flight.vary(), 10, FlightParticle.Course.NONE, FlightParticle.Fade.LATE, 0);
        smooth(t0, target);
    }

    static void draw(FlightSpec s, net.minecraft.world.phys.Vec3 pos,
                     net.minecraft.world.phys.Vec3 v, net.minecraft.world.phys.Vec3 target) {
        // Only GLINT takes the cloud branch from here. The other schools get spew/trail puffs.
        emit(s, pos, v, target, s.school() == School.GLINT);
    }
}
