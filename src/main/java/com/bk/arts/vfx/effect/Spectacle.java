/*
 * Schedules one-off actions on numbered ticks around a point. A Builder gathers cues, and play()
 * freezes them into a Spectacle that it hands to EffectTicker. Each tick() call fires every cue
 * whose tick equals the current age. The show reports itself finished after the tick holding its
 * latest cue, or at once when the owner or the point's chunk drops out.
 */
package com.bk.arts.vfx.effect;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * A short timed show around a point: cues run on given ticks after {@link Builder#play()}, driven
 * by {@link EffectTicker}. Each cue receives the spectacle as its context. The show ends after its
 * last cue, or early when the owner is removed, changes level, or the point's chunk unloads. The
 * scale the callers pass is not read here; they apply it in their own cues.
 */
public final class Spectacle implements TickingEffect {
    private record Cue(int tick, Consumer<Spectacle> action) {}

    private final ServerLevel level;
    private final LivingEntity owner;
    private final Vec3 at;
    private final List<Cue> cues;
    private final int last;
    private int age;

    private Spectacle(ServerLevel level, LivingEntity owner, Vec3 at, List<Cue> cues) {
        this.level = level;
        this.owner = owner;
        this.at = at;
        this.cues = cues;
        // The latest cue tick decides when tick() reports done; the -1 fallback only covers an
        // empty list, which play() never builds.
        this.last = cues.stream().mapToInt(Cue::tick).max().orElse(-1);
    }

    public static Builder at(ServerLevel level, LivingEntity owner, Vec3 at, float scale) {
        return new Builder(level, owner, at);
    }

    @Override
    public boolean tick() {
        // Checked before any cue runs, so once the owner leaves or the chunk unloads no further
        // cue fires.
        if (owner.isRemoved() || owner.level() != level || !level.hasChunkAt(BlockPos.containing(at))) return true;
        // Cues keep their authored order within one tick.
        for (Cue cue : cues) {
            if (cue.tick() == age) cue.action().accept(this);
        }
        // Post-increment compares the age just played: cues at 0 and 3 give last 3, so ages 0, 1
        // and 2 return false and age 3 runs its cue and returns true.
        return age++ >= last;
    }

    /** Collects cues; nothing runs until {@link #play()}. */
    public static final class Builder {
        private final ServerLevel level;
        private final LivingEntity owner;
        private final Vec3 at;
        private final List<Cue> cues = new ArrayList<>();

        private Builder(ServerLevel level, LivingEntity owner, Vec3 at) {
            this.level = level;
            this.owner = owner;
            this.at = at;
        }

        /** Runs the action on that tick (0 is the first tick after play; negative ticks run at 0). */
        public Builder on(int tick, Consumer<Spectacle> action) {
            cues.add(new Cue(Math.max(0, tick), action));
            return this;
        }

        /** Runs the action count times, every ticks apart from start, passing the repeat index 0, 1, 2… */
        public Builder repeat(int start, int count, int every, BiConsumer<Spectacle, Integer> action) {
            for (int i = 0; i < count; i++) {
                int index = i;
                // every is clamped to at least 1 so repeats never stack on one tick; start 2,
                // count 3, every 4 gives ticks 2, 6, 10 with indexes 0, 1, 2, and the lambda needs
                // the per-iteration copy index.
                on(start + i * Math.max(1, every), show -> action.accept(show, index));
            }
            return this;
        }

        /** Starts the show; a builder with no cue starts nothing. */
        public void play() {
            // List.copyOf snapshots the cues, so on() calls made after play() never reach a
            // running show, and every further play() call starts another show.
            if (!cues.isEmpty()) EffectTicker.add(new Spectacle(level, owner, at, List.copyOf(cues)));
        }
    }
}
