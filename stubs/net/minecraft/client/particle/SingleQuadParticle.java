// Stand-in for Minecraft 1.21.1 (net.minecraft.client.particle.SingleQuadParticle): a particle drawn as one
// square facing the camera.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public abstract class SingleQuadParticle extends Particle {
    protected float quadSize = 0.1F * (random.nextFloat() * 0.5F + 0.5F) * 2.0F;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z) { super(level, x, y, z); }

    @Override public void render(VertexConsumer buffer, Camera camera, float partialTick) {
        Quaternionf rotation = new Quaternionf(camera.rotation());
        // This also turns when only oRoll is non-zero; Minecraft turns the quad only while roll is
        // non-zero.
        if (roll != 0.0F || oRoll != 0.0F) rotation.rotateZ(oRoll + (roll - oRoll) * partialTick);
        renderRotatedQuad(buffer, camera, rotation, partialTick);
    }

    /** Four corners of the square, turned by the rotation, around the particle's place between ticks. */
    protected void renderRotatedQuad(VertexConsumer buffer, Camera camera, Quaternionf rotation, float partialTick) {
        Vec3 cam = camera.getPosition();
        float px = (float) (xo + (x - xo) * partialTick - cam.x);
        float py = (float) (yo + (y - yo) * partialTick - cam.y);
        float pz = (float) (zo + (z - zo) * partialTick - cam.z);
        float size = getQuadSize(partialTick);
        int light = getLightColor(partialTick);
        corner(buffer, rotation, px, py, pz, 1.0F, -1.0F, size, getU1(), getV1(), light);
        corner(buffer, rotation, px, py, pz, 1.0F, 1.0F, size, getU1(), getV0(), light);
        corner(buffer, rotation, px, py, pz, -1.0F, 1.0F, size, getU0(), getV0(), light);
        corner(buffer, rotation, px, py, pz, -1.0F, -1.0F, size, getU0(), getV1(), light);
    }

    private void corner(VertexConsumer buffer, Quaternionf rotation, float px, float py, float pz, float cx, float cy,
                        float size, float u, float v, int light) {
        Vector3f at = new Vector3f(cx, cy, 0.0F).rotate(rotation).mul(size).add(px, py, pz);
        buffer.addVertex(at.x, at.y, at.z).setUv(u, v).setColor(rCol, gCol, bCol, alpha).setLight(light);
    }

    public float getQuadSize(float partialTick) { return quadSize; }

    protected abstract float getU0();

    protected abstract float getU1();

    protected abstract float getV0();

    protected abstract float getV1();
}
