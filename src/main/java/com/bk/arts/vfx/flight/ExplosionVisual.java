/*
 * play draws the landing burst from a spec resized for the explosion. On solid floor it then adds
 * a flat ring that grows toward the diameter. From size level 2 it also adds a ground shatter and
 * a column of smoke puffs. The steps return early in that order: off the floor only the burst
 * shows, and below level 2 only the burst and the ring.
 */
package com.bk.arts.vfx.flight;

import com.bk.arts.vfx.effect.ExplosionSize;

import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * A sized explosion on the client: the school's landing burst scaled so its ring spans the
 * explosion's diameter, a ground shockwave ring of that diameter, and from the four-block size up
 * a shattered floor and a rising smoke column. effectScale scales the whole visual.
 */
@OnlyIn(Dist.CLIENT)
final class ExplosionVisual {
    private ExplosionVisual() {}

    static void play(FlightSpec spec, Vec3 at, Vec3 dir, ExplosionSize size, float effectScale) {
        FlightSpec visual = ExplosionFx.visualSpec(spec, size, true).withSize(effectScale);
        Flight.landing(visual, at, dir, false);
        // landing() leaves SIZE at the visual's size, so the spawns below scale with it too.
        Flight.SIZE = effectScale;
        float diameter = size.diameter();
        // The ground point is taken before the floor check but is used only when the floor test
        // passes.
        Vec3 ground = Flight.onGround(at, 0.04);
        if (!Flight.onFloor(at)) return;
        FlightParticle wave = Flight.schoolOriented(visual, Flight.art(Flight.roleSprite(visual, "ring"), visual.tier()), ground,
                Flight.UP, diameter * 0.6F, FlightParticle.Mode.FLAT, 12, 0);
        // The shockwave widens to the full diameter over its life.
        if (wave != null) wave.grow(0.67F);
        if (size.level() < 2) return;
        Flight.groundShatter(visual, ground, (float) size.radius());
        RandomSource r = Flight.rnd();
        String smoke = Flight.fam(visual, Flight.roleSprite(visual, "cloud"), "fire_smoke");
        // Example: level 2 gives 6 puffs from 0.4 to 2.65 above the ground at size 1.1 × vary;
        // level 3 gives 8.
        int puffs = 2 + 2 * size.level();
        for (int i = 0; i < puffs; i++) {
            // The column stacks its puffs upward, each a little later than the one below.
            Vec3 p = ground.add((r.nextDouble() - 0.5) * diameter * 0.25, 0.4 + i * 0.45,
                    (r.nextDouble() - 0.5) * diameter * 0.25);
            Flight.schoolSpawn(visual, smoke, p, new Vec3(0, 0.03 + r.nextDouble() * 0.02, 0),
                    (0.8F + 0.15F * size.level()) * Flight.vary(), 22, FlightParticle.Course.SMOKE,
                    FlightParticle.Fade.LATE, 2 + i);
        }
    }
}
