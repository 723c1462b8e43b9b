/*
 * play unpacks each packet into a quad and routes it to the slice's Trace in the static TRACES
 * map. It creates a Trace and registers it with FlightFx when none is live for the id in the
 * current level. Every packet resets the trace's silence count and stores its delay; stage-0 quads
 * are kept for smouldering, and any other stage erupts one quad. The Trace ends, removing itself
 * from TRACES, on the tick after any eruption or once its silence outlasts delay plus
 * SILENCE_TICKS.
 */
package com.bk.arts.vfx.flight;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Cursed-Blood Slice's strip on the client. Each FIRE_AFTERSLASH packet is one quad of the strip
 * the blade swept: at = a, dir = b (the earlier blade), f = {stage, c.x, c.y, c.z, d.x, d.y, d.z,
 * delay} (the later blade, then the ticks left before the eruption), id = the slice. Stage-0
 * quads gather into the slice's lingering trace of blood flame, which smoulders until its stage-1
 * quads arrive and erupt, or until the slice falls silent.
 */
@OnlyIn(Dist.CLIENT)
final class FireAfterSlashFlight {
    /** A trace with no packet for its delay plus this many ticks goes out. */
    private static final int SILENCE_TICKS = 40;

    /**
     * Live traces by slice id; Trace.end removes an entry, and play replaces an entry that is over
     * or from another level.
     */
    private static final Map<Integer, Trace> TRACES = new HashMap<>();

    private FireAfterSlashFlight() {}

    private record Quad(Vec3 a, Vec3 b, Vec3 c, Vec3 d) {
        /** The point at u along the blade (inner end to tip) and w from the earlier blade to the later. */
        Vec3 at(double u, double w) {
            // Interpolates along both blades at u, then between them at w: (0,0) gives a, (1,0) b,
            // (0,1) c and (1,1) d.
            return a.lerp(b, u).lerp(c.lerp(d, u), w);
        }
    }

    static void play(FlightPacket packet) {
        int stage = Math.round(packet.f[0]);
        Quad quad = new Quad(packet.at, packet.dir, new Vec3(packet.f[1], packet.f[2], packet.f[3]),
                new Vec3(packet.f[4], packet.f[5], packet.f[6]));
        int delay = Math.round(packet.f[7]);
        Trace trace = TRACES.get(packet.id);
        // A trace that already went out, or one from another level, is started afresh.
        if (trace == null || trace.over || trace.level != Minecraft.getInstance().level) {
            trace = new Trace(packet.id, packet.spec);
            TRACES.put(packet.id, trace);
            FlightFx.add(trace);
        }
        // Each packet restarts the silence count, so a slice that keeps sending never times out.
        trace.quiet = 0;
        trace.delay = delay;
        if (stage == 0) trace.quads.add(quad);
        else trace.erupt(quad);
    }

    private static final class Trace implements Flight.Script {
        final int id;
        final FlightSpec sp;
        final List<Quad> quads = new ArrayList<>();
        /**
         * The level this trace was made in, compared in play to spot a level change.
         */
        final ClientLevel level = Minecraft.getInstance().level;
        /**
         * quiet counts ticks since the last packet, delay is the packet's ticks left before
         * eruption, and erupted counts erupted quads.
         */
        int quiet, delay, erupted;
        boolean over;

        Trace(int id, FlightSpec sp) {
            this.id = id;
            this.sp = sp;
        }

        @Override
        public boolean tick() {
            Flight.SIZE = sp.size();
            // Example: with delay 10, ticks that see quiet 0 to 50 go on and the 52nd silent tick
            // ends the trace; any erupt makes the very next tick end it, so the trace never
            // smoulders after erupting.
            if (erupted > 0 || quiet++ > delay + SILENCE_TICKS) return end();
            // Before any stage-0 quad arrives nothing burns, but the silence count still runs.
            if (quads.isEmpty()) return true;
            RandomSource r = Flight.rnd();
            // The trace smoulders: a few short flames a tick over random quads keep it burning.
            for (int i = 0; i < Math.min(4, 1 + quads.size() / 6); i++) {
                Vec3 at = quads.get(r.nextInt(quads.size())).at(r.nextDouble(), r.nextDouble());
                Flight.schoolSpawn(sp, "blood_flame", at, new Vec3(0, 0.012 + r.nextDouble() * 0.01, 0),
                        0.3F * Flight.vary(), 6 + r.nextInt(4), FlightParticle.Course.NONE, FlightParticle.Fade.LATE, 0);
            }
            // quiet was already advanced above, so embers rise on every fourth silent tick, and
            // the rhythm restarts with each packet.
            if (quiet % 4 == 0) {
                Vec3 at = quads.get(r.nextInt(quads.size())).at(r.nextDouble(), r.nextDouble());
                Flight.schoolSpawn(sp, Flight.fire(sp, "fire_ember"), at, new Vec3(0, 0.03, 0), 0.2F * Flight.vary(),
                        14, FlightParticle.Course.NONE, FlightParticle.Fade.NONE, 0);
            }
            return true;
        }

        /** One quad bursts: flame thrown up off its face, with smoke over every few. */
        void erupt(Quad q) {
            Flight.SIZE = sp.size();
            RandomSource r = Flight.rnd();
            // The post-increment lets only the first erupted quad of a trace add the big flare.
            if (erupted++ == 0) {
                Vec3 mid = q.at(0.5, 0.5);
                Flight.schoolSpawn(sp, Flight.fire(sp, "fire_flare"), mid, Vec3.ZERO, 1.4F * Flight.vary(), 6);
            }
            for (int i = 0; i < 3; i++) {
                Vec3 at = q.at(r.nextDouble(), r.nextDouble());
                Flight.schoolSpawn(sp, i == 0 ? "blood_flame" : Flight.fire(sp, i == 1 ? "fire_flame" : "flight_fire_spew"),
                        at, new Vec3((r.nextDouble() - 0.5) * 0.03, 0.12 + r.nextDouble() * 0.1, (r.nextDouble() - 0.5) * 0.03),
                        0.42F * Flight.vary(), 10 + r.nextInt(5), FlightParticle.Course.GEYSER, FlightParticle.Fade.LATE,
                        r.nextInt(2));
            }
            // Tested after the increment, so the 1st, 5th, 9th and later such quads get smoke.
            if (erupted % 4 == 1) {
                Flight.schoolSpawn(sp, "blood_fire_smoke", q.at(0.5, 0.5).add(0, 0.5, 0), new Vec3(0, 0.02, 0),
                        0.8F * Flight.vary(), 16, FlightParticle.Course.SMOKE, FlightParticle.Fade.LATE, 2);
            }
        }

        private boolean end() {
            over = true;
            // The two-argument remove drops the entry only while it still maps to this trace, so a
            // newer trace that play started under the same id stays.
            TRACES.remove(id, this);
            return false;
        }
    }
}
