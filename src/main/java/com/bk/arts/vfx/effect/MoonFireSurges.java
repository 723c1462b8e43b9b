/*
 * Runs a ground-eruption art as one ticking controller. Up to nine pairs of seeds are placed at
 * random spots within 12 blocks of the caster, one pair every 4 ticks, paced by game age in
 * preview and by the captured animation release otherwise. Each seed plays its charge visuals,
 * bursts at local tick 52 and then damages through a rising column and a point hit for about ten
 * ticks. Hits go through hit(), which keeps a 20-tick per-target cooldown separately for each
 * bullet id.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.vfx.ReviewedIgnitionSounds;
import com.bk.arts.vfx.flight.FlightPacket;
import com.bk.arts.vfx.flight.FlightSpec;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class MoonFireSurges {
    private MoonFireSurges() {}

    public static void cast(ServerLevel level, LivingEntity caster, JsonObject row,
            FlightSpec visual, float damage, EffectCombatProfile profile, boolean preview) {
        EffectTicker.add(new Controller(level, caster, visual, damage, profile, preview));
    }

    /**
     * Removed from EffectTicker when tick() returns true; release is null in preview, so every use
     * of it is guarded by preview.
     */
    static final class Controller implements TickingEffect {
        final ServerLevel level;
        final LivingEntity caster;
        final FlightSpec visual;
        final float damage;
        final EffectCombatProfile profile;
        final boolean preview;
        final AnimationRelease.Token release;
        final List<Seed> seeds = new ArrayList<>();
        /**
         * Bullet id to (target UUID to game time when that target may next be hit).
         */
        final Map<Integer, Map<UUID, Long>> hits = new HashMap<>();
        int age;
        /**
         * Pairs attempted, including slots that yielded no seed; released counts only seeds
         * actually placed.
         */
        int pairs;
        int released;
        int acceptedHits;
        boolean cancelled;

        Controller(ServerLevel level, LivingEntity caster, FlightSpec visual,
                float damage, EffectCombatProfile profile, boolean preview) {
            this.level = level;
            this.caster = caster;
            this.visual = visual;
            this.damage = damage;
            this.profile = profile;
            this.preview = preview;
            this.release = preview ? null : AnimationRelease.capture(caster);
            // The first pair is placed immediately, so pairs is 1 before the first tick.
            pair();
        }

        /**
         * sqrt of the random value spreads sites evenly over the disc: a draw of 0.25 gives radius
         * 6, not 3. Slots in unloaded chunks are skipped, not retried.
         */
        private void pair() {
            pairs++;
            for (int i = 0; i < 2; i++) {
                double angle = level.random.nextDouble() * Math.PI * 2.0D;
                double radius = Math.sqrt(level.random.nextDouble()) * 12.0D;
                Vec3 target = caster.position().add(Math.sin(angle) * radius, 0.0D,
                        Math.cos(angle) * radius);
                if (!level.hasChunkAt(BlockPos.containing(target))) {
                    continue;
                }
                // The site's height is snapped to the ground found from one block above it.
                target = new Vec3(target.x, Bursts.groundNear(level,
                        target.add(0.0D, 1.0D, 0.0D)), target.z);
                // A wall between the caster and the site means no seed for this slot.
                Vec3 feet = caster.position().add(0.0D, 0.5D, 0.0D);
                Vec3 head = target.add(0.0D, 0.5D, 0.0D);
                BlockHitResult sight = level.clip(new ClipContext(feet, head,
                        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
                if (sight.getType() == HitResult.Type.MISS) {
                    seeds.add(new Seed(target));
                    released++;
                }
            }
        }

        @Override
        public boolean tick() {
            // Ends the effect outright, dropping live seeds, when the caster leaves or at age 128;
            // the ninth pair arrives at age 32 and its seeds need 64 ticks, so 128 leaves room.
            if (caster.isRemoved() || caster.level() != level || age >= 128) return true;
            // Cancellation latches: no new pairs after it, but seeds already placed still run out.
            if (!preview && !cancelled && release.cancelled()) cancelled = true;
            // A loop rather than an if, so pairs that fell due together (for example when
            // release.ready jumps) are all placed in one tick; pair k is due at tick 4k.
            while (!cancelled && pairs < 9
                    && (preview
                    ? age >= pairs * 4
                    : release.ready(pairs * 4))) {
                pair();
            }
            for (Seed seed : seeds) {
                int local = seed.age;
                // Every fourth tick from 20 to 48: eight charge visuals before the burst.
                if (local >= 20 && local < 52 && (local & 3) == 0) {
                    FlightPacket.send(level, new FlightPacket(FlightPacket.Kind.SOURCE_ART,
                            visual, seed.target.add(0.0D, 0.12D, 0.0D), Vec3.ZERO, 0,
                            6.0F, 0.5F, 5.0F, 1.0F));
                }
                if (local == 52) {
                    FlightPacket.surge(level, visual, seed.target, new Vec3(0.0D, 0.0D, 1.0D),
                            2, 7, 3, 0.7407407F);
                    ReviewedIgnitionSounds.play(level, seed.target, visual.school(), "explosion");
                }
                if (local >= 53 && local < 63) {
                    // The column climbs 0.30 per tick: local 53 covers 0 to 0.30 above ground,
                    // local 62 covers 2.70 to 3.00.
                    Vec3 column = seed.target.add(0.0D, (local - 53) * 0.30D, 0.0D);
                    hit(200003096, column, column.add(0.0D, 0.30D, 0.0D));
                }
                if (local >= 54 && local < 64) hit(200003097, seed.target, seed.target);
                // A seed lives 64 ticks and is removed after the loop to avoid changing the list
                // while iterating it.
                if (++seed.age >= 64) seed.ended = true;
            }
            seeds.removeIf(seed -> seed.ended);
            age++;
            // Finished only once no more pairs will come and every seed has ended.
            return (pairs >= 9 || cancelled) && seeds.isEmpty();
        }

        private void hit(int bullet, Vec3 from, Vec3 to) {
            // Preview, zero damage or a missing profile never deals damage, but visuals still run.
            if (preview || damage <= 0.0F || profile == null) return;
            Map<UUID, Long> ready = hits.computeIfAbsent(bullet, ignored -> new HashMap<>());
            long now = level.getGameTime();
            for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                    new AABB(from, to).inflate(1.0D),
                    entity -> eligible(entity) && now >= ready.getOrDefault(entity.getUUID(), 0L))) {
                AABB box = target.getBoundingBox().inflate(1.0D);
                Optional<Vec3> clip = box.clip(from, to);
                // The segment must start inside, or pass through, the target box grown by 1.
                if (!box.contains(from) && clip.isEmpty()) {
                    continue;
                }
                Vec3 contact = box.contains(from) ? from : clip.get();
                BlockHitResult sight = level.clip(new ClipContext(contact,
                        target.getBoundingBox().getCenter(), ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE, caster));
                if (sight.getType() != HitResult.Type.MISS) continue;
                // The cooldown is set before damage, so a target whose hurt() refuses the hit
                // still waits 20 ticks.
                ready.put(target.getUUID(), now + 20L);
                DamageSource source = caster instanceof Player player
                        ? caster.damageSources().playerAttack(player)
                        : caster.damageSources().mobAttack(caster);
                Vec3 motion = target.getDeltaMovement();
                // Restoring the saved motion in finally cancels knockback even if the hit throws;
                // hurtMarked makes the server send that motion to clients.
                try {
                    profile.run(() -> {
                        if (target.hurt(source, damage)) {
                            acceptedHits++;
                            profile.hit(target, caster, contact);
                        }
                    });
                } finally {
                    target.setDeltaMovement(motion);
                    target.hurtMarked = true;
                }
            }
        }

        private boolean eligible(LivingEntity target) {
            // Skips the caster, dead entities, spectators, invulnerable ones, allies in either
            // direction, creative-building players, and players the attacking player may not harm.
            return target != caster && target.isAlive() && !target.isSpectator()
                    && !target.isInvulnerable() && !target.isAlliedTo(caster) && !caster.isAlliedTo(target)
                    && (!(target instanceof Player player) || !player.getAbilities().instabuild)
                    && (!(caster instanceof Player attacker) || !(target instanceof Player defender)
                    || attacker.canHarmPlayer(defender));
        }
    }

    /**
     * A fixed ground site with its own tick count, advanced by the controller.
     */
    static final class Seed {
        final Vec3 target;
        int age;
        boolean ended;

        Seed(Vec3 target) {
            this.target = target;
        }
    }
}
