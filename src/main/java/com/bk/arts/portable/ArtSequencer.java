/*
 * Delays a server-side Epic Fight clip or an arbitrary action by a number of game ticks, in a
 * static queue guarded by synchronized blocks. play and run enqueue, replacing any pending entry
 * for the same caster, or act at once when the delay is zero or negative. onServerTick drains due
 * entries and drops those whose captured AnimationRelease token reports cancelled.
 */
package com.bk.arts.portable;

import com.bk.arts.art.WeaponArtActivity;
import com.bk.arts.vfx.effect.AnimationRelease;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

public final class ArtSequencer {

    private ArtSequencer() {}

    /**
     * Exactly one of clip and action is set: play stores a clip with a null action and run does
     * the reverse. onServerTick chooses what to do by whether action is null.
     */
    private record Queued(LivingEntity caster, long dueTick, AnimationRelease.Token source,
            AnimationManager.AnimationAccessor<? extends StaticAnimation> clip, Runnable action) {}

    private static final List<Queued> QUEUE = new ArrayList<>();

    public static void play(LivingEntity caster, AnimationManager.AnimationAccessor<? extends StaticAnimation> clip,
            int delayTicks) {
        if (caster == null || clip == null || caster.level().isClientSide) return;
        if (delayTicks <= 0) {
            playNow(caster, clip);
            return;
        }
        synchronized (QUEUE) {
            // A newer request replaces any entry still pending for the same caster object. For
            // example, at game time 1000 with delayTicks 5 the entry becomes due at 1005.
            QUEUE.removeIf(q -> q.caster() == caster);
            QUEUE.add(new Queued(caster, caster.level().getGameTime() + delayTicks,
                    AnimationRelease.capture(caster), clip, null));
        }
    }

    public static void run(LivingEntity caster, int delayTicks, Runnable action) {
        if (caster == null || action == null || caster.level().isClientSide) return;
        if (delayTicks <= 0) {
            action.run();
            return;
        }
        synchronized (QUEUE) {
            QUEUE.removeIf(q -> q.caster() == caster);
            QUEUE.add(new Queued(caster, caster.level().getGameTime() + delayTicks,
                    AnimationRelease.capture(caster), null, action));
        }
    }

    private static void playNow(LivingEntity caster, AnimationManager.AnimationAccessor<? extends StaticAnimation> clip) {
        // Only casters with a ServerPlayerPatch get the clip; for any other living entity the call
        // does nothing.
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(caster, ServerPlayerPatch.class);
        if (patch != null) WeaponArtActivity.play(patch, clip, 0.0F);
    }

    public static void clear(Player player) {
        synchronized (QUEUE) {
            // Matches by UUID rather than object identity, so entries holding a different instance
            // for the same player are also removed.
            QUEUE.removeIf(q -> q.caster().getUUID().equals(player.getUUID()));
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        synchronized (QUEUE) {
            QUEUE.clear();
        }
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        List<Queued> due = null;
        synchronized (QUEUE) {
            if (QUEUE.isEmpty()) return;
            // Walking from the end lets entries be removed by index without skipping the one that
            // shifts into the freed slot.
            for (int i = QUEUE.size() - 1; i >= 0; i--) {
                Queued q = QUEUE.get(i);
                if (q.source().cancelled()) {
                    QUEUE.remove(i);
                } else if (q.caster().level().getGameTime() >= q.dueTick()) {
                    if (due == null) due = new ArrayList<>();
                    due.add(q);
                    QUEUE.remove(i);
                }
            }
        }
        if (due == null) return;
        // Due entries run after the scan and outside the lock, so an action that calls play or run
        // cannot alter the list mid-scan. The token is checked again because it can change between
        // the scan and this point.
        for (Queued q : due) {
            if (q.source().cancelled()) continue;
            if (q.action() != null) {
                q.action().run();
            } else {
                playNow(q.caster(), q.clip());
            }
        }
    }
}
