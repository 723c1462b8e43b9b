// Stand-in for Minecraft 1.21.1 (net.minecraft.client.particle.Particle): a client-only particle: a point
// with a speed, gravity and friction over the flat ground, a colour, an age and a lifetime.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;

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

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        setPos(x, y, z);
        this.xo = x;
        this.yo = y;
        this.zo = z;
        // Lifetime is 4 to 39 ticks, evenly spread; Minecraft computes it as 4 divided by a random
        // factor between 0.1 and 1.
        this.lifetime = 4 + random.nextInt(36);
    }

    public void setParticleSpeed(double xd, double yd, double zd) {
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
    }

    public void setColor(float red, float green, float blue) {
        this.rCol = red;
        this.gCol = green;
        this.bCol = blue;
    }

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

    /** Packed light (block light << 4 | sky light << 20): full sky light above the ground, none below; no
     *  block gives light in the host's world. */
    protected int getLightColor(float partialTick) {
        int sky = level != null && y >= level.groundHeight(x, z) ? 15 : 0;
        return sky << 20;
    }

    public void remove() { removed = true; }

    public boolean isAlive() { return !removed; }

    @Override public String toString() {
        return getClass().getSimpleName() + String.format(", Pos (%f,%f,%f), RGBA (%.2f,%.2f,%.2f,%.2f), Age %d/%d",
                x, y, z, rCol, gCol, bCol, alpha, age, lifetime);
    }
}
