/*
 * Spawns and drives server-side projectile entities for skill effects. Each public cast method
 * checks the release direction, picks a spawn point that is not past a block between the caster's
 * eye and the requested origin, and configures a private Body. It sends the launch packet and
 * sound only when the level accepts the entity. Each tick a Body advances along its fixed
 * direction, sweeps that segment against block collision boxes and living entities, and damages
 * the entities it reaches before the first block, nearest first. It ends on a block, on a
 * non-piercing hit or when its ticks run out, unless it can switch into a follow-up or child
 * stage, which resets its age. Bodies launched with the same HitGroup share one hit set and one
 * impact sound.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.art.RosterAnimations;
import com.bk.arts.vfx.ReviewedIgnitionSounds;
import com.bk.arts.vfx.ReviewedSkillSounds;
import com.bk.arts.vfx.entity.SurgeEntity;
import com.bk.arts.vfx.flight.FlightPacket;
import com.bk.arts.vfx.flight.FlightSpec;
import com.bk.arts.vfx.flight.School;
import com.bk.arts.vfx.registry.WAEntities;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.StaticAnimation;

/**
 * Server-side projectile bodies. Each body advances once per tick, hits the living entities it crosses,
 * and ends at the first block it meets.
 */
public final class SourceArtProjectile {
    private SourceArtProjectile() {}

    /** Launches one projectile along the given direction, pulled back in front of any block between eye and origin. */
    public static void cast(ServerLevel level, LivingEntity caster, Vec3 origin, Vec3 release, float damage,
            EffectCombatProfile profile, FlightSpec dressing, SourceShot shot) {
        // Rejects a non-finite or near-zero release vector, so the body never gets a zero or NaN
        // heading.
        if (!Double.isFinite(release.lengthSqr()) || release.lengthSqr() < 1.0E-8D) {return;}
        Vec3 direction = release.normalize();
        Vec3 eye = caster.getEyePosition();
        // Traces from the eye to the requested origin so the projectile cannot spawn past a wall.
        // On a hit, the origin becomes the contact point moved 0.1 blocks back toward the eye.
        BlockHitResult blocked = level.clip(new ClipContext(eye, origin, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, caster));
        if (blocked.getType() != HitResult.Type.MISS) {
            origin = blocked.getLocation().add(eye.subtract(origin).normalize().scale(0.1D));
        }
        Body body = new Body(level, caster, origin, direction, damage, profile, dressing, shot);
        // Packet and sound follow only an accepted spawn, so a refused entity leaves no visuals.
        if (level.addFreshEntity(body)) {
            FlightPacket.launch(level, dressing, origin, direction);
            ReviewedIgnitionSounds.play(level, origin, dressing.school(), "launch");
        }
    }

    /** Launches one projectile driven by a velocity profile that continues once as a child stage. */
    public static void castBoomerang(ServerLevel level, LivingEntity caster, Vec3 origin, Vec3 release,
            float damage, EffectCombatProfile profile, FlightSpec dressing, SourceVelocity outbound,
            SourceVelocity returnFlight, EffectCombatProfile returnProfile) {
        if (!Double.isFinite(release.lengthSqr()) || release.lengthSqr() < 1.0E-8D) {return;}
        Vec3 direction = release.normalize();
        Vec3 eye = caster.getEyePosition();
        BlockHitResult blocked = level.clip(new ClipContext(eye, origin, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, caster));
        if (blocked.getType() != HitResult.Type.MISS) {
            origin = blocked.getLocation().add(eye.subtract(origin).normalize().scale(0.1D));
        }
        // The body starts on the outbound shot, but its per-tick step comes from the outbound
        // velocity. The return flight is held as the child stage that continueChild switches to.
        Body body = new Body(level, caster, origin, direction, damage, profile, dressing, outbound.shot());
        body.motion = outbound;
        body.child = returnFlight;
        body.childProfile = returnProfile;
        // Speeds are per second and movement is per tick, hence the division by 20. The lifetime
        // covers the ticks of both stages plus one.
        body.heading(direction, (float) (outbound.speedAt(0D) / 20D))
                .lifetime(outbound.shot().ticks() + returnFlight.shot().ticks() + 1);
        if (level.addFreshEntity(body)) {
            FlightPacket.launch(level, dressing, origin, direction);
            ReviewedIgnitionSounds.play(level, origin, dressing.school(), "launch");
        }
    }

    /** Spawns a projectile that creeps forward during its warm-up ticks before it launches. */
    public static void castDelayed(ServerLevel level, LivingEntity caster, Vec3 origin, Vec3 release,
            float damage, EffectCombatProfile profile, FlightSpec dressing, SourceShot shot, int warmup,
            boolean sound) {
        // Warm-up must lie between 1 and 200 ticks. This cast does no block pullback and sends no
        // launch packet here, because tick sends it when the warm-up reaches zero.
        if (!Double.isFinite(release.lengthSqr()) || release.lengthSqr() < 1.0E-8D
                || warmup < 1 || warmup > 200) {return;}
        Body body = new Body(level, caster, origin, release.normalize(), damage, profile, dressing, shot);
        body.warmup = warmup;
        body.launchSound = sound;
        // The initial heading matches the 0.005-block creep used during warm-up, and the lifetime
        // adds the warm-up ticks.
        body.heading(release.normalize(), 0.005F).lifetime(shot.ticks() + warmup + 1);
        level.addFreshEntity(body);
    }

    /** Launches a projectile with a follow-up stage, pulled back from blocks along the eye line, sharing hits with its group. */
    public static void castGrouped(ServerLevel level, LivingEntity caster, Vec3 origin, Vec3 release,
            float damage, EffectCombatProfile profile, FlightSpec dressing, SourceShot shot,
            SourceShot followup, EffectCombatProfile followProfile, float followDamage, HitGroup group,
            boolean sound) {
        // A null group makes the cast do nothing.
        if (!Double.isFinite(release.lengthSqr()) || release.lengthSqr() < 1.0E-8D || group == null) {return;}
        Vec3 eye = caster.getEyePosition();
        // The larger of the two stage radii is used, so the spawn point is clear for whichever
        // stage is wider.
        double radius = Math.max(shot.radius(), followup.radius());
        double offset = 1D;
        double length = eye.distanceTo(origin);
        // Each block box near the eye-to-origin line is grown by the radius, which turns the
        // projectile's reach into a plain line test against the enlarged box.
        for (VoxelShape shape : level.getBlockCollisions(caster, new AABB(eye, origin).inflate(radius))) {
            for (AABB block : shape.toAabbs()) {
                AABB swept = block.inflate(radius);
                // If the eye is already inside a grown box, no point on the line is clear and
                // nothing is launched.
                if (swept.contains(eye)) {return;}
                Optional<Vec3> hit = swept.clip(eye, origin);
                if (hit.isPresent() && length > 1.0E-8D) {
                    // Keeps the smallest hit fraction, pulled back by 0.001 blocks and floored at
                    // zero. For example, a 2-block line hit at 1.5 blocks gives 0.75 - 0.0005 =
                    // 0.7495. The length guard avoids dividing by zero when the eye and origin
                    // coincide.
                    offset = Math.min(offset, Math.max(0D,
                            eye.distanceTo(hit.get()) / length - 1.0E-3D / length));
                }
            }
        }
        // An offset of 1 means no block was met, so the origin is used unchanged.
        Vec3 launch = eye.lerp(origin, offset);
        Body body = new Body(level, caster, launch, release.normalize(), damage, profile, dressing, shot);
        body.followup = followup;
        body.followProfile = followProfile;
        body.followDamage = followDamage;
        body.group = group;
        // The lifetime spans both shots; the heading keeps the first shot's speed, which the
        // constructor set.
        body.lifetime(shot.ticks() + followup.ticks() + 1);
        if (level.addFreshEntity(body)) {
            FlightPacket.launch(level, dressing, launch, release.normalize());
            if (sound) {ReviewedIgnitionSounds.play(level, launch, dressing.school(), "launch");}
        }
    }

    private static AABB box(CrescentGeometry.Box source) {
        return new AABB(source.minX(), source.minY(), source.minZ(), source.maxX(),
                source.maxY(), source.maxZ());
    }

    private static CrescentGeometry.Box box(AABB source) {
        return new CrescentGeometry.Box(source.minX, source.minY, source.minZ, source.maxX,
                source.maxY, source.maxZ);
    }

    private static CrescentGeometry.V v(Vec3 source) {
        return new CrescentGeometry.V(source.x, source.y, source.z);
    }

    /** Throws the main-hand weapon from where the given animation frame holds it. */
    public static void castWeapon(ServerLevel level, LivingEntity caster, String animation, float frame,
            Vec3 weaponAim, float damage, EffectCombatProfile profile, FlightSpec visual, SourceShot shot) {
        // Does nothing when the main hand is empty or the animation name does not resolve.
        if (caster.getMainHandItem().isEmpty()) {return;}
        AnimationManager.AnimationAccessor<? extends StaticAnimation> clip = RosterAnimations.byName(animation);
        if (clip == null) {return;}
        // The weapon's position at the given animation frame becomes the spawn origin, which is
        // still subject to the eye-line pullback below.
        ThrownWeaponFrame.Release release = ThrownWeaponFrame.capture(caster, clip.get(), frame, weaponAim);
        Vec3 direction = weaponAim.normalize();
        Vec3 origin = release.origin();
        Vec3 eye = caster.getEyePosition();
        BlockHitResult blocked = level.clip(new ClipContext(eye, origin, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, caster));
        if (blocked.getType() != HitResult.Type.MISS) {
            origin = blocked.getLocation().add(eye.subtract(origin).normalize().scale(0.1D));
        }
        Body body = new Body(level, caster, origin, direction, damage, profile, visual, shot);
        body.thrownWeapon(caster.getMainHandItem(), release.frame());
        if (level.addFreshEntity(body)) {
            FlightPacket.launch(level, visual, origin, direction);
            ReviewedIgnitionSounds.play(level, origin, visual.school(), "launch");
        }
    }

    /** Launches a small crescent in front of the caster, with its launch sound. */
    public static void castCrescent(ServerLevel level, LivingEntity caster, Vec3 origin, Vec3 flat,
            float damage, EffectCombatProfile profile, School school, float opening, SourceShot shot,
            SourceVelocity outbound, SourceVelocity relay, EffectCombatProfile relayProfile,
            EffectStageConfig.SizeClass soundClass) {
        castCrescentShared(level, caster, origin, flat, damage, profile, school, opening, shot,
                outbound, relay, relayProfile, soundClass, null, true);
    }

    /** Launches a crescent that may share hits and a single impact sound with the rest of its group. */
    public static void castCrescentShared(ServerLevel level, LivingEntity caster, Vec3 origin,
            Vec3 flat, float damage, EffectCombatProfile profile, School school, float opening, SourceShot shot,
            SourceVelocity outbound, SourceVelocity relay, EffectCombatProfile relayProfile,
            EffectStageConfig.SizeClass soundClass, HitGroup group, boolean launchSound) {
        if (!Double.isFinite(flat.lengthSqr()) || flat.lengthSqr() < 1.0E-8D) {return;}
        // Turns the flat direction into the crescent's flight direction. The small arc visual
        // supplies the body length and tilt that the geometry calls below use.
        Vec3 aligned = ForwardArcAim.crescentDirection(caster, flat.normalize(), false);
        FlightSpec small = SelectedArc.visual(school, EffectStageConfig.ArcSize.SMALL, opening);
        Vec3 edgeMount = ForwardArcAim.frontOrigin(caster, origin);
        // Backs the centre off along the flight direction by the leading-edge offset, so the
        // crescent's front edge starts at the front mount point.
        origin = edgeMount.subtract(aligned.scale(CrescentGeometry.leadingEdgeOffset(small.bodyL())));
        // On the ground, the centre and the mount get the same lift, so the packet position stays
        // level with the body.
        if (caster.onGround()) {
            double lift = CrescentGeometry.groundedOffset(small.bodyL(), v(aligned), small.tilt(), v(origin),
                    caster.getY());
            origin = origin.add(0, lift, 0);
            edgeMount = edgeMount.add(0, lift, 0);
        }
        Body body = new Body(level, caster, origin, aligned, damage, profile, small, shot);
        body.soundClass = soundClass;
        body.group = group;
        // Without an outbound profile the body flies on the plain shot. A null relay adds no
        // second-stage ticks and leaves continueChild no child to switch to.
        if (outbound != null) {
            body.motion = outbound;
            body.child = relay;
            body.childProfile = relayProfile;
            body.heading(aligned, (float) (outbound.speedAt(0D) / 20D))
                    .lifetime(shot.ticks() + (relay == null ? 0 : relay.shot().ticks()) + 1);
        }
        if (level.addFreshEntity(body)) {
            // The packet and the sound use the edge mount, not the shifted centre.
            FlightPacket.launch(level, small, edgeMount, aligned);
            if (launchSound) {ReviewedSkillSounds.play(level, edgeMount, school, "launch", soundClass);}
        }
    }

    /** Shared hit set and impact-sound flag for projectiles launched together. */
    public static final class HitGroup {
        /**
         * UUIDs claimed by any member of the group; every other member skips a target listed here.
         */
        private final Set<UUID> hit = new HashSet<>();
        /**
         * Set by the first member that plays an impact sound; later members land silently.
         */
        private boolean impactSound;
    }

    private static final class Body extends SurgeEntity {
        private final ServerLevel world;
        private final LivingEntity caster;
        private final Vec3 direction;
        private final float damage;
        private final FlightSpec visual;
        /**
         * Targets hit in the current stage. Cleared on a child-stage switch, so a return flight
         * can strike them again.
         */
        private final Set<UUID> hit = new HashSet<>();
        /**
         * Ticks since the current stage began; it indexes the per-tick step and is reset at each
         * stage switch.
         */
        private int age;
        private boolean ended;
        private EffectCombatProfile profile;
        private SourceShot source;
        private SourceVelocity motion;
        private SourceVelocity child;
        private EffectCombatProfile childProfile;
        /**
         * Remaining warm-up ticks. While this is positive the body only creeps and cannot hit.
         */
        private int warmup;
        private boolean launchSound;
        private HitGroup group;
        /**
         * Follow-up stage; continueChild checks it before the child, and it keeps the hit set.
         */
        private SourceShot followup;
        private EffectCombatProfile followProfile;
        private float followDamage = 1F;
        private float stageDamage = 1F;
        /**
         * Starts at -1 because tick increments it first, so the first tick sees 0. Unlike age, it
         * is never reset between stages.
         */
        private int visualAge = -1;
        /**
         * Null selects the ignition impact sound; otherwise the skill sound of this size class
         * plays.
         */
        private EffectStageConfig.SizeClass soundClass;

        /**
         * Excludes the caster, dead or spectating entities, anything already hit by this body or
         * its group, allies in either direction, and players that a player caster may not harm.
         */
        private boolean canHit(LivingEntity candidate) {
            return candidate != this.caster && candidate.isAlive() && !candidate.isSpectator()
                    && !this.hit.contains(candidate.getUUID())
                    && (this.group == null || !this.group.hit.contains(candidate.getUUID()))
                    && !candidate.isAlliedTo(this.caster) && !this.caster.isAlliedTo(candidate)
                    && (!(this.caster instanceof Player owner) || !(candidate instanceof Player target)
                            || owner.canHarmPlayer(target));
        }

        /**
         * Moves the body into its next stage at the given place and reports whether one existed. A
         * follow-up swaps in its shot, profile and damage multiplier. A child velocity instead
         * starts from the speed the current profile has reached.
         */
        private boolean continueChild(Vec3 place) {
            if (this.followup != null) {
                this.source = this.followup;
                this.profile = this.followProfile;
                this.stageDamage = this.followDamage;
                this.followup = null;
                this.followProfile = null;
                this.age = 0;
                this.setPos(place.x, place.y, place.z);
                this.setDeltaMovement(this.direction.scale(this.source.speed() / 20D));
                this.hasImpulse = true;
                return true;
            }
            if (this.child == null) {return false;}
            // Takes the speed at the end of this tick, capped at the stage length. For example, at
            // age 9 that is the speed at 0.5 seconds.
            double speed = this.motion.speedAt(Math.min(this.source.seconds(), (this.age + 1) / 20D));
            this.motion = this.child.inherited(speed);
            this.source = this.motion.shot();
            this.profile = this.childProfile;
            this.child = null;
            this.childProfile = null;
            this.age = 0;
            this.hit.clear();
            this.setPos(place.x, place.y, place.z);
            this.setDeltaMovement(this.direction.scale(this.motion.speedAt(0D) / 20D));
            this.hasImpulse = true;
            return true;
        }

        /**
         * Places the entity at the origin with the caster as owner, a per-tick heading from the
         * shot speed and a lifetime of the shot's ticks plus one. Cast methods may override these
         * afterwards.
         */
        Body(ServerLevel world, LivingEntity caster, Vec3 origin, Vec3 direction, float damage,
                EffectCombatProfile profile, FlightSpec visual, SourceShot shot) {
            super(WAEntities.SURGE.get(), world);
            this.world = world;
            this.caster = caster;
            this.direction = direction;
            this.damage = damage;
            this.profile = profile;
            this.visual = visual;
            this.source = shot;
            this.setPos(origin.x, origin.y, origin.z);
            this.setOwner(caster);
            this.flight(visual).heading(direction, (float) (shot.speed() / 20D))
                    .lifetime(shot.ticks() + 1);
        }

        /**
         * Returns the fraction along start-to-end where this body first touches the box: 0 if it
         * already overlaps, infinity if it never does. Crescents test their swept shape at the
         * current visual age; other figures test the box grown by the shot radius.
         */
        private double contact(Vec3 start, Vec3 end, AABB target) {
            if (this.visual.figure() == FlightSpec.Figure.CRESCENT) {
                return CrescentGeometry.hitFraction(this.visual.bodyL(), v(this.direction),
                        this.visual.tilt(), v(start), v(end), this.visualAge, box(target));
            }
            AABB swept = target.inflate(this.source.radius());
            if (swept.contains(start)) {return 0D;}
            double length = start.distanceTo(end);
            return swept.clip(start, end).map(point -> start.distanceTo(point) / length)
                    .orElse(Double.POSITIVE_INFINITY);
        }

        /**
         * Runs its end effects once. A landing sends the landing packet and plays an impact sound
         * unless a group member already played one; any other end only dissolves.
         */
        private void finish(Vec3 at, boolean landed) {
            if (this.ended) {return;}
            this.ended = true;
            if (landed) {
                FlightPacket.landing(this.world, this.visual, at, this.direction, true);
                if (this.group == null || !this.group.impactSound) {
                    if (this.soundClass == null) {
                        ReviewedIgnitionSounds.play(this.world, at, this.visual.school(), "impact");
                    } else {
                        ReviewedSkillSounds.play(this.world, at, this.visual.school(), "impact",
                                this.soundClass);
                    }
                    if (this.group != null) {this.group.impactSound = true;}
                }
            } else {
                FlightPacket.dissolve(this.world, this.visual, at, this.direction);
            }
            this.discard();
        }

        @Override
        public void tick() {
            if (this.ended || this.isRemoved()) {return;}
            this.baseTick();
            this.visualAge++;
            // A dead, removed or relocated caster ends the body without any packet or sound.
            if (!this.caster.isAlive() || this.caster.isRemoved() || this.caster.level() != this.world) {
                this.ended = true;
                this.discard();
                return;
            }
            // During warm-up the body creeps 0.005 blocks per tick and skips all collision. When
            // the count reaches zero it sends the launch packet.
            if (this.warmup > 0) {
                Vec3 pocket = this.position().add(this.direction.scale(0.005D));
                this.setPos(pocket.x, pocket.y, pocket.z);
                this.setDeltaMovement(this.direction.scale(0.005D));
                this.hasImpulse = true;
                if (--this.warmup == 0) {
                    FlightPacket.launch(this.world, this.visual, this.position(), this.direction);
                    if (this.launchSound) {
                        ReviewedIgnitionSounds.play(this.world, this.position(), this.visual.school(), "launch");
                    }
                }
                return;
            }
            // The step comes from the velocity profile when one is set, otherwise from the shot. A
            // non-positive step dissolves the body in place.
            double travel = this.motion == null ? this.source.step(this.age) : this.motion.step(this.age);
            if (travel <= 0D) {
                this.finish(this.position(), false);
                return;
            }
            Vec3 start = this.position();
            Vec3 end = start.add(this.direction.scale(travel));
            // The broad-phase volume, either the crescent's swept bounds or the segment box grown
            // by the radius, limits which blocks and entities are tested.
            AABB volume = this.visual.figure() == FlightSpec.Figure.CRESCENT
                    ? box(CrescentGeometry.bounds(this.visual.bodyL(), v(this.direction), this.visual.tilt(),
                            v(start), v(end), this.visualAge)).inflate(1.0E-7D)
                    : new AABB(start, end).inflate(this.source.radius());
            double block = Double.POSITIVE_INFINITY;
            for (VoxelShape shape : this.world.getBlockCollisions(this, volume)) {
                for (AABB occupied : shape.toAabbs()) {block = Math.min(block, this.contact(start, end, occupied));}
            }
            List<Contact> mobs = new ArrayList<>();
            for (LivingEntity candidate : this.world.getEntitiesOfClass(LivingEntity.class, volume, this::canHit)) {
                double when = this.contact(start, end, candidate.getBoundingBox());
                // Only entities reached strictly before the first block count, so targets behind a
                // wall are spared.
                if (when < block) {mobs.add(new Contact(when, candidate));}
            }
            // Sorting by fraction makes hits and the stopping point follow flight order.
            mobs.sort(Comparator.comparingDouble(Contact::fraction));
            for (Contact impact : mobs) {
                Vec3 place = start.add(end.subtract(start).scale(impact.fraction()));
                LivingEntity target = impact.target();
                // Adding to the group set both checks and claims the target, so only one group
                // member can hit it.
                if (this.group != null && !this.group.hit.add(target.getUUID())) {continue;}
                this.hit.add(target.getUUID());
                // Damage is scaled by the stage multiplier; for example, 10 damage with
                // followDamage 0.5 deals 5 once the follow-up runs.
                if (this.damage > 0F && this.profile != null) {
                    DamageSource attack = this.caster instanceof Player player
                            ? this.caster.damageSources().playerAttack(player)
                            : this.caster.damageSources().mobAttack(this.caster);
                    // The target's prior motion is restored even if the hurt call or the profile
                    // throws, which undoes knockback. hurtMarked flags the restored velocity for
                    // syncing.
                    Vec3 retained = target.getDeltaMovement();
                    try {
                        this.profile.run(() -> {
                            if (target.hurt(attack, this.damage * this.stageDamage)) {
                                this.profile.hit(target, this.caster, place);
                            }
                        });
                    } finally {
                        target.setDeltaMovement(retained);
                        target.hurtMarked = true;
                    }
                }
                // A pending follow-up starts at the first contact even for a piercing shot. A
                // piercing shot goes on to the next target this tick; any other shot stops at the
                // contact and then starts its child stage or lands.
                if (this.followup != null) {
                    this.setPos(place.x, place.y, place.z);
                    this.continueChild(place);
                } else if (this.source.pierces()) {
                    continue;
                } else {
                    this.setPos(place.x, place.y, place.z);
                    if (!this.continueChild(place)) {this.finish(place, true);}
                }
                return;
            }
            // When no entity stopped the body, a block contact ends the flight there as a landing.
            if (Double.isFinite(block)) {
                Vec3 place = start.add(end.subtract(start).scale(block));
                this.setPos(place.x, place.y, place.z);
                this.finish(place, true);
                return;
            }
            // Otherwise the body moves to the segment end. When the stage's ticks run out, it
            // starts the next stage or dissolves.
            this.setPos(end.x, end.y, end.z);
            this.setDeltaMovement(this.direction.scale(travel));
            this.hasImpulse = true;
            if (++this.age >= this.source.ticks() && !this.continueChild(end)) {this.finish(end, false);}
        }
    }

    /**
     * One candidate hit: where contact begins as a fraction of this tick's segment, and the entity
     * touched.
     */
    private record Contact(double fraction, LivingEntity target) {}
}
