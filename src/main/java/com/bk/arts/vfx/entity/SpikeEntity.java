/*
 * Holds a purely visual ground spike whose shape and timing live in synced entity data, so clients
 * can draw it from the values the server set. The long constructor places the spike and writes
 * size, spin, yaw, tilt, curve and the three phase lengths; block, needle and buried are set
 * afterwards through their setters. Clients call emergence each frame to get how far the spike
 * stands out of the ground. The server only counts ticks and discards the spike once rise, hold
 * and sink have passed.
 */
package com.bk.arts.vfx.entity;

import com.bk.arts.vfx.registry.WAEntities;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * A spike of block that breaks out of the ground, stands, and sinks back: it rises over
 * {@code rise} ticks, holds for {@code hold}, sinks over {@code sink}, then goes. It faces its yaw,
 * leans {@code tilt} degrees toward that facing, {@code curve} degrees to its side, and is turned
 * {@code spin} degrees about its own axis; {@code size} scales it. A needle is thin; the buried
 * fraction of its height stays under the surface when fully risen. It only shows: the effect that
 * raises it does the hitting.
 */
public class SpikeEntity extends VfxEntity {
    /**
     * Each accessor is synced to clients; defineSynchedData gives the values a spike has until the
     * constructor or the setters change them.
     */
    private static final EntityDataAccessor<Float> DATA_SIZE = SynchedEntityData.defineId(SpikeEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_SPIN = SynchedEntityData.defineId(SpikeEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_YAW = SynchedEntityData.defineId(SpikeEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_TILT = SynchedEntityData.defineId(SpikeEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_CURVE = SynchedEntityData.defineId(SpikeEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> DATA_RISE = SynchedEntityData.defineId(SpikeEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_HOLD = SynchedEntityData.defineId(SpikeEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_SINK = SynchedEntityData.defineId(SpikeEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<String> DATA_BLOCK = SynchedEntityData.defineId(SpikeEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Boolean> DATA_NEEDLE = SynchedEntityData.defineId(SpikeEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Float> DATA_BURIED = SynchedEntityData.defineId(SpikeEntity.class, EntityDataSerializers.FLOAT);

    private static final String DEFAULT_BLOCK = "minecraft:stone";

    public SpikeEntity(EntityType<? extends SpikeEntity> type, Level level) {
        super(type, level);
    }

    public SpikeEntity(Level level, double x, double y, double z, float size, float spin, float yaw, float tilt,
                       float curve, int rise, int hold, int sink) {
        this(WAEntities.SPIKE.get(), level);
        // moveTo sets the entity's own rotation; the yaw is also written to DATA_YAW, which syncs
        // together with the other fields.
        moveTo(x, y, z, yaw, 0.0F);
        entityData.set(DATA_SIZE, size);
        entityData.set(DATA_SPIN, spin);
        entityData.set(DATA_YAW, yaw);
        entityData.set(DATA_TILT, tilt);
        entityData.set(DATA_CURVE, curve);
        entityData.set(DATA_RISE, rise);
        entityData.set(DATA_HOLD, hold);
        entityData.set(DATA_SINK, sink);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_SIZE, 1.0F);
        builder.define(DATA_SPIN, 0.0F);
        builder.define(DATA_YAW, 0.0F);
        builder.define(DATA_TILT, 0.0F);
        builder.define(DATA_CURVE, 0.0F);
        // With all three phase lengths at 0 the lifetime is 0, so a spike built only through the
        // short constructor goes on its first server tick.
        builder.define(DATA_RISE, 0);
        builder.define(DATA_HOLD, 0);
        builder.define(DATA_SINK, 0);
        builder.define(DATA_BLOCK, DEFAULT_BLOCK);
        builder.define(DATA_NEEDLE, false);
        builder.define(DATA_BURIED, 0.0F);
    }

    /** The block the spike is made of (stone until set). */
    public void setBlockId(String id) {
        entityData.set(DATA_BLOCK, id);
    }

    public void setNeedle(boolean needle) {
        entityData.set(DATA_NEEDLE, needle);
    }

    /** The fraction of the spike's height (0 to 1) that stays under the surface. */
    public void setBuried(float fraction) {
        entityData.set(DATA_BURIED, fraction);
    }

    public float size() { return entityData.get(DATA_SIZE); }
    public float spin() { return entityData.get(DATA_SPIN); }
    public float yaw() { return entityData.get(DATA_YAW); }
    public float tilt() { return entityData.get(DATA_TILT); }
    public float curve() { return entityData.get(DATA_CURVE); }
    public boolean needle() { return entityData.get(DATA_NEEDLE); }
    public float buried() { return entityData.get(DATA_BURIED); }
    /**
     * Parsed again from the synced string on every call.
     */
    public ResourceLocation blockId() { return ResourceLocation.parse(entityData.get(DATA_BLOCK)); }

    /** Ticks from breaking out to gone. */
    public int lifetime() {
        // Example: rise 4, hold 10 and sink 5 give 19 ticks.
        return entityData.get(DATA_RISE) + entityData.get(DATA_HOLD) + entityData.get(DATA_SINK);
    }

    /**
     * How far out of the ground the spike stands, 0 (under) to 1 (risen): eased out on the way up,
     * eased in on the way down.
     */
    public float emergence(float partialTick) {
        // partialTick smooths the curve between ticks on the client.
        float t = tickCount + partialTick;
        int rise = entityData.get(DATA_RISE), hold = entityData.get(DATA_HOLD), sink = entityData.get(DATA_SINK);
        float k;
        // With rise 0 this branch never runs, so there is no division by zero, and the spike
        // starts fully risen.
        if (t < rise) {
            float up = t / rise;
            // Ease-out: with rise 4, t 2 gives up 0.5 and k = 1 - 0.25 = 0.75.
            k = 1.0F - (1.0F - up) * (1.0F - up);
        } else if (t < rise + hold) {
            k = 1.0F;
        } else if (sink > 0) {
            // Clamped so that k never drops below 0 past the end. Example: rise 4, hold 10 and
            // sink 5 at t 16 give down 0.4 and k = 1 - 0.16 = 0.84.
            float down = Math.min(1.0F, (t - rise - hold) / sink);
            k = 1.0F - down * down;
        } else {
            // Without a sink phase the spike drops out of sight at once after holding.
            k = 0.0F;
        }
        // Keeps the result in the range 0 to 1 whatever the inputs are.
        return Math.max(0.0F, Math.min(1.0F, k));
    }

    @Override
    public void tick() {
        // Only baseTick runs, so the spike never moves or falls.
        baseTick();
        // Only the server discards the spike; client copies go when the server removes the entity.
        if (!level().isClientSide && tickCount >= lifetime()) discard();
    }
}
