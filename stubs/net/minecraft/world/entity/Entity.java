// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.Entity): type, position, motion, box, moving
// with collision against the level's blocks, ticking, hurting, teams, riding, NBT save/load and the NeoForge
// persistent-data tag.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.scores.PlayerTeam;

public abstract class Entity implements SyncedDataHolder {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final EntityType<?> type;
    private final Level level;
    private int id = NEXT_ID.getAndIncrement();
    protected UUID uuid = UUID.randomUUID();
    protected final RandomSource random = RandomSource.create();
    private double x, y, z;
    /** Position and facing at the start of this tick (for interpolation). */
    public double xo, yo, zo;
    public float yRotO, xRotO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot, xRot;
    private boolean onGround, removed, noGravity, invulnerable, sprinting;
    public boolean horizontalCollision, verticalCollision;
    protected final float width, height;
    public int tickCount;
    /** Ticks of hurt immunity left (set by a hurt that lands). */
    public int invulnerableTime;
    /** Set when the motion was changed by a hit, so that it is sent to clients. */
    public boolean hurtMarked;
    /** Set when the motion was changed on the server, so that it is sent to clients. */
    public boolean hasImpulse;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private PlayerTeam team;
    private CompoundTag persistentData;
    /** Skips collision when moving. */
    public boolean noPhysics;
    protected final SynchedEntityData entityData;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.width = type.getWidth();
        this.height = type.getHeight();
        this.entityData = buildEntityData();
    }

    private SynchedEntityData buildEntityData() {
        // Minecraft defines Entity's own synced values (shared flags, air, no gravity, pose and
        // more) first and makes defineSynchedData abstract; here none are defined and it has an
        // empty default.
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        return builder.build();
    }
    /** Defines this entity's synced values (called from the constructor, before subclass fields are set). */
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}
    public SynchedEntityData getEntityData() { return entityData; }
    @Override public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {}
    @Override public void onSyncedDataUpdated(List<SynchedEntityData.DataValue<?>> values) {}

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public RandomSource getRandom() { return random; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void setPos(Vec3 p) { setPos(p.x, p.y, p.z); }
    /** Places the entity and makes that its old position too (no interpolation from where it was). */
    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        xo = x; yo = y; zo = z;
        setYRot(yRot); setXRot(xRot);
        yRotO = yRot; xRotO = xRot;
    }
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public void setDeltaMovement(double dx, double dy, double dz) { deltaMovement = new Vec3(dx, dy, dz); }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }
    public float getViewYRot(float partialTick) { return partialTick == 1.0F ? yRot : yRotO + (yRot - yRotO) * partialTick; }
    public float getViewXRot(float partialTick) { return partialTick == 1.0F ? xRot : xRotO + (xRot - xRotO) * partialTick; }
    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }
    public boolean isInvulnerable() { return invulnerable; }
    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }
    public float getBbWidth() { return width; }
    public float getBbHeight() { return height; }
    public float getEyeHeight() { return type != null ? type.getDimensions().eyeHeight() : height * 0.85F; }
    public AABB getBoundingBox() { return new AABB(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2); }
    public Vec3 getEyePosition() { return new Vec3(x, y + getEyeHeight(), z); }
    public Vec3 getEyePosition(float partialTick) {
        return new Vec3(xo + (x - xo) * partialTick, yo + (y - yo) * partialTick + getEyeHeight(), zo + (z - zo) * partialTick);
    }
    public Vec3 getPosition(float partialTick) { return new Vec3(xo + (x - xo) * partialTick, yo + (y - yo) * partialTick, zo + (z - zo) * partialTick); }
    public Vec3 getLookAngle() { return Vec3.directionFromRotation(xRot, yRot); }
    public double distanceToSqr(Vec3 at) { return position().distanceToSqr(at); }
    public double distanceToSqr(double px, double py, double pz) { return position().distanceToSqr(px, py, pz); }
    public boolean isAlive() { return !removed; }
    public boolean isRemoved() { return removed; }
    /**
     * Only this entity dismounts; Minecraft's discard also records a removal reason and makes its
     * passengers stop riding.
     */
    public void discard() { removed = true; stopRiding(); }
    public boolean isSpectator() { return false; }
    public boolean fireImmune() { return type != null && type.fireImmune(); }

    /**
     * Ignores custom names, which Minecraft's getName returns first when one is set.
     */
    public Component getName() { return type != null ? type.getDescription() : Component.literal(getClass().getSimpleName()); }
    public String getScoreboardName() { return uuid.toString(); }

    // Teams: members of one team are allies.
    public PlayerTeam getTeam() { return team; }
    /**
     * Nothing here sets team, so these give false; Minecraft reads the team from the level's
     * scoreboard by scoreboard name.
     */
    public boolean isAlliedTo(Entity other) { return other != null && isAlliedTo(other.getTeam()); }
    public boolean isAlliedTo(PlayerTeam other) { return team != null && team.isAlliedTo(other); }

    // Riding.
    public Entity getVehicle() { return vehicle; }
    public void stopRiding() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    // Damage.
    public DamageSources damageSources() { return level.damageSources(); }
    /** Whether this entity ignores the damage: removed, or invulnerable to what does not bypass that, or fire-immune to fire. */
    public boolean isInvulnerableTo(DamageSource source) {
        // Minecraft also lets a creative player's damage through invulnerability, and makes
        // fall-damage-immune entity types ignore fall damage; neither check is here.
        return removed || invulnerable && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)
                || fireImmune() && source.is(DamageTypeTags.IS_FIRE);
    }
    /** Plain entities take no damage; living ones override this. */
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return false;
        markHurt();
        return false;
    }
    protected void markHurt() { hurtMarked = true; }

    /** The NeoForge persistent-data tag: kept with the entity and saved with it. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    // Ticking.
    /** One game tick: the base bookkeeping, then moving by the motion under gravity and friction. */
    public void tick() {
        baseTick();
        // Minecraft's Entity.tick only calls baseTick; gravity, movement and drag come from
        // subclasses there, so here they reach every subclass that calls super.tick().
        if (!noGravity) deltaMovement = deltaMovement.add(0, -0.08, 0);
        move(MoverType.SELF, deltaMovement);
        if (onGround) deltaMovement = new Vec3(deltaMovement.x * 0.6, 0, deltaMovement.z * 0.6);
        else deltaMovement = new Vec3(deltaMovement.x * 0.91, deltaMovement.y * 0.98, deltaMovement.z * 0.91);
    }

    /** Remembers this tick's start position and facing, counts the tick and the hurt immunity down. */
    public void baseTick() {
        // Minecraft's baseTick also handles fire, water and lava contact, portals and freezing;
        // none of that runs here.
        xo = x; yo = y; zo = z;
        yRotO = yRot; xRotO = xRot;
        tickCount++;
        if (invulnerableTime > 0) invulnerableTime--;
    }

    /**
     * Moves by the offset, stopped by the level's solid blocks: the offset is cut along Y, then X, then Z
     * so that the box does not enter any block. Sets onGround and the collision flags.
     */
    public void move(MoverType mover, Vec3 offset) {
        if (offset.lengthSqr() == 0) return;
        if (noPhysics) {
            setPos(x + offset.x, y + offset.y, z + offset.z);
            return;
        }
        AABB box = getBoundingBox();
        List<AABB> blocks = new ArrayList<>();
        for (VoxelShape shape : level.getBlockCollisions(this, box.expandTowards(offset))) blocks.addAll(shape.toAabbs());
        double dy = offset.y;
        for (AABB b : blocks) dy = collideY(b, box, dy);
        box = box.move(0, dy, 0);
        // X is always cut before Z; Minecraft cuts the larger horizontal part first and steps up
        // onto low blocks, which this never does.
        double dx = offset.x;
        for (AABB b : blocks) dx = collideX(b, box, dx);
        box = box.move(dx, 0, 0);
        double dz = offset.z;
        for (AABB b : blocks) dz = collideZ(b, box, dz);
        verticalCollision = dy != offset.y;
        horizontalCollision = dx != offset.x || dz != offset.z;
        onGround = verticalCollision && offset.y < 0;
        setPos(x + dx, y + dy, z + dz);
        if (dx != offset.x) deltaMovement = new Vec3(0, deltaMovement.y, deltaMovement.z);
        if (dz != offset.z) deltaMovement = new Vec3(deltaMovement.x, deltaMovement.y, 0);
        if (verticalCollision) deltaMovement = new Vec3(deltaMovement.x, 0, deltaMovement.z);
    }

    private static double collideY(AABB b, AABB box, double d) {
        if (box.maxX <= b.minX || box.minX >= b.maxX || box.maxZ <= b.minZ || box.minZ >= b.maxZ) return d;
        if (d < 0 && box.minY >= b.maxY) return Math.max(d, b.maxY - box.minY);
        if (d > 0 && box.maxY <= b.minY) return Math.min(d, b.minY - box.maxY);
        return d;
    }
    private static double collideX(AABB b, AABB box, double d) {
        if (box.maxY <= b.minY || box.minY >= b.maxY || box.maxZ <= b.minZ || box.minZ >= b.maxZ) return d;
        if (d < 0 && box.minX >= b.maxX) return Math.max(d, b.maxX - box.minX);
        if (d > 0 && box.maxX <= b.minX) return Math.min(d, b.minX - box.maxX);
        return d;
    }
    private static double collideZ(AABB b, AABB box, double d) {
        if (box.maxX <= b.minX || box.minX >= b.maxX || box.maxY <= b.minY || box.minY >= b.maxY) return d;
        if (d < 0 && box.minZ >= b.maxZ) return Math.max(d, b.maxZ - box.minZ);
        if (d > 0 && box.maxZ <= b.minZ) return Math.min(d, b.minZ - box.maxZ);
        return d;
    }

    // Saving.
    protected void addAdditionalSaveData(CompoundTag tag) {}
    /**
     * Both hooks are empty here and nothing calls them; in Minecraft they are abstract and run
     * from saveWithoutId and load.
     */
    protected void readAdditionalSaveData(CompoundTag tag) {}
    @Override public String toString() { return getClass().getSimpleName() + "#" + id + position(); }
}
