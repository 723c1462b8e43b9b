/*
 * Turns trail packets into particles. play rounds stage and ticks from f, prunes old samples, then
 * paints for stage 0 or erupts for any other stage. LAST is shared static state keyed by aftermath
 * id. paint records each blade sample, so a sample arriving within JOIN_TICKS fills the strip
 * between the two blade positions. erupt forgets the id's sample, so a later paint starts from a
 * lone blade.
 */
package com.bk.arts.vfx.flight;

import com.bk.arts.vfx.effect.SlashAftermath.ParticleKind;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Destined Death's blade trail on the client. Each DEATH_WEAPON_TRAIL packet is one blade sample:
 * at = grip, dir = tip, id = the aftermath, f = {stage, ticks}. Stage 0 paints death flame along
 * the blade and across the strip swept since the aftermath's previous sample, lasting ticks, and
 * leaves embers drifting off it; stage 1 erupts along the sample, its smoke hanging for ticks.
 */
@OnlyIn(Dist.CLIENT)
final class DeathWeaponTrailFlight {
    /** A sample older than this no longer joins the next one into a strip. */
    private static final long JOIN_TICKS = 3;
    /**
     * Samples older than this are pruned from LAST on every packet, so ids that stop sending do
     * not pile up.
     */
    private static final long FORGET_TICKS = 200;

    private record Sample(Vec3 grip, Vec3 tip, long time) {}

    /** The last painted sample of each aftermath. */
    private static final Map<Integer, Sample> LAST = new HashMap<>();

    private DeathWeaponTrailFlight() {}

    static void play(FlightPacket packet) {
        FlightSpec spec = packet.spec;
        // f carries floats, so stage and ticks are rounded before use.
        int stage = Math.round(packet.f[0]);
        int ticks = Math.round(packet.f[1]);
        // Joining and pruning run on game time, so a paused or lagging client measures age in game
        // ticks.
        long now = Minecraft.getInstance().level.getGameTime();
        // Removing through the values view deletes whole map entries.
        LAST.values().removeIf(s -> now - s.time > FORGET_TICKS);
        Flight.SIZE = spec.size();
        if (stage == 0) paint(packet.id, spec, packet.at, packet.dir, ticks, now);
        else {
            LAST.remove(packet.id);
            erupt(spec, packet.at, packet.dir, ticks);
        }
    }

    private static void paint(int id, FlightSpec spec, Vec3 grip, Vec3 tip, int ticks, long now) {
        RandomSource r = Flight.rnd();
        // put both stores this sample and returns the id's previous one, which becomes the start
        // of the strip.
        Sample before = LAST.put(id, new Sample(grip, tip, now));
        boolean join = before != null && now - before.time <= JOIN_TICKS;
        // The strip from the previous blade to this one, or the blade alone; flame gathers toward the tip.
        double span = join ? Math.max(before.tip.distanceTo(tip), before.grip.distanceTo(grip)) : 0.0;
        int count = (int) Math.min(24, 6 + Math.round(span * 6));
        for (int i = 0; i < count; i++) {
            // u = r^0.7 lies at or above r, so flames gather toward the tip; without a join w is
            // fixed at 1, the current blade.
            double u = Math.pow(r.nextDouble(), 0.7), w = join ? r.nextDouble() : 1.0;
            Vec3 edge = grip.lerp(tip, u);
            Vec3 at = join ? before.grip.lerp(before.tip, u).lerp(edge, w) : edge;
            // Every third flame uses the spew sprite, and size grows from 0.26 at the grip to 0.40
            // at the tip.
            Flight.schoolSpawn(spec, Flight.roleSprite(spec, i % 3 == 0 ? "spew" : "trail"), at,
                    new Vec3((r.nextDouble() - 0.5) * 0.01, 0.006 + r.nextDouble() * 0.01, (r.nextDouble() - 0.5) * 0.01),
                    (0.26F + 0.14F * (float) u) * Flight.vary(), ticks + r.nextInt(4), FlightParticle.Course.TRAIL,
                    FlightParticle.Fade.LATE, 0);
        }
        // On average half the samples add a twinkle on the outer 30% of the blade.
        if (r.nextInt(2) == 0) {
            Flight.schoolSpawn(spec, Flight.roleSprite(spec, "twinkle"), grip.lerp(tip, 0.7 + r.nextDouble() * 0.3), Vec3.ZERO,
                    0.3F * Flight.vary(), 4 + ticks);
        }
        SlashAftermathParticles.wake(ParticleKind.DEATH_EMBER, grip, tip, new Vec3(0, 0.05, 0), 1F, ticks);
    }

    /**
     * Draws one flare at the blade's middle, eight geyser flames that alternate sprites, and three
     * smoke puffs 0.4 to 1.0 above the blade that last the full ticks.
     */
    private static void erupt(FlightSpec spec, Vec3 grip, Vec3 tip, int ticks) {
        RandomSource r = Flight.rnd();
        Vec3 mid = grip.lerp(tip, 0.5);
        Flight.schoolSpawn(spec, Flight.art(Flight.roleSprite(spec, "flare"), spec.tier()), mid, Vec3.ZERO, 1.2F * Flight.vary(), 6);
        for (int i = 0; i < 8; i++) {
            Vec3 at = grip.lerp(tip, r.nextDouble());
            Flight.schoolSpawn(spec, Flight.fire(spec, i % 2 == 0 ? "fire_flame" : "flight_fire_spew"), at,
                    new Vec3((r.nextDouble() - 0.5) * 0.04, 0.14 + r.nextDouble() * 0.12, (r.nextDouble() - 0.5) * 0.04),
                    0.45F * Flight.vary(), 12 + r.nextInt(5), FlightParticle.Course.GEYSER, FlightParticle.Fade.LATE,
                    r.nextInt(3));
        }
        for (int i = 0; i < 3; i++) {
            Vec3 at = grip.lerp(tip, r.nextDouble()).add(0, 0.4 + r.nextDouble() * 0.6, 0);
            Flight.schoolSpawn(spec, Flight.fire(spec, "fire_smoke"), at, new Vec3(0, 0.015, 0), 0.9F * Flight.vary(),
                    ticks, FlightParticle.Course.SMOKE, FlightParticle.Fade.LATE, 2 + r.nextInt(3));
        }
        // The wisp wake is capped at 10 ticks however long the smoke hangs.
        SlashAftermathParticles.wake(ParticleKind.DEATH_WISP, grip, tip, new Vec3(0, 0.02, 0), 1.2F, Math.min(ticks, 10));
    }
}
