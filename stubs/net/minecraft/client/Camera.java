// Stand-in for Minecraft 1.21.1 (net.minecraft.client.Camera): the view point of a frame: at the eyes of
// the entity it follows, turned the way that entity looks.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
    private static final float DEG = (float) (Math.PI / 180.0);

    private Vec3 position = Vec3.ZERO;
    private float xRot, yRot;
    private final Quaternionf rotation = new Quaternionf();
    private Entity entity;
    private boolean initialized;

    /** Follows the entity: its eye position and its facing, between its last two ticks. */
    public void setup(Entity entity, float partialTick) {
        // The camera is always first person at the eyes, where the game's setup also takes the
        // level and third-person flags and moves the camera back in third person.
        this.entity = entity;
        this.initialized = true;
        setRotation(entity.getViewYRot(partialTick), entity.getViewXRot(partialTick));
        setPosition(entity.getEyePosition(partialTick));
    }

    public void setPosition(Vec3 position) { this.position = position; }

    /** Yaw and pitch in degrees, Minecraft's way: yaw 0 looks to +z, pitch 90 looks down. */
    public void setRotation(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
        rotation.rotationYXZ((float) Math.PI - yRot * DEG, -xRot * DEG, 0.0F);
    }

    public Vec3 getPosition() { return position; }
    /** The rotation that turns a camera-space quad (facing -z) toward the viewer. */
    public Quaternionf rotation() { return rotation; }
    public Vector3f getLeftVector() { return rotation.transform(new Vector3f(-1.0F, 0.0F, 0.0F)); }
    public Entity getEntity() { return entity; }
}
