/*
 * Starts a wall-of-sparks release described by a JSON row, first filtering out repeats of the same
 * source bullet per caster. It then either hands off to a Trigger that keeps emitting chains while
 * the clip plays, or adds one RollingSparks.Chain fanned out along several rays. RELEASES is a
 * WeakHashMap keyed by caster, so it holds no strong reference to the entity.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.art.RosterAnimations;
import com.bk.arts.vfx.ReviewedIgnitionSounds;
import com.bk.arts.vfx.flight.FlightSpec;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public final class WallSparks {
    private WallSparks() {}

    /**
     * roots holds the sourceBullet ids already released under this generation and clip.
     */
    private record Releases(long generation, String clip, Set<Integer> roots) {}

    private static final Map<LivingEntity, Releases> RELEASES = new WeakHashMap<>();

    /**
     * Returns true only the first time a sourceBullet appears for the caster's current generation
     * and clip. A change of either starts a fresh set, except when the generation rises by exactly
     * one from the 040000 clip to the 040001 clip, where the old set carries over so roots fired
     * by the first clip are not fired again.
     */
    private static boolean firstRelease(LivingEntity caster, JsonObject row) {
        long generation = AnimationRelease.generation(caster);
        String clip = row.get("clip").getAsString();
        Releases previous = RELEASES.get(caster);
        if (previous == null || previous.generation() != generation || !previous.clip().equals(clip)) {
            boolean queuedDirectionless = previous != null
                && generation == previous.generation() + 1L
                && previous.clip().equals("biped_weaponart_wall_of_sparks_040000")
                && clip.equals("biped_weaponart_wall_of_sparks_040001");
            previous = new Releases(generation, clip,
                queuedDirectionless ? previous.roots() : new HashSet<>());
            RELEASES.put(caster, previous);
        }
        return previous.roots().add(row.get("sourceBullet").getAsInt());
    }

    public static void cast(ServerLevel level, LivingEntity caster, JsonObject row,
                            FlightSpec visual, float damage, boolean preview) {
        // Previews skip the repeat filter and never touch RELEASES.
        if (!preview && !firstRelease(caster, row)) return;
        int root = row.get("sourceBullet").getAsInt();
        JsonObject immediate = RollingSparks.ROWS.get(root);
        // A positive shootInterval on the looked-up root switches to timed emission instead of a
        // single fan.
        if (immediate.get("shootInterval").getAsDouble() > 0.0) {
            // Interval sources keep emitting from the weapon while the clip plays.
            Trigger trigger = new Trigger(level, caster, row, visual, preview);
            trigger.emit(row.get("release").getAsFloat());
            EffectTicker.add(trigger);
            return;
        }
        float release = row.get("release").getAsFloat();
        Vec3 origin = origin(caster, row, release, preview);
        // Only the weapon's yaw is used, with pitch 0, so every ray is horizontal.
        Vec3 weaponForward = Vec3.directionFromRotation(0F,
            WeaponDirection.frame(caster).yaw());
        List<Vec3> rays = new ArrayList<>();
        // Ray i turns by yaw plus i times yawStep degrees about the vertical axis; yaw -30,
        // yawStep 15 and count 5 give -30, -15, 0, 15 and 30.
        for (int i = 0; i < immediate.get("count").getAsInt(); i++)
            rays.add(weaponForward.yRot((float) Math.toRadians(
                immediate.get("yaw").getAsDouble() + i * immediate.get("yawStep").getAsDouble())));
        EffectTicker.add(new RollingSparks.Chain(level, caster, visual, origin, rays,
            root, damage, preview, true));
        // Only this root plays the launch sound.
        if (root == 200002900)
            ReviewedIgnitionSounds.play(level, origin, visual.school(), "launch");
    }

    static Vec3 origin(LivingEntity caster, JsonObject row, float release, boolean preview) {
        // Previews use a fixed point 1.1 above the caster's feet instead of sampling the
        // animation.
        if (preview) return caster.position().add(0.0, 1.1, 0.0);
        AnimationManager.AnimationAccessor<? extends StaticAnimation> clip =
            RosterAnimations.byName(row.get("clip").getAsString());
        if (clip == null)
            throw new IllegalStateException("Missing Wall source animation");
        return WeaponPathSample.attachment(caster, clip.get(), release, InteractionHand.MAIN_HAND);
    }

    /**
     * Emits zero-damage single-ray chains every 0.1 of clip time after release, with next starting
     * at 1 because cast has already emitted at the release time.
     */
    static final class Trigger implements TickingEffect {
        final ServerLevel level; final LivingEntity caster; final JsonObject row;
        final FlightSpec visual; final boolean preview;
        final StaticAnimation animation; final float start; final float end;
        int next = 1; int age;

        Trigger(ServerLevel level, LivingEntity caster, JsonObject row,
                FlightSpec visual, boolean preview) {
            this.level = level; this.caster = caster; this.row = row;
            this.visual = visual; this.preview = preview;
            animation = RosterAnimations.byName(row.get("clip").getAsString()).get();
            start = row.get("release").getAsFloat(); end = row.get("end").getAsFloat();
        }

        void emit(float release) {
            EffectTicker.add(new RollingSparks.Chain(level, caster, visual,
                origin(caster, row, release, preview), List.of(Vec3.ZERO),
                row.get("sourceBullet").getAsInt(), 0F, preview, true));
        }

        @Override public boolean tick() {
            // age caps the trigger at 30 working ticks, and it also stops once the caster is
            // removed or leaves the level.
            if (caster.isRemoved() || caster.level() != level || age++ >= 30) return true;
            LivingEntityPatch patch = EpicFightCapabilities.getEntityPatch(caster,
                LivingEntityPatch.class);
            if (patch == null || patch.getServerAnimator() == null) return true;
            AnimationPlayer player = patch.getServerAnimator().getPlayerFor(null);
            // Stops as soon as the caster's current animation is no longer this clip.
            if (player == null || player.getRealAnimation() == null
                || player.getRealAnimation().get() != animation) return true;
            float clock = player.getElapsedTime();
            // Allows the clock to sit up to 0.051 before start, and stops on a non-finite clock.
            if (!Float.isFinite(clock) || clock < start - 0.051F) return true;
            // Emit every 0.1 of clip time that has passed, up to the end.
            while (start + next * 0.1F < end - 1.0e-5F
                && start + next * 0.1F <= clock + 1.0e-5F) {
                emit(start + next * 0.1F);
                next++;
            }
            // Finishes once the next emission would reach end. With start 0.2, end 0.6 and clock
            // 0.45, emissions at 0.3 and 0.4 occur; 0.5 follows later, and 0.6 is never emitted.
            return start + next * 0.1F >= end - 1.0e-5F;
        }
    }
}
