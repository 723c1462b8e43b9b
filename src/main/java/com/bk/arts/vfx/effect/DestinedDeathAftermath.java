/*
 * Runs one aftermath per animation release of the Destined Death clip. emit() registers it in
 * ACTIVE under a level, caster and release key and hands it to EffectTicker. Each tick it first
 * traces the blade, or a fixed sweep in preview, recording samples and sending stage 0 packets. It
 * then counts down the smoulder while scattering particles, and finally erupts once. ACTIVE
 * ownership is rechecked every tick, so clear() or a replaced entry stops a running aftermath on
 * its next tick.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.art.RosterAnimations;
import com.bk.arts.compat.DeathBuildupLink;
import com.bk.arts.vfx.ReviewedDeathSounds;
import com.bk.arts.vfx.VfxDensity;
import com.bk.arts.vfx.flight.FlightPacket;
import com.bk.arts.vfx.flight.FlightParticles;
import com.bk.arts.vfx.flight.FlightSpec;
import com.bk.arts.vfx.flight.School;
import com.bk.arts.vfx.flight.SkillFx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.api.animation.types.StaticAnimation;

/**
 * Destined Death's aftermath. Inside the clip's visual windows the blade paints a death trail;
 * once the swing is over the traced path smoulders with death embers and vapour for 20 ticks and
 * then erupts, hurting each target within reach of the path once and adding Destined Death
 * buildup. Preview paints a level sweep in front of the caster instead of the blade's path.
 *
 * <p>DEATH_WEAPON_TRAIL packets carry one blade sample each: at = grip, dir = tip, id = the
 * aftermath, f = {stage, ticks}; stage 0 paints the trail for ticks, stage 1 erupts along it.</p>
 */
public final class DestinedDeathAftermath {
    private static final String CLIP = "biped_weapon_skill_destined_death_attack1";
    /** Ticks the path smoulders between the end of the swing and the eruption. */
    private static final int SMOULDER_TICKS = 20;
    /** Reach of the eruption around each traced blade sample. */
    private static final double ERUPTION_RADIUS = 1.0;
    private static final int PREVIEW_TICKS = 10;
    private static final FlightSpec VISUAL = SkillFx.spec(School.DEATH, FlightSpec.Tier.MID, 1.0F, 12, 6);
    /**
     * Gives each aftermath a distinct id for its packets, counted across all levels.
     */
    private static final AtomicInteger IDS = new AtomicInteger();
    /**
     * Keyed so that a second emit in the same release is refused while the first still runs.
     */
    private static final Map<Key, Aftermath> ACTIVE = new HashMap<>();

    private DestinedDeathAftermath() {}

    /**
     * Running aftermaths stay in the ticker here. Each one sees that it no longer owns its key and
     * ends on its next tick.
     */
    public static void clear() {
        ACTIVE.clear();
    }

    /** Starts the aftermath once per animation release; other clips are refused. */
    public static boolean emit(ServerLevel level, LivingEntity caster, String clip, int event, float damage,
            boolean preview) {
        if (!CLIP.equals(clip) || !caster.isAlive() || caster.level() != level) return false;
        var animation = RosterAnimations.byName(clip);
        if (!preview && animation == null) return false;
        // Preview uses generation -1, so a caster has at most one preview aftermath at a time,
        // whatever its releases.
        Key key = new Key(level, caster.getUUID(), preview ? -1L : AnimationRelease.generation(caster));
        if (ACTIVE.containsKey(key)) return false;
        // Preview gets no clip and zero damage, which selects the sweep and makes the eruption
        // harmless.
        Aftermath aftermath = new Aftermath(key, caster, preview ? null : animation.get(), preview ? 0F : damage);
        // Registered in the map before ticking starts, so an emit later in the same tick already
        // sees it.
        ACTIVE.put(key, aftermath);
        EffectTicker.add(aftermath);
        return true;
    }

    private record Key(ServerLevel level, UUID caster, long generation) {}

    /** One blade sample: the segment from grip to tip. */
    private record Sample(Vec3 grip, Vec3 tip) {}

    private static final class Aftermath implements TickingEffect {
        final Key key;
        final LivingEntity caster;
        /** Null in preview, where no clip plays. */
        final StaticAnimation clip;
        final float damage;
        final AnimationRelease.Token release;
        final int id = IDS.incrementAndGet();
        final List<Sample> path = new ArrayList<>();
        final Vec3 previewCenter;
        final Vec3 previewForward;
        /**
         * Index of the visual window last entered. -1 means none yet, so entering the first window
         * plays the swing sound.
         */
        int window = -1;
        /**
         * Incremented before use, so the first tick sees 1.
         */
        int age;
        /**
         * -1 while the swing is still being traced; otherwise the ticks left before the eruption.
         */
        int smoulder = -1;

        Aftermath(Key key, LivingEntity caster, StaticAnimation clip, float damage) {
            this.key = key;
            this.caster = caster;
            this.clip = clip;
            this.damage = damage;
            this.release = AnimationRelease.capture(caster);
            // Captured once, so the preview sweep stays where the caster stood when it began.
            this.previewCenter = caster.position().add(0, caster.getBbHeight() * 0.6, 0);
            this.previewForward = ForwardArcAim.direction(WeaponDirection.bodyYaw(caster), 0F, false);
        }

        @Override
        public boolean tick() {
            // Checks removal rather than death. remove(key, this) only drops the entry if it still
            // belongs to this aftermath.
            if (ACTIVE.get(key) != this || caster.isRemoved() || caster.level() != key.level) {
                ACTIVE.remove(key, this);
                return true;
            }
            age++;
            if (smoulder < 0) {
                // While tracing continues the aftermath waits; the first false moves it on to the
                // smoulder.
                if (clip == null ? previewSweep() : traceBlade()) return false;
                // A swing that left no path has nothing to smoulder or erupt.
                if (path.isEmpty()) {
                    ACTIVE.remove(key, this);
                    return true;
                }
                smoulder = SMOULDER_TICKS;
            }
            // The transition tick already decrements 20 to 19, so ticks with 19 down to 1 smoulder
            // and embers fall on the nine even values 18 to 2. The eruption comes on the tick that
            // reaches 0, the twentieth counting the one where tracing stopped.
            if (--smoulder > 0) {
                if ((smoulder & 1) == 0) embers();
                return false;
            }
            erupt();
            ACTIVE.remove(key, this);
            return true;
        }

        /** Paints the blade while the clip is inside a visual window; false once the swing is over. */
        private boolean traceBlade() {
            float now = CursedBloodSlice.clipTime(caster, clip);
            double[][] windows = DestinedDeathTrail.VISUAL_WINDOWS;
            // A NaN clip time, a cancelled release, or a time past the end of the last window ends
            // the trace. Before the first window opens it keeps waiting without sampling.
            if (Float.isNaN(now) || release.cancelled() || now > windows[windows.length - 1][1]) return false;
            for (int i = 0; i < windows.length; i++) {
                // Window bounds are inclusive at both ends.
                if (now < windows[i][0] || now > windows[i][1]) continue;
                if (window != i) {
                    window = i;
                    ReviewedDeathSounds.swing(key.level, caster.position().add(0, caster.getBbHeight() * 0.6, 0));
                }
                try {
                    WeaponPathSample.Segment blade = WeaponPathSample.sample(caster, clip, now);
                    record(new Sample(blade.grip(), blade.tip()));
                } catch (RuntimeException unavailable) {
                    // The pose can no longer be sampled, so the path ends here.
                    return false;
                }
            }
            return true;
        }

        /** Preview sweeps a 2.6-block blade from 70 degrees left to 70 degrees right over 10 ticks. */
        private boolean previewSweep() {
            // Samples come at ages 1 to 10; age 11 returns false and starts the smoulder.
            if (age > PREVIEW_TICKS) return false;
            if (age == 1) ReviewedDeathSounds.swing(key.level, previewCenter);
            // Age 1 gives -70 degrees and age 10 gives +70, in steps of 140/9, about 15.6 degrees.
            double angle = Math.toRadians(-70.0 + 140.0 * (age - 1) / (PREVIEW_TICKS - 1));
            Vec3 side = previewForward.cross(new Vec3(0, 1, 0));
            Vec3 out = previewForward.scale(Math.cos(angle)).add(side.scale(Math.sin(angle)));
            // Each sample spans from 0.4 to 2.6 along the swept direction from the centre.
            record(new Sample(previewCenter.add(out.scale(0.4)), previewCenter.add(out.scale(2.6))));
            return true;
        }

        private void record(Sample sample) {
            // The kept path feeds both the embers and the eruption.
            path.add(sample);
            send(sample, 0, DestinedDeathTrail.VISUAL_TICKS);
        }

        private void send(Sample sample, int stage, int ticks) {
            FlightPacket.send(key.level, new FlightPacket(FlightPacket.Kind.DEATH_WEAPON_TRAIL, VISUAL,
                    sample.grip(), sample.tip(), id, stage, ticks));
        }

        /** Embers drift up from two random points of the path and vapour hangs at a third. */
        private void embers() {
            ParticleOptions ember = FlightParticles.FAMILIES.get("death_filament").get();
            ParticleOptions vapour = FlightParticles.FAMILIES.get("death_vapor").get();
            for (int i = 0; i < 3; i++) {
                // path is never empty here, because tick() ends an aftermath whose trace recorded
                // nothing before the smoulder begins.
                Sample sample = path.get(key.level.random.nextInt(path.size()));
                // A random point along the chosen segment.
                Vec3 at = sample.grip().lerp(sample.tip(), key.level.random.nextDouble());
                if (i < 2) VfxDensity.send(key.level, ember, at.x, at.y, at.z, 0, 0.0, 0.06, 0.0, 1.0);
                else VfxDensity.send(key.level, vapour, at.x, at.y, at.z, 1, 0.15, 0.1, 0.15, 0.01);
            }
        }

        private void erupt() {
            // Stage 1 packets for every sample tell clients to erupt along the whole path.
            for (Sample sample : path) send(sample, 1, SMOULDER_TICKS);
            // The union of all segment boxes, grown by the eruption radius, bounds the entity
            // query.
            AABB area = new AABB(path.get(0).grip(), path.get(0).tip());
            for (Sample sample : path) area = area.minmax(new AABB(sample.grip(), sample.tip()));
            area = area.inflate(ERUPTION_RADIUS);
            ReviewedDeathSounds.impact(key.level, area.getCenter());
            // Sound and visuals still play when damage is zero, as in preview.
            if (damage <= 0) return;
            EffectCombatProfile profile = EffectCombatProfile.named("destined_death_initial");
            // The query lists each entity once, so each target is hurt at most once.
            for (LivingEntity target : key.level.getEntitiesOfClass(LivingEntity.class, area, this::canHit)) {
                AABB body = target.getBoundingBox();
                // Takes the first sample whose segment comes within ERUPTION_RADIUS of the body. A
                // target that is only inside the box's corners is skipped.
                Sample touching = path.stream().filter(sample -> FlamingStrikeFire.intersects(sample.grip(),
                        sample.tip(), body, ERUPTION_RADIUS)).findFirst().orElse(null);
                if (touching == null) continue;
                Vec3 center = body.getCenter();
                Vec3 from = touching.grip().lerp(touching.tip(), 0.5);
                // Any block collider between that segment's midpoint and the body's centre spares
                // the target.
                if (key.level.clip(new ClipContext(from, center, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE,
                        caster)).getType() != HitResult.Type.MISS) continue;
                // Hurting inside run() lets hurt handlers see this profile through current().
                profile.run(() -> {
                    // Stagger and 6 buildup follow only a hurt that landed.
                    if (target.hurt(Bursts.damage(caster), damage)) {
                        profile.hit(target, caster, from);
                        DeathBuildupLink.add(target, caster, 6.0F);
                    }
                });
            }
        }

        /**
         * Excludes the caster, dead and spectating targets, allies in either direction, and
         * players the caster player may not harm.
         */
        private boolean canHit(LivingEntity target) {
            return target != caster && target.isAlive() && !target.isSpectator()
                    && !target.isAlliedTo(caster) && !caster.isAlliedTo(target)
                    && (!(caster instanceof Player owner) || !(target instanceof Player other)
                    || owner.canHarmPlayer(other));
        }
    }
}
