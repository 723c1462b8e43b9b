/*
 * Implements a server-driven flying body: builder methods set its look, heading, lifetime, striker
 * and impact callback, then each server tick moves it one step of speed along direction. A step
 * first clips against blocks. It then gathers the living entities its half width meets before that
 * block, nearest first, and cuts each one through cut. Under stopOnHit it ends at the first cut,
 * otherwise at the block. The cut set keeps one hit per target. Clients run only baseTick and draw
 * from the synced fields, with bodySize fading the size in and out.
 */
package com.bk.arts.vfx.entity;

import com.bk.arts.vfx.HorizontalHeavyArc;
import com.bk.arts.vfx.effect.Bursts;
import com.bk.arts.vfx.effect.ThrownWeaponFrame;
import com.bk.arts.vfx.flight.FlightSpec;
import com.bk.arts.vfx.registry.WAEntities;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A flying effect body. The server moves it along its heading each tick, stops it at the first
 * block, and, once {@link #hits} names its striker, cuts the living entities its swept width meets
 * (never the striker or the owner); {@link #stopOnHit} ends it at the first cut. An ended body runs
 * its impact callback at the contact point; one that outlives its lifetime just goes. Clients see
 * its body, tint, size, lifetime and any thrown weapon through the synced data; SelectedArc and
 * SourceArtProjectile bodies replace the flight with their own and keep the rest.
 */
public class SurgeEntity extends VfxEntity {
    /**
     * Holds a SurgeBody ordinal in a byte; it is read back through byOrdinal.
     */
    private static final EntityDataAccessor<Byte> DATA_BODY = SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Integer> DATA_TINT = SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> DATA_SIZE = SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> DATA_LIFETIME = SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<ItemStack> DATA_WEAPON = SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.ITEM_STACK);
    private static final EntityDataAccessor<CompoundTag> DATA_FRAME = SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.COMPOUND_TAG);

    /** A body nobody gave a lifetime still goes after five seconds. */
    private static final int DEFAULT_LIFETIME = 100;
    /** Ticks a body takes to grow in, and to shrink away before its lifetime ends. */
    private static final float FADE_TICKS = 3.0F;
    private static final float DEFAULT_SIZE = 0.5F;
    private static final float MIN_SIZE = 0.05F;

    /**
     * Both owner and striker are excluded from cuts; hits fills in owner with the striker when
     * none was set.
     */
    private Entity owner;
    private LivingEntity striker;
    /**
     * Full cut width; contacts uses half of it, and never less than 0.05.
     */
    private float width;
    private Vec3 direction = Vec3.ZERO;
    /**
     * Blocks per tick; each step is direction times speed.
     */
    private float speed;
    /**
     * Server-side step count checked against lifetime; the synced look uses tickCount instead.
     */
    private int age;
    private int lifetime = DEFAULT_LIFETIME;
    private boolean stopOnHit;
    private boolean jumpableHeavyArc;
    /**
     * Set once the body has ended, so that impact and tick do nothing after it.
     */
    private boolean ended;
    private Consumer<Vec3> onImpact;
    /** Everyone this body has cut, so each is cut once and an impact splash can leave them out. */
    private final Set<UUID> cut = new HashSet<>();
    /** The decoded frame is kept, since the weapon renderer caches its correction on it. */
    private ThrownWeaponFrame frame;
    /**
     * False until the frame has been decoded, and reset whenever a new DATA_FRAME arrives.
     */
    private boolean frameRead;

    public SurgeEntity(EntityType<? extends SurgeEntity> type, Level level) {
        super(type, level);
    }

    /**
     * A body at the point in the palette's colour. Its shape, NONE, draws no body until a flight
     * spec gives it one.
     */
    public static SurgeEntity of(ServerLevel level, Vec3 at, SurgeShape shape, SurgePalette palette) {
        SurgeEntity surge = new SurgeEntity(WAEntities.SURGE.get(), level);
        surge.moveTo(at.x, at.y, at.z, 0.0F, 0.0F);
        // Only the palette's tint is written here; body, size and lifetime keep their defaults
        // until flight and lifetime set them.
        surge.entityData.set(DATA_TINT, palette.tint());
        return surge;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_BODY, (byte) SurgeBody.NONE.ordinal());
        builder.define(DATA_TINT, SurgePalette.FIRE.tint());
        builder.define(DATA_SIZE, DEFAULT_SIZE);
        builder.define(DATA_LIFETIME, DEFAULT_LIFETIME);
        builder.define(DATA_WEAPON, ItemStack.EMPTY);
        builder.define(DATA_FRAME, new CompoundTag());
    }

    /** The spec's figure gives the body, its school the tint and its body length the size. */
    public SurgeEntity flight(FlightSpec spec) {
        entityData.set(DATA_BODY, (byte) SurgeBody.of(spec).ordinal());
        entityData.set(DATA_TINT, spec.school().stop(SurgePalette.TINT_STOP));
        // Never below MIN_SIZE. Example: bodyL 1.2 and size 0.3 give 0.36.
        entityData.set(DATA_SIZE, Math.max(MIN_SIZE, spec.bodyL() * spec.size()));
        return this;
    }

    /** Flies along the direction at the speed (blocks per tick), facing it. */
    public SurgeEntity heading(Vec3 dir, float speed) {
        // Vec3.normalize returns the ZERO constant for a near-zero vector, so the identity check
        // below leaves the rotation alone for an empty heading.
        Vec3 unit = dir.normalize();
        this.direction = unit;
        this.speed = speed;
        setDeltaMovement(unit.scale(this.speed));
        hasImpulse = true;
        if (unit != Vec3.ZERO) {
            // Same yaw convention as the rest of the code: direction (0, 0, 1) gives 0.
            setYRot((float) Math.toDegrees(Math.atan2(-unit.x, unit.z)));
            // The clamp keeps asin defined when rounding pushes y just past 1; straight up gives
            // pitch -90, where negative means up.
            setXRot((float) -Math.toDegrees(Math.asin(Math.max(-1.0, Math.min(1.0, unit.y)))));
        }
        return this;
    }

    public SurgeEntity lifetime(int ticks) {
        // At least one tick; synced so that the client's fade-out ends along with the server's
        // count.
        lifetime = Math.max(1, ticks);
        entityData.set(DATA_LIFETIME, lifetime);
        return this;
    }

    /** Cuts living entities within half the width of its path, on the striker's behalf. */
    public SurgeEntity hits(LivingEntity striker, float width) {
        this.striker = striker;
        this.width = width;
        // A later call to setOwner overrides this default.
        if (owner == null) owner = striker;
        return this;
    }

    public SurgeEntity stopOnHit() {
        stopOnHit = true;
        return this;
    }

    /** A flat heavy arc low enough to jump over: it cuts only what its thin slab near the ground meets. */
    public SurgeEntity withJumpableHeavyArc() {
        jumpableHeavyArc = true;
        return this;
    }

    /** Runs once, at the point where the body struck a block or stopped at a cut. */
    public SurgeEntity onImpact(Consumer<Vec3> callback) {
        onImpact = callback;
        return this;
    }

    public boolean hasCut(LivingEntity target) {
        return target != null && cut.contains(target.getUUID());
    }

    public void setOwner(Entity owner) {
        this.owner = owner;
    }

    /** Draws the body as this weapon, held as the frame (ThrownWeaponFrame's tag) holds it. */
    public SurgeEntity thrownWeapon(ItemStack weapon, CompoundTag frame) {
        // Copies are stored, so later changes to the caller's stack or tag do not reach the synced
        // data.
        entityData.set(DATA_WEAPON, weapon.copy());
        entityData.set(DATA_FRAME, frame.copy());
        return this;
    }

    public ItemStack thrownWeapon() {
        return entityData.get(DATA_WEAPON);
    }

    /** The weapon's frame, or null without one or when the synced tag does not decode. */
    public ThrownWeaponFrame thrownWeaponFrame() {
        if (!frameRead) {
            frameRead = true;
            // A tag that fails to decode is cached as null until a new frame is synced.
            try {
                frame = ThrownWeaponFrame.read(entityData.get(DATA_FRAME));
            } catch (IllegalArgumentException invalid) {
                frame = null;
            }
        }
        return frame;
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
        super.onSyncedDataUpdated(accessor);
        if (DATA_FRAME.equals(accessor)) frameRead = false;
    }

    public SurgeBody body() {
        return SurgeBody.byOrdinal(entityData.get(DATA_BODY));
    }

    /** The body size, grown in over the first ticks and shrunk away over the last ones. */
    public float bodySize(float partialTick) {
        float t = ageWith(partialTick);
        float grow = Math.min(1.0F, t / FADE_TICKS);
        // Example: with size 0.5 and lifetime 20, at t 1 grow is 1/3 and the size about 0.17; at t
        // 18.5 shrink is 0.5 and the size 0.25; in between it is the full 0.5.
        float shrink = Math.max(0.0F, Math.min(1.0F, (entityData.get(DATA_LIFETIME) - t) / FADE_TICKS));
        return entityData.get(DATA_SIZE) * Math.min(grow, shrink);
    }

    public float ageWith(float partialTick) {
        return tickCount + partialTick;
    }

    public int tint() {
        return entityData.get(DATA_TINT);
    }

    @Override
    public void tick() {
        baseTick();
        // A client copy only shows the body; where it is comes from the server.
        if (level().isClientSide || ended) return;
        // An owner or striker that died, was removed or changed level ends the body without an
        // impact; a null one counts as still present.
        if (gone(owner) || gone(striker)) {
            ended = true;
            discard();
            return;
        }
        Vec3 start = position();
        Vec3 step = direction.scale(speed);
        Vec3 end = start.add(step);
        double length = step.length();
        // The fraction of this step at which a block is hit, or infinity when none is; contacts at
        // or beyond it are not cut.
        double wall = Double.POSITIVE_INFINITY;
        Vec3 wallAt = null;
        // A near-zero step skips the clip, and wall then stays infinite.
        if (length > 1.0E-6) {
            BlockHitResult block = level().clip(new ClipContext(start, end, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, this));
            if (block.getType() != HitResult.Type.MISS) {
                wallAt = block.getLocation();
                wall = start.distanceTo(wallAt) / length;
            }
        }
        if (striker != null) {
            // Without stopOnHit, every contact before the wall is cut in this one step.
            for (Contact contact : contacts(start, end, length, wall)) {
                // cut returns false for a target already in the set, and such a target does not
                // stop the body.
                if (!cut(contact.target())) continue;
                if (stopOnHit) {
                    // As the crescent bodies land: on the struck box, at its point nearest the contact.
                    impact(closest(start.lerp(end, contact.fraction()), contact.target().getBoundingBox()));
                    return;
                }
            }
        }
        // Checked after the contacts, so targets in front of the block are cut in the same step in
        // which the body lands.
        if (wallAt != null) {
            impact(wallAt);
            return;
        }
        // Reached only when neither a cut nor a block ended the step.
        setPos(end.x, end.y, end.z);
        setDeltaMovement(step);
        hasImpulse = true;
        // Reaching the lifetime ends the body without running onImpact.
        if (++age >= lifetime) {
            ended = true;
            discard();
        }
    }

    /**
     * Clamps each coordinate into the box, giving the point of the box nearest to the given one.
     */
    private static Vec3 closest(Vec3 point, AABB box) {
        return new Vec3(Math.max(box.minX, Math.min(point.x, box.maxX)), Math.max(box.minY, Math.min(point.y, box.maxY)),
                Math.max(box.minZ, Math.min(point.z, box.maxZ)));
    }

    private boolean gone(Entity entity) {
        return entity != null && (entity.isRemoved() || !entity.isAlive() || entity.level() != level());
    }

    /** Who the step from start to end meets before the wall fraction, nearest first. */
    private List<Contact> contacts(Vec3 start, Vec3 end, double length, double wall) {
        // Example: width 1.0 gives a radius of 0.5.
        double radius = Math.max(0.05, width * 0.5);
        List<Contact> found = new ArrayList<>();
        if (jumpableHeavyArc) {
            // The slab hangs a little lower than the flight and is only a fifth of a block thick.
            Vec3 low = HorizontalHeavyArc.lower(start);
            AABB slab = HorizontalHeavyArc.sweep(low, HorizontalHeavyArc.lower(end), radius);
            for (LivingEntity target : level().getEntitiesOfClass(LivingEntity.class, slab, this::canCut)) {
                // Projects the target's centre onto the step and clamps the result to 0..1.
                // Example: start (0, 0, 0), end (2, 0, 0) and centre (1.5, 1, 0) give 3 / 4 =
                // 0.75.
                double fraction = length < 1.0E-6 ? 0.0 : Math.max(0.0, Math.min(1.0,
                        target.getBoundingBox().getCenter().subtract(start).dot(end.subtract(start)) / (length * length)));
                if (fraction < wall) found.add(new Contact(fraction, target));
            }
        } else {
            // A box around the whole step that is larger than the swept path; each candidate found
            // in it is checked exactly below.
            AABB volume = new AABB(start, end).inflate(radius);
            for (LivingEntity target : level().getEntitiesOfClass(LivingEntity.class, volume, this::canCut)) {
                // Growing the target box by the radius shrinks the body's cross-section to a
                // point, so a segment test along the path finds the swept contact.
                AABB reach = target.getBoundingBox().inflate(radius);
                // A target whose grown box holds the start is met at fraction 0. One the segment
                // misses gets infinity, which is never below wall, so that target is dropped.
                double fraction = reach.contains(start) ? 0.0 : length < 1.0E-6 ? Double.POSITIVE_INFINITY
                        : reach.clip(start, end).map(point -> start.distanceTo(point) / length).orElse(Double.POSITIVE_INFINITY);
                if (fraction < wall) found.add(new Contact(fraction, target));
            }
        }
        found.sort(Comparator.comparingDouble(Contact::fraction));
        return found;
    }

    /** The same eligibility as Bursts.targets, less the ones already cut and the owner. */
    private boolean canCut(LivingEntity target) {
        // Called only with striker set, since contacts runs only then.
        return target != striker && target != owner && target.isAlive() && !target.isSpectator()
                && !cut.contains(target.getUUID())
                && !target.isAlliedTo(striker) && !striker.isAlliedTo(target)
                && (!(striker instanceof Player p) || !(target instanceof Player q) || p.canHarmPlayer(q));
    }

    /**
     * Cuts the target once with the striker's attack damage, as a blow of its weapon; the impact
     * splash that may follow is the effect's own.
     */
    private boolean cut(LivingEntity target) {
        // A UUID already in the set returns false without hurting the target again.
        if (!cut.add(target.getUUID())) return false;
        AttributeInstance attack = striker.getAttribute(Attributes.ATTACK_DAMAGE);
        // With no attack damage attribute the damage is 0: the target is still marked cut, and
        // still stops a stopOnHit body, but is not hurt.
        float damage = attack == null ? 0.0F : (float) attack.getValue();
        if (damage > 0.0F) {
            // Cleared like Bursts does, so a cut right after the striker's own swing still lands.
            target.invulnerableTime = 0;
            // The hurt result is not checked, so a refused hurt still counts as a cut.
            target.hurt(Bursts.damage(striker), damage);
        }
        return true;
    }

    private void impact(Vec3 point) {
        // Guards against a second impact, so onImpact runs at most once.
        if (ended) return;
        ended = true;
        // The body is placed at the contact point with no motion, then the callback runs, and then
        // the body is discarded.
        setPos(point.x, point.y, point.z);
        setDeltaMovement(Vec3.ZERO);
        if (onImpact != null) onImpact.accept(point);
        discard();
    }

    /**
     * fraction is the share of the step, from 0 at start to 1 at end, at which the target is met.
     */
    private record Contact(double fraction, LivingEntity target) {}
}
