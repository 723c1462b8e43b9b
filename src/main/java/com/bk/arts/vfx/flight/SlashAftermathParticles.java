/*
 * Spawns drifting air particles on the client, once per client tick through tick. It keeps a
 * static list of queued wakes tied to the ClientLevel it last saw. Each tick it first walks
 * FlightFx's running scripts and sheds air off every WIND-school Slash. It then spends one tick of
 * each wake and removes wakes whose count has run out. Entering another level or leaving one
 * empties the list, so no wake carries over between worlds.
 */
package com.bk.arts.vfx.flight;

import com.bk.arts.vfx.effect.SlashAftermath.ParticleKind;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * The drifting aftermath slashes leave in the air, drawn with {@link AirParticles}. A plain swing
 * (a running {@link Flight.Slash} of the WIND school, what a wake without an element casts) sheds
 * air streaks along its sweep, wisps and motes; the wakes queued by {@link #wake}, such as
 * Destined Death's trail, shed their kind along a blade segment for a number of ticks.
 * {@link #tick} is the client hook FlightClient installs into VfxEntity: run it once per client tick.
 */
@OnlyIn(Dist.CLIENT)
public final class SlashAftermathParticles {
    /**
     * left is a one-element array so that the record, whose fields are final, can still count down
     * in place.
     */
    private record Wake(ParticleKind kind, Vec3 from, Vec3 to, Vec3 drift, float scale, int[] left) {}

    private static final List<Wake> WAKES = new ArrayList<>();
    private static ClientLevel level;

    private SlashAftermathParticles() {}

    /** Sheds one particle of the kind a tick, from a random point of from..to, for the ticks. */
    static void wake(ParticleKind kind, Vec3 from, Vec3 to, Vec3 drift, float scale, int ticks) {
        // The inLevel call also drops wakes left from a previous level before the new one is
        // queued. A tick count of zero or less, or having no level, queues nothing.
        if (ticks > 0 && inLevel()) WAKES.add(new Wake(kind, from, to, drift, scale, new int[] {ticks}));
    }

    /** True with a client level; a level other than the last one seen drops every wake. */
    private static boolean inLevel() {
        ClientLevel now = Minecraft.getInstance().level;
        if (now != level) {
            WAKES.clear();
            level = now;
        }
        return now != null;
    }

    public static void tick() {
        // While the game is paused nothing spawns and wake counts do not fall, so wakes resume
        // where they stopped.
        if (!inLevel() || Minecraft.getInstance().isPaused()) return;
        RandomSource r = level.random;
        FlightFx.each(script -> {
            if (script instanceof Flight.Slash slash && slash.sp.school() == School.WIND) swing(slash, r);
        });
        for (Iterator<Wake> it = WAKES.iterator(); it.hasNext(); ) {
            Wake w = it.next();
            // The test reads left before decrementing it. A wake with left = 3 spawns on three
            // ticks and is removed on the fourth.
            if (w.left[0]-- <= 0) {
                it.remove();
                continue;
            }
            Vec3 at = w.from.lerp(w.to, r.nextDouble());
            // Each particle gets the wake's drift plus a small jitter: up to ±0.01 horizontally
            // and ±0.005 vertically.
            Vec3 drift = w.drift.add((r.nextDouble() - 0.5) * 0.02, (r.nextDouble() - 0.5) * 0.01, (r.nextDouble() - 0.5) * 0.02);
            AirParticles.spawn(w.kind, level, at, drift, r.nextInt(), w.scale, 1F);
        }
    }

    /** Air off the blade where the slash last drew it: streaks along the sweep, a wisp, motes. */
    private static void swing(Flight.Slash s, RandomSource r) {
        // One behind s.t, so the air follows the blade frame the slash's last tick drew.
        int t = s.t - 1;
        // The same timeline as Slash.tick: the forward swing, an idle gap, then the return swing.
        int swing = t < 0 ? -1 : t < s.ticks ? 0 : s.single || t < 14 || t >= 14 + s.ticks + 2 ? -1 : 1;
        if (swing < 0) return;
        // k is the midpoint of the current step as a fraction of the swing. For example, forward t
        // = 2 of 6 gives 2.5 / 6 ≈ 0.417. step is one tick's fraction, so before is the blade one
        // tick earlier.
        double k = swing == 0 ? (t + 0.5) / s.ticks : (t - 14 + 0.5) / (s.ticks + 2);
        double step = 1.0 / (swing == 0 ? s.ticks : s.ticks + 2);
        for (int i = 0; i < 3; i++) {
            // The radius is uniform over the outer half between 0.4 and reach. With reach 2.4 it
            // runs from 1.4 to 2.4.
            double rad = 0.4 + (s.reach - 0.4) * (0.5 + 0.5 * r.nextDouble());
            Vec3 now = blade(s, swing, k, rad), before = blade(s, swing, k - step, rad);
            ParticleKind kind = i == 0 ? ParticleKind.AIR_STREAK : i == 1 ? ParticleKind.AIR_WISP : ParticleKind.AIR_MOTE;
            // The wisp is skipped on odd s.t, so a wisp comes at most every other tick while the
            // streak and the mote come every tick.
            if (kind == ParticleKind.AIR_WISP && s.t % 2 == 1) continue;
            // The air is thrown on along the blade's own motion and slows from there.
            AirParticles.spawn(kind, level, now, now.subtract(before).scale(kind == ParticleKind.AIR_MOTE ? 0.2 : 0.5),
                    r.nextInt(), s.scale, 1F);
        }
    }

    /** A point of the swing's arc, as Slash draws it. */
    private static Vec3 blade(Flight.Slash s, int swing, double k, double rad) {
        // The forward swing moves ang from -sweep/2 to +sweep/2 as k goes from 0 to 1; the return
        // swing moves it back the other way.
        double ang = swing == 0 ? -s.sweep / 2 + s.sweep * k : s.sweep / 2 - s.sweep * k;
        // The forward arc climbs (yUp 0.35) and is lifted by 0.2·rad. The return arc dips (yUp
        // -0.5) and sits 0.1·rad lower.
        double yUp = swing == 0 ? 0.35 : -0.5, yLift = swing == 0 ? 0.2 : -0.1;
        return s.pivot.add(s.fwd.scale(Math.cos(ang) * rad)).add(s.side.scale(Math.sin(ang) * rad))
                .add(0, Math.sin(ang) * rad * yUp + yLift * rad, 0);
    }
}
