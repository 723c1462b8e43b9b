/*
 * Keeps one Watch per server-side living entity in a weak map; each Watch holds the last seen
 * animation state and a play number drawn from a shared counter. generation and capture refresh
 * the watch through observe. afterEntityTick refreshes only entities already watched, so an entity
 * enters the map on its first query. A Token remembers the watch, the play number and the
 * animation clock at capture. It reports cancellation once the watch is replaced, the play number
 * moves or the entity dies, and it measures elapsed animation ticks from the clock difference.
 */
package com.bk.arts.vfx.effect;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * Numbers the animation plays of each entity and ties effects to the play that launched them.
 * Epic Fight offers no start/end callback for every patch, so the base-layer player of the
 * entity's animator is watched: a play counts as new when the real animation changes by
 * reference, when a link (transition) animation begins, or when a clip that does not repeat goes
 * back in time or starts again after it ended. The watch is refreshed on every query, so a play
 * started inside a call is seen by the next query in the same call, and after each tick of a
 * watched entity, so plays between two queries are not missed.
 */
@EventBusSubscriber(modid = "bks_weapon_arts")
public final class AnimationRelease {
    /** Weak keys: a removed entity's watch goes with it. Server thread only. */
    private static final Map<LivingEntity, Watch> WATCHES = new WeakHashMap<>();
    /** Play numbers come from one sequence, so a number never repeats, even for a new watch. */
    private static long sequence;

    private AnimationRelease() {}

    /** The entity's current play number, or -1 when it has no Epic Fight patch (or on the client). */
    public static long generation(LivingEntity entity) {
        Watch watch = observe(entity);
        return watch == null ? -1L : watch.generation;
    }

    /** A token for the play running now; it is cancelled as soon as that play is replaced or ends. */
    public static Token capture(LivingEntity entity) {
        Watch watch = observe(entity);
        // Without a watch the token holds a null watch and counts as cancelled from its first
        // check.
        return new Token(entity, watch, watch == null ? -1L : watch.generation, watch == null ? 0.0 : watch.clock);
    }

    @SubscribeEvent
    public static void afterEntityTick(EntityTickEvent.Post event) {
        // Entities not yet in the map are skipped, so ordinary ticking never creates a watch.
        if (event.getEntity() instanceof LivingEntity living && !living.level().isClientSide
                && WATCHES.containsKey(living)) observe(living);
    }

    private static AnimationPlayer player(LivingEntity entity) {
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(entity, LivingEntityPatch.class);
        return patch == null || patch.getAnimator() == null ? null : patch.getAnimator().getPlayerFor(null);
    }

    /** Client-side entities are never watched: the map belongs to the server thread. */
    private static Watch observe(LivingEntity entity) {
        if (entity == null || entity.level().isClientSide) return null;
        AnimationPlayer player = player(entity);
        if (player == null) {
            // Removing the watch makes any token captured from it count as gone, and a patch that
            // appears later starts with a new number.
            WATCHES.remove(entity);
            return null;
        }
        Watch watch = WATCHES.get(entity);
        if (watch == null) {
            watch = new Watch();
            // A new watch takes a fresh number and only records the state, with nothing compared
            // on this first look.
            watch.generation = ++sequence;
            watch.read(player);
            WATCHES.put(entity, watch);
            return watch;
        }
        watch.advance(player);
        return watch;
    }

    private static boolean link(AssetAccessor<?> accessor) {
        return accessor != null && accessor.get() instanceof DynamicAnimation animation && animation.isLinkAnimation();
    }

    private static boolean repeats(AssetAccessor<?> accessor) {
        return accessor != null && accessor.get() instanceof DynamicAnimation animation && animation.isRepeat();
    }

    /**
     * Assets that are not a DynamicAnimation count as neither link nor repeating, and have length
     * 0.
     */
    private static float length(AssetAccessor<?> accessor) {
        return accessor != null && accessor.get() instanceof DynamicAnimation animation ? animation.getTotalTime() : 0.0F;
    }

    /** The last state seen of one entity's base-layer player. */
    private static final class Watch {
        long generation;
        /** Animation seconds of the current play, summed over observations. */
        double clock;
        AssetAccessor<?> real;
        AssetAccessor<?> playing;
        float elapsed;
        boolean ended;

        void read(AnimationPlayer player) {
            real = player.getRealAnimation();
            playing = player.getAnimation();
            elapsed = player.getElapsedTime();
            ended = player.isEnd();
        }

        void advance(AnimationPlayer player) {
            AssetAccessor<?> nowReal = player.getRealAnimation();
            AssetAccessor<?> nowPlaying = player.getAnimation();
            float nowElapsed = player.getElapsedTime();
            boolean nowEnded = player.isEnd();
            // A non-repeating clip counts as restarted when its time goes back by more than 1e-4
            // seconds, or when it had ended and now runs again; repeating clips wrap forward
            // instead.
            boolean restarted = !repeats(nowReal) && (nowElapsed < elapsed - 1.0E-4F || ended && !nowEnded);
            // A new play starts on a different real animation, on entering a link animation, or on
            // a restart of the same clip, and its clock then begins again at zero.
            if (nowReal != real || nowPlaying != playing && link(nowPlaying) || nowPlaying == playing && restarted) {
                generation = ++sequence;
                clock = 0.0;
            } else if (nowPlaying == playing) {
                float step = nowElapsed - elapsed;
                // A repeating clip that wrapped around moved forward by the rest of its length.
                if (step < 0.0F) step += length(nowPlaying);
                // For a repeating clip of length 2.0 seen at 1.9 and then at 0.1, the step is -1.8
                // + 2.0 = 0.2 seconds.
                clock += Math.max(0.0F, step);
            } else {
                // The link animation handed over to the real clip, which counts from its own start.
                clock += Math.max(0.0F, nowElapsed);
            }
            // The stored state is updated on every branch, so each comparison is made against the
            // latest observation.
            real = nowReal;
            playing = nowPlaying;
            elapsed = nowElapsed;
            ended = nowEnded;
        }
    }

    /**
     * The play an effect belongs to. Its clock is the animation's own time since the capture, so a
     * slowed clip repeats tick values and a fast one skips them.
     */
    public static final class Token {
        private final LivingEntity entity;
        private final Watch watch;
        private final long generation;
        private final double start;
        private boolean cancelled;
        private int last;

        private Token(LivingEntity entity, Watch watch, long generation, double start) {
            this.entity = entity;
            this.watch = watch;
            this.generation = generation;
            this.start = start;
        }

        /** Refreshes the watch and latches the cancellation once seen. */
        public boolean cancelled() {
            if (!cancelled) {
                Watch now = observe(entity);
                // Once gone has been seen, the answer stays true even if a later play looks like
                // the same one.
                cancelled = gone(now);
            }
            return cancelled;
        }

        /** The same answer without refreshing the watch or latching anything. */
        public boolean cancelledSnapshot() {
            // Reads the map directly, so it can be called during scans without moving the watch or
            // advancing the clock.
            return cancelled || gone(entity == null || entity.level().isClientSide ? null : WATCHES.get(entity));
        }

        private boolean gone(Watch now) {
            // A token is gone when its watch was dropped or replaced, the entity is removed or
            // dead, a new play began, or the clip has reached its end.
            return watch == null || now != watch || entity.isRemoved() || !entity.isAlive()
                    || now.generation != generation || now.ended;
        }

        /** Whole ticks of animation time since the capture; frozen once the token is cancelled. */
        public int elapsedTicks() {
            if (cancelled()) return last;
            // The clock runs at twenty ticks per animation second, so 0.26 seconds gives
            // floor(5.2001) = 5; the 1e-4 keeps a difference just under a whole tick from flooring
            // one short.
            last = Math.max(0, (int) Math.floor((watch.clock - start) * 20.0 + 1.0E-4));
            return last;
        }

        public boolean ready(int ticks) {
            // Once the token is cancelled, elapsedTicks returns the frozen count, so ready keeps
            // its last answer.
            return elapsedTicks() >= ticks;
        }
    }
}
