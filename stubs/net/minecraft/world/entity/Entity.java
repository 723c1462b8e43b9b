// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.Entity): position, motion, box and ticking.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final Level level;
    private int id = NEXT_ID.getAndIncrement();
    protected UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot, xRot;
    private boolean onGround, removed, noGravity;
    protected final float width, height;
    public int tickCount;

    protected Entity(Level level, float width, float height) {
        this.level = level;
        this.width = width;
        this.height = height;
    }

    public Level level() { return level; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void setPos(Vec3 p) { setPos(p.x, p.y, p.z); }
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public void setDeltaMovement(double dx, double dy, double dz) { deltaMovement = new Vec3(dx, dy, dz); }
    public void push(double dx, double dy, double dz) { deltaMovement = deltaMovement.add(dx, dy, dz); }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }
    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    public float getBbWidth() { return width; }
    public float getBbHeight() { return height; }
    public float getEyeHeight() { return height * 0.85F; }
    public AABB getBoundingBox() { return new AABB(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2); }
    public Vec3 getEyePosition() { return new Vec3(x, y + getEyeHeight(), z); }
    public Vec3 getLookAngle() { return Vec3.directionFromRotation(xRot, yRot); }
    public double distanceToSqr(Entity other) { return position().distanceToSqr(other.position()); }
    public double distanceToSqr(Vec3 at) { return position().distanceToSqr(at); }
    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }
    public boolean isAlive() { return !removed; }
    public boolean isRemoved() { return removed; }
    public void discard() { removed = true; }
    public boolean isSpectator() { return false; }

    /** One game tick: move by the motion, fall under gravity, stop on the ground. */
    public void tick() {
        tickCount++;
        if (!noGravity) deltaMovement = deltaMovement.add(0, -0.08, 0);
        double ny = y + deltaMovement.y;
        double ground = level.groundHeight(x + deltaMovement.x, z + deltaMovement.z);
        onGround = ny <= ground;
        if (onGround) {
            ny = ground;
            deltaMovement = new Vec3(deltaMovement.x * 0.6, 0, deltaMovement.z * 0.6);
        } else {
            deltaMovement = new Vec3(deltaMovement.x * 0.91, deltaMovement.y * 0.98, deltaMovement.z * 0.91);
        }
        setPos(x + deltaMovement.x, ny, z + deltaMovement.z);
    }

    @Override public String toString() { return getClass().getSimpleName() + "#" + id + position(); }
}
