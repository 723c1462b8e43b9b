// Stand-in for Minecraft 1.21.1 (net.minecraft.client.particle.Particle): a client-only particle: a point
// with a speed, gravity and friction over the flat ground, a colour, an age and a lifetime.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Particle {
    protected final ClientLevel level;
    protected final RandomSource random = RandomSource.create();
    protected double xo, yo, zo;
    protected double x, y, z;
    protected double xd, yd, zd;
    protected int age;
    protected int lifetime;
    protected float gravity;
    protected float friction = 0.98F;
    protected boolean hasPhysics = true;
    protected boolean onGround;
    protected boolean speedUpWhenYMotionIsBlocked;
    protected boolean removed;
    protected float rCol = 1.0F, gCol = 1.0F, bCol = 1.0F;
    protected float alpha = 1.0F;
    protected float roll, oRoll;
    protected float bbWidth = 0.2F, bbHeight = 0.2F;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        setPos(x, y, z);
        this.xo = x;
        this.yo = y;
        this.zo = z;
        this.lifetime = 4 + random.nextInt(36);
    }

    protected Particle(ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        this(level, x, y, z);
        setParticleSpeed(xSpeed, ySpeed, zSpeed);
    }

    /** Multiplies the speed. */
    public Particle setPower(float multiplier) {
        xd *= multiplier;
        yd *= multiplier;
        zd *= multiplier;
        return this;
    }

    public void setParticleSpeed(double xd, double yd, double zd) {
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
    }

    /** Scales the particle (its collision box here; drawn size in textured particles). */
    public Particle scale(float factor) {
        setSize(0.2F * factor, 0.2F * factor);
        return this;
    }

    public void setColor(float red, float green, float blue) {
        this.rCol = red;
        this.gCol = green;
        this.bCol = blue;
    }

    protected void setAlpha(float alpha) { this.alpha = alpha; }

    public void setLifetime(int lifetime) { this.lifetime = lifetime; }

    public int getLifetime() { return lifetime; }

    /** One client tick: age, gravity, movement over the ground, friction; removed once its lifetime is up. */
    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        if (age++ >= lifetime) {
            remove();
            return;
        }
        yd -= 0.04 * gravity;
        move(xd, yd, zd);
        if (speedUpWhenYMotionIsBlocked && y == yo) {
            xd *= 1.1;
            zd *= 1.1;
        }
        xd *= friction;
        yd *= friction;
        zd *= friction;
        if (onGround) {
            xd *= 0.7;
            zd *= 0.7;
        }
    }

    public abstract void render(VertexConsumer buffer, Camera camera, float partialTick);

    public abstract ParticleRenderType getRenderType();

    /** Moves by the offset; with physics it stops on top of the ground. */
    public void move(double dx, double dy, double dz) {
        double wantedY = dy;
        if (hasPhysics && level != null && dy < 0.0) {
            double ground = level.groundHeight(x + dx, z + dz);
            if (y >= ground && y + dy < ground) dy = ground - y;
        }
        setPos(x + dx, y + dy, z + dz);
        onGround = hasPhysics && wantedY != dy && wantedY < 0.0;
        if (wantedY != dy) yd = 0.0;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3 getPos() { return new Vec3(x, y, z); }

    protected void setSize(float width, float height) {
        this.bbWidth = width;
        this.bbHeight = height;
    }

    public AABB getBoundingBox() {
        return new AABB(x - bbWidth / 2.0, y, z - bbWidth / 2.0, x + bbWidth / 2.0, y + bbHeight, z + bbWidth / 2.0);
    }

    /** Packed light (block light << 4 | sky light << 20): full sky light above the ground, none below; no
     *  block gives light in the host's world. */
    protected int getLightColor(float partialTick) {
        int sky = level != null && y >= level.groundHeight(x, z) ? 15 : 0;
        return sky << 20;
    }

    public void remove() { removed = true; }

    public boolean isAlive() { return !removed; }

    public int getAge() { return age; }

    @Override public String toString() {
        return getClass().getSimpleName() + String.format(", Pos (%f,%f,%f), RGBA (%.2f,%.2f,%.2f,%.2f), Age %d/%d",
                x, y, z, rCol, gCol, bCol, alpha, age, lifetime);
    }
}
