/*
 * Turns each phase of one Destined Death attack into a damaging ribbon on the server. attach
 * schedules timed animation events from each phase's pre-delay to its contact. Each event calls
 * emit, which samples the weapon path and appends a thin quad strip to a Stroke in the static
 * STROKES map. Strokes tick through EffectTicker and let every strip try to hit for ACTIVE_TICKS
 * ticks, while both pendingThreats methods read the same map to report live strips.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.art.RosterAnimations;
import com.bk.arts.art.RosterTimeline;
import com.bk.arts.compat.DeathBuildupLink;
import com.bk.arts.compat.WeaponArtCoatings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.api.animation.property.AnimationEvent;
import yesman.epicfight.api.animation.types.ActionAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;

/** Damaging ribbon traced by the weapon between pre-delay and contact of each Destined Death Attack 1 phase. */
public final class DestinedDeathTrail {
    /**
     * Ticks a strip stays live: it tries to hit at ages 0 to 3 and is dropped when its age reaches
     * 4.
     */
    public static final int ACTIVE_TICKS = 4;
    public static final int VISUAL_TICKS = 5;
    public static final double[][] VISUAL_WINDOWS = {{0.000, 1.25}, {1.500, 2.20}};
    /**
     * Thickness added around each quad for bounds, intersection tests and reported threats.
     */
    public static final double RADIUS = 0.12;
    private static final ResourceKey<DamageType> DAMAGE = ResourceKey.create(Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath("bks_weapon_arts", "destined_death"));
    /**
     * Strokes shared by the scheduled events, the ticking strokes and the threat queries, one per
     * level, caster, release generation and phase.
     */
    private static final Map<Key, Stroke> STROKES = new HashMap<>();

    private DestinedDeathTrail() {}

    public static void clear() {
        STROKES.clear();
    }

    public static void attach(ActionAnimation animation, String clipId) {
        // Only this clip gets a trail; any other clip ID adds no events.
        if (!"biped_weapon_skill_destined_death_attack1".equals(clipId)) return;
        for (RosterTimeline.Phase phase
                : RosterAnimations.timeline().clip(clipId).phases()) {
            double windupBegin = phase.preDelay();
            double contact = phase.contact();
            // Sample the weapon path at 60 Hz between the phase's pre-delay and
            // contact time; each event emits the strip since the previous sample.
            int samples = Math.max(1, (int) Math.ceil((contact - windupBegin) * 60.0));
            for (int n = 0; n <= samples; n++) {
                float now = (float) (windupBegin + (contact - windupBegin) * n / samples);
                float previous = (float) (windupBegin
                        + (contact - windupBegin) * Math.max(0, n - 1) / samples);
                animation.addEvents(AnimationEvent.InTimeEvent.create(now, (patch, playing, args) -> {
                    LivingEntity owner = patch.getOriginal();
                    // Events are registered for the server side, and the level check limits emit
                    // to server levels.
                    if (owner.level() instanceof ServerLevel level)
                        emit(level, owner, phase.sourceEvent(), previous, now);
                }, AnimationEvent.Side.SERVER));
            }
        }
    }

    public static List<Threat> pendingThreats(ServerLevel level, AABB area) {
        List<Threat> threats = new ArrayList<>();
        for (Stroke stroke : STROKES.values()) {
            if (stroke.key.level != level) continue;
            for (Strip strip : stroke.strips) {
                // Strips without damage cannot hit and are not reported.
                if (!(strip.damage > 0)) continue;
                // A null area reports every damaging strip. activeTicks counts the ticks left, so
                // a strip of age 1 reports 3.
                if (area == null || strip.quad.bounds(RADIUS).intersects(area)) {
                    threats.add(new Threat(stroke.key.caster,
                            strip.quad.a(), strip.quad.b(), strip.quad.c(), strip.quad.d(),
                            ACTIVE_TICKS - strip.age, RADIUS));
                }
            }
        }
        return List.copyOf(threats);
    }

    /** Per-tick threats of every active strip that can still hit the given target. */
    public static List<ExactThreat> pendingThreats(ServerLevel level, AABB area, UUID target) {
        // A target that is not a living entity in this level gets no threats.
        if (!(level.getEntity(target) instanceof LivingEntity candidate)) return List.of();
        List<ExactThreat> threats = new ArrayList<>();
        for (Stroke stroke : STROKES.values()) {
            // Strokes whose caster has left the level are skipped, as are strokes that could not
            // damage this target because it is an ally, already hit or otherwise excluded.
            if (stroke.key.level != level || stroke.caster.level() != level
                    || !stroke.canHit(candidate)) continue;
            for (Strip strip : stroke.strips) {
                if (strip.damage <= 0) continue;
                if (area != null && !strip.quad.bounds(RADIUS).intersects(area)) continue;
                // One threat per remaining live tick, all with the same quad: a strip of age 2
                // yields ticksUntilHit 1 and 2 for frames 2 and 3. The stroke is passed as
                // identity, so threats from one stroke share it.
                for (int frame = strip.age; frame < ACTIVE_TICKS; frame++) {
                    CursedBloodSlice.Quad quad = strip.quad;
                    threats.add(new ExactThreat(stroke, stroke.key.caster,
                            quad.a(), quad.b(), quad.c(), quad.d(),
                            frame - strip.age + 1, RADIUS));
                }
            }
        }
        return List.copyOf(threats);
    }

    private static void emit(ServerLevel level, LivingEntity caster, int phase,
            float previousSeconds, float seconds) {
        float damage = RosterEffectBindings.destinedDeathDamage(caster);
        // Negative damage or a dead caster emits nothing. Zero damage still records strips, but
        // they never hit and are not reported as threats.
        if (damage < 0 || !caster.isAlive()) return;
        // Coatings are applied before the lastTime check, so even a sample that adds no strip
        // applies them.
        WeaponArtCoatings.apply(caster, RosterEffectBindings.resolvedCoatingSchool(
                "biped_weapon_skill_destined_death_attack1", caster,
                EffectStageConfig.SchoolChoice.DEATH));
        StaticAnimation clip = RosterAnimations.byName(
                "biped_weapon_skill_destined_death_attack1").get();
        WeaponPathSample.Segment previous = WeaponPathSample.sample(caster, clip, previousSeconds);
        WeaponPathSample.Segment current = WeaponPathSample.sample(caster, clip, seconds);
        // Samples with a different release generation or phase go to separate strokes, each with
        // its own hit set.
        Key key = new Key(level, caster.getUUID(),
                AnimationRelease.generation(caster), phase);
        Stroke stroke = STROKES.get(key);
        if (stroke == null) {
            stroke = new Stroke(key, caster);
            STROKES.put(key, stroke);
            EffectTicker.add(stroke);
        }
        // Samples at or before the last recorded time are skipped so the same
        // stretch of the swing is not added twice.
        if (seconds <= stroke.lastTime) return;
        stroke.lastTime = seconds;
        // Each edge runs from 18% along grip-to-tip out to the tip, leaving the inner blade out.
        // For example, grip (0,0,0) and tip (0,1,0) give an edge from (0,0.18,0) to (0,1,0).
        Strip strip = new Strip(new CursedBloodSlice.Quad(
                previous.grip().lerp(previous.tip(), 0.18), previous.tip(),
                current.grip().lerp(current.tip(), 0.18), current.tip()), damage);
        stroke.strips.add(strip);
    }

    public record Threat(UUID caster, Vec3 a, Vec3 b, Vec3 c, Vec3 d, int activeTicks,
            double radius) {}

    public record ExactThreat(Object identity, UUID caster, Vec3 a, Vec3 b, Vec3 c, Vec3 d,
            int ticksUntilHit, double radius) {
        /**
         * Each ExactThreat stands for one tick of a strip, so one active tick remains.
         */
        public int activeTicksRemaining() {
            return 1;
        }

        public boolean intersects(AABB body) {
            return new CursedBloodSlice.Quad(a, b, c, d).intersects(body, radius);
        }

        public Vec3 closest(Vec3 point) {
            return new CursedBloodSlice.Quad(a, b, c, d).closest(point);
        }

        public Vec3 obstructionEnd(AABB body) {
            // The ribbon is thin, so obstruction is probed towards the body
            // center; contact detection still uses the complete quad.
            return body.getCenter();
        }
    }

    private record Key(ServerLevel level, UUID caster, long generation, int event) {}

    private static final class Strip {
        final CursedBloodSlice.Quad quad;
        final float damage;
        int age;

        Strip(CursedBloodSlice.Quad quad, float damage) {
            this.quad = quad;
            this.damage = damage;
        }
    }

    private static final class Stroke implements TickingEffect {
        final Key key;
        final LivingEntity caster;
        final AnimationRelease.Token release;
        final List<Strip> strips = new ArrayList<>();
        /**
         * UUIDs this stroke has damaged, shared by all its strips, so one stroke damages an entity
         * at most once.
         */
        final Set<UUID> hit = new HashSet<>();
        final EffectCombatProfile profile = EffectCombatProfile.named("destined_death_initial");
        /**
         * Time of the last accepted sample; -1 lets a first sample at time 0 through.
         */
        float lastTime = -1.0F;

        Stroke(Key key, LivingEntity caster) {
            this.key = key;
            this.caster = caster;
            this.release = AnimationRelease.capture(caster);
        }

        @Override
        public boolean tick() {
            // A caster that changed level ends the stroke, as does an entry that was replaced or
            // removed, for example by clear.
            if (caster.level() != key.level || STROKES.get(key) != this) {
                STROKES.remove(key, this);
                return true;
            }
            // Each strip tries to hit before it ages, so it gets ACTIVE_TICKS hit attempts before
            // removal.
            strips.removeIf(strip -> {
                if (strip.damage > 0) hit(strip);
                strip.age++;
                return strip.age >= ACTIVE_TICKS;
            });
            // With no strips left, the stroke stays, keeping its hit set, until the release is
            // cancelled.
            if (strips.isEmpty() && release.cancelled()) {
                STROKES.remove(key, this);
                return true;
            }
            return false;
        }

        private void hit(Strip strip) {
            AABB search = strip.quad.bounds(RADIUS);
            List<LivingEntity> hits = key.level.getEntitiesOfClass(LivingEntity.class, search, this::canHit);
            for (LivingEntity entity : hits) {
                if (!strip.quad.intersects(entity.getBoundingBox(), RADIUS)) continue;
                Vec3 closest = strip.quad.closest(entity.getBoundingBox().getCenter());
                // A block collider between the nearest quad point and the entity's center blocks
                // the hit.
                if (key.level.clip(new ClipContext(closest,
                        entity.getBoundingBox().getCenter(), ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE, caster)).getType() != HitResult.Type.MISS) continue;
                DamageSource damage = new DamageSource(key.level.registryAccess()
                        .registryOrThrow(Registries.DAMAGE_TYPE)
                        .getHolderOrThrow(DAMAGE), null, caster);
                profile.run(() -> {
                    // Only damage that lands marks the entity as hit, so a refused hurt lets later
                    // strips try again.
                    if (entity.hurt(damage, strip.damage)) {
                        hit.add(entity.getUUID());
                        profile.hit(entity, caster, closest);
                        DeathBuildupLink.add(entity, caster, 6.0F);
                    }
                });
            }
        }

        boolean canHit(LivingEntity entity) {
            // Excludes the caster, dead entities, spectators, entities already hit and allies in
            // either direction. Between two players, the caster's player-harm rule decides.
            return entity != caster && entity.isAlive() && !entity.isSpectator()
                    && !hit.contains(entity.getUUID())
                    && !entity.isAlliedTo(caster) && !caster.isAlliedTo(entity)
                    && (!(caster instanceof Player owner)
                    || !(entity instanceof Player other) || owner.canHarmPlayer(other));
        }
    }
}
