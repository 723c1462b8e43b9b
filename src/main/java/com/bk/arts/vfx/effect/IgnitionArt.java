/*
 * Runs the three stages of the Ghostflame Ignition weapon art. An attack1 clip places a Seed that
 * hovers, pulses damage and detonates by itself if nothing consumes it. An attack2 clip consumes
 * the seed into a Path that hops along the ground and leaves damaging pillars; any other matching
 * clip consumes it into a ground explosion. Pending seeds live in SEEDS, keyed by level, owner
 * UUID and preview flag, and a later stage finds one only if the caster entity and main-hand item
 * still match. Seed and Path run on EffectTicker and share the hit routine for swept line damage.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.art.RosterAnimations;
import com.bk.arts.art.RosterTimeline;
import com.bk.arts.compat.WeaponArtCoatings;
import com.bk.arts.vfx.ReviewedIgnitionSounds;
import com.bk.arts.vfx.flight.ExplosionFx;
import com.bk.arts.vfx.flight.FlightPacket;
import com.bk.arts.vfx.flight.FlightSpec;
import com.bk.arts.vfx.flight.School;
import com.bk.arts.vfx.flight.SkillFx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * Epic Fight sequence state for Ghostflame Ignition.
 *
 * <p>The main-hand item is mandatory in every transition, allowing inventory or hotbar changes to cancel the
 * sequence.</p>
 */
public final class IgnitionArt {
    /**
     * Holds at most one pending seed per key; a Seed stops as soon as the map no longer points to
     * it.
     */
    private static final Map<Key, Seed> SEEDS = new HashMap<>();
    /**
     * Including the preview flag keeps preview casts and real casts from consuming each other's
     * seeds.
     */
    private record Key(ServerLevel level, UUID owner, boolean preview) {}

    private IgnitionArt() {}

    /** Clears all pending seeds. */
    public static void clear() { SEEDS.clear(); }

    /**
     * Resolves the somber weapon's current wake first, then the stored override, the black blades, the weapon's
     * element and finally the stage fallback.
     */
    public static School school(LivingEntity caster, EffectStageConfig.SchoolChoice fallback) {
        String current = ArmamentsProperty.currentWakeOf(caster.getMainHandItem(), caster.level().getGameTime());
        if (current != null && ArmamentsProperty.isSomber(caster.getMainHandItem()))
            return ArmamentsProperty.schoolOfWake(current);
        String override = caster.getPersistentData().getString("bk_ignition_school");
        // An unknown stored name makes valueOf throw, and resolution falls through to the weapon
        // and element rules.
        if (!override.isBlank()) {
            try { return school(EffectStageConfig.SchoolChoice.valueOf(override)); }
            catch (IllegalArgumentException ignored) {}
        }
        String id = BuiltInRegistries.ITEM.getKey(caster.getMainHandItem().getItem()).toString();
        if (id.equals("er_animations:malikeths_black_blade") || id.equals("er_animations:black_knife"))
            return School.DEATH;
        Element element = Element.of(caster);
        return element == Element.NONE ? school(fallback) : element.school();
    }

    private static School school(EffectStageConfig.SchoolChoice school) {
        return switch (school) {
            case FIRE -> School.FIRE;
            // NONE resolves to FROST, so the fallback choice always produces a school.
            case FROST, NONE -> School.FROST;
            case LIGHTNING -> School.LIGHTNING;
            case HOLY -> School.HOLY;
            case GLINTSTONE -> School.GLINT;
            case GRAVITY -> School.GRAVITY;
            case DARK -> School.DARK;
            case BLOOD -> School.BLOOD;
            case POISON -> School.POISON;
            case WIND -> School.WIND;
            case DEATH -> School.DEATH;
            case FRENZY -> School.FRENZY;
            case VELVET -> School.VELVET;
            case ROT -> School.ROT;
        };
    }

    /** Starts, consumes, or rejects the stage. Returns false for clips outside Ghostflame Ignition. */
    public static boolean cast(ServerLevel level, LivingEntity caster, String clip, int event,
            EffectStageConfig.Choice choice, float damage, boolean preview) {
        // Returning false here tells the caller that this clip is not handled by this art.
        if (!clip.startsWith("biped_weapon_skill_ghostflame_ignition_") || !caster.isAlive()) return false;
        School selected = school(caster, choice.school());
        // Previews skip the weapon wake and element rules and use only the stored override or the
        // stage's choice.
        if (preview) {
            String override = caster.getPersistentData().getString("bk_ignition_school");
            try { selected = school(override.isBlank() ? choice.school()
                    : EffectStageConfig.SchoolChoice.valueOf(override)); }
            catch (IllegalArgumentException ignored) { selected = school(choice.school()); }
        }
        if (selected == null) return false;
        Key key = new Key(level, caster.getUUID(), preview);
        if (clip.endsWith("attack1")) {
            Seed previous = SEEDS.get(key);
            long generation = AnimationRelease.generation(caster);
            // Ignore repeated events from the same animation release.
            if (previous != null && previous.generation == generation) return false;
            Vec3 from = ElementalArts.origin(caster);
            // Real casts start from the weapon tip sampled at the start time of the timeline
            // effect tied to this event; orElseThrow throws if the clip has no such effect.
            if (!preview) {
                RosterTimeline.Effect e = RosterAnimations.timeline().clip(clip).effects().stream()
                        .filter(v -> v.sourceEvent() == event).findFirst().orElseThrow();
                from = WeaponPathSample.sample(caster, RosterAnimations.byName(clip).get(),
                        (float) e.start()).tip();
            }
            // Keep the origin on the caster's side of any wall between the eyes and the sampled point.
            from = ForwardArcAim.frontOrigin(caster, from);
            Vec3 eye = caster.getEyePosition();
            var wall = level.clip(new ClipContext(eye, from, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, caster));
            if (wall.getType() != HitResult.Type.MISS)
                from = wall.getLocation().add(eye.subtract(from).normalize().scale(0.1));
            Seed seed = new Seed(key, caster, from, selected, damage, generation);
            // Putting a seed replaces any earlier one for this key; the old seed sees the mismatch
            // and stops on its next tick.
            SEEDS.put(key, seed);
            EffectTicker.add(seed);
            ReviewedIgnitionSounds.play(level, from, seed.school, "launch");
            if (!preview) WeaponArtCoatings.apply(caster, seed.school.name());
            return true;
        }

        Seed seed = SEEDS.get(key);
        // A follow-up needs the same caster entity and the same item type that was held when the
        // seed was placed.
        if (seed == null || seed.weapon != caster.getMainHandItem().getItem() || seed.owner != caster) return false;
        if (!preview) WeaponArtCoatings.apply(caster, seed.school.name());
        // remove(key, seed) takes effect only while this seed is still mapped, and removal also
        // makes Seed.tick stop the hovering seed.
        SEEDS.remove(key, seed);
        Vec3 forward = WeaponDirection.planar(caster, ForwardArcAim.direction(caster, false));
        if (clip.endsWith("attack2")) {
            EffectTicker.add(new Path(seed, forward, damage));
            ReviewedIgnitionSounds.play(level, seed.at, seed.school, "launch");
        } else {
            EffectCombatProfile profile = EffectCombatProfile.named("ignition_explosion");
            // The explosion is dropped to the ground height found near the seed rather than the
            // seed's own height.
            Vec3 ground = new Vec3(seed.at.x, Bursts.groundNear(level, seed.at), seed.at.z);
            profile.run(() -> ExplosionFx.burst(level, caster, seed.visual, ground, new Vec3(0.0, 1.0, 0.0),
                    ExplosionSize.fromLevel(choice.explosionLevel()), damage, target -> profile.hit(target, caster, ground)));
            ReviewedIgnitionSounds.play(level, ground, seed.school, "explosion");
        }
        return true;
    }

    /**
     * Returns true while the caster's current animation is attack2 or attack3, which keeps a seed
     * alive while it waits to be consumed.
     */
    private static boolean followup(LivingEntity caster) {
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(caster, LivingEntityPatch.class);
        if (patch == null) return false;
        AssetAccessor<? extends StaticAnimation> current = patch.getAnimator().getPlayerFor(null).getRealAnimation();
        return current == RosterAnimations.byName("biped_weapon_skill_ghostflame_ignition_attack2")
                || current == RosterAnimations.byName("biped_weapon_skill_ghostflame_ignition_attack3");
    }

    private static final class Seed implements TickingEffect {
        final Key key; final LivingEntity owner; final Vec3 at; final School school;
        final FlightSpec visual; final Item weapon; final float damage; final long generation; int age;

        Seed(Key key, LivingEntity caster, Vec3 at, School school, float damage, long generation) {
            this.key = key; this.owner = caster; this.at = at; this.school = school;
            this.damage = damage; this.generation = generation; this.weapon = caster.getMainHandItem().getItem();
            this.visual = SkillFx.spec(school, FlightSpec.Tier.MID, 1f, 12, 6);
        }

        @Override public boolean tick() {
            // This identity check stops a seed that was consumed or replaced.
            if (SEEDS.get(key) != this) return true;
            if (!owner.isAlive() || owner.isRemoved() || owner.level() != key.level
                    || owner.getMainHandItem().getItem() != weapon) { SEEDS.remove(key, this); return true; }
            // Without a follow-up slash the sphere detonates on its own instead of floating indefinitely.
            if (age >= 30 && (!followup(owner) || age >= 120)) {
                SEEDS.remove(key, this);
                FlightPacket.landing(key.level, visual, at, new Vec3(0.0, 1.0, 0.0), true);
                hit(key.level, owner, at, at, 1.1, damage * 140.0f / 55.0f, EffectCombatProfile.named("ignition_seed_end"), new HashSet<>());
                ReviewedIgnitionSounds.play(key.level, at, school, "impact");
                return true;
            }
            // Visual packets go out every 2 ticks and damage every 8 ticks; each pulse uses a
            // fresh set, so one target can be hit once per pulse.
            if (age % 2 == 0) FlightPacket.send(key.level, new FlightPacket(
                    FlightPacket.Kind.IGNITION_SEED, visual, at, Vec3.ZERO, 0));
            if (age % 8 == 0) hit(key.level, owner, at, at, 0.9, damage,
                    EffectCombatProfile.named("ignition_seed"), new HashSet<>());
            age++;
            return false;
        }
    }

    private record Pillar(Vec3 at, int born) {}

    private static final class Path implements TickingEffect {
        final Seed seed; final Vec3 forward; final float damage; final List<Pillar> pillars = new ArrayList<>();
        final Set<UUID> carrierHits = new HashSet<>(); Vec3 at; double vy; int age; int legAge; int pause; int count;
        boolean traveling = true;

        Path(Seed seed, Vec3 forward, float damage) { this.seed = seed; this.forward = forward; this.damage = damage; at = seed.at; }

        @Override public boolean tick() {
            ServerLevel level = seed.key.level; LivingEntity caster = seed.owner;
            if (caster.level() != level || caster.isRemoved()) return true;
            // pause counts down the 2-tick wait after each landing before the next hop starts.
            if (traveling && pause-- <= 0) {
                // The first leg moves 0.85 blocks per tick and later legs 1.5. Each tick the drop
                // is vy × 0.05 − 0.4375 and vy then falls by 17.5, so the drops run 0.4375,
                // 1.3125, 2.1875 and so on.
                double speed = count == 0 ? 0.85 : 1.5; Vec3 to = at.add(forward.scale(speed)).add(0, vy * 0.05 - 0.4375, 0); vy -= 17.5;
                var block = level.clip(new ClipContext(at, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
                Vec3 end = block.getType() == HitResult.Type.MISS ? to : block.getLocation();
                // Clearing the set every 10 ticks lets the carrier hit the same target again.
                if (age % 10 == 0) carrierHits.clear();
                hit(level, caster, at, end, count == 0 ? 0.7 : 0.5, damage, EffectCombatProfile.named("ignition_carrier"), carrierHits);
                at = end; legAge++;
                // A leg ends on a block hit or after 10 ticks. Landing on a top or bottom face
                // plants a pillar and restarts 0.75 blocks higher, while hitting a wall or running
                // out of time ends travel.
                if (block.getType() != HitResult.Type.MISS || legAge >= 10) {
                    if (block.getType() != HitResult.Type.MISS && !block.getDirection().getAxis().isHorizontal()) {
                        Vec3 floor = at.add(0, 0.02, 0); pillars.add(new Pillar(floor, age));
                        FlightPacket.surge(level, seed.visual, floor, forward, 2, 94, 4, 1f, seed.school == School.FROST);
                        // Travel stops after the ninth pillar.
                        count++; traveling = count < 9; at = floor.add(0, 0.75, 0); vy = 0; legAge = 0; pause = 2;
                    } else traveling = false;
                }
            }
            // Every 10 ticks, each pillar younger than 100 ticks hits a 2.5-block column; the
            // shared set lets a target be hit by only one pillar per round.
            if (age % 10 == 0) {
                Set<UUID> shared = new HashSet<>();
                for (Pillar p : pillars) if (age - p.born < 100) hit(level, caster, p.at, p.at.add(0, 2.5, 0), 1.0, damage * 0.4f, EffectCombatProfile.named("ignition_pillar"), shared);
            }
            pillars.removeIf(p -> age - p.born >= 100); age++;
            // The path ends once travel has stopped and every pillar has expired, or after 500
            // ticks in any case.
            return (!traveling && pillars.isEmpty()) || age > 500;
        }
    }

    /**
     * Targets are found in the segment's box inflated by radius, then filtered by an exact segment
     * test and a line of sight from the start point to each target's center. invulnerableTime is
     * reset so repeated pulses are not absorbed by damage cooldown, and only targets actually hurt
     * are added to the set.
     */
    private static void hit(ServerLevel level, LivingEntity caster, Vec3 from, Vec3 to, double radius, float damage,
            EffectCombatProfile profile, Set<UUID> already) {
        // Zero or negative damage skips the whole search.
        if (damage <= 0) return;
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(from, to).inflate(radius), t -> t != caster && t.isAlive() && !t.isSpectator()
                && !t.isAlliedTo(caster) && !caster.isAlliedTo(t)
                && (!(caster instanceof Player s) || !(t instanceof Player o) || s.canHarmPlayer(o)))) {
            if (already.contains(target.getUUID()) ||
                    !FlamingStrikeFire.intersects(from, to, target.getBoundingBox(), radius)) continue;
            Vec3 center = target.getBoundingBox().getCenter();
            if (level.clip(new ClipContext(from, center, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, caster)).getType() != HitResult.Type.MISS) continue;
            profile.run(() -> { target.invulnerableTime = 0; if (target.hurt(Bursts.damage(caster), damage)) {
                already.add(target.getUUID()); profile.hit(target, caster, from); }});
        }
    }
}
