// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.WalkAnimationState): limb swing speed and position.
package net.minecraft.world.entity;

public class WalkAnimationState {
    private float speedOld, speed, position;

    /** Eases the speed toward the distance moved this tick and advances the position. */
    public void update(float movedDistance, float ease) {
        speedOld = speed;
        speed += (Math.min(movedDistance * 4.0F, 1.0F) - speed) * ease;
        position += speed;
    }
    public float speed(float partialTick) { return speedOld + (speed - speedOld) * partialTick; }
    public float position(float partialTick) { return position - speed * (1.0F - partialTick); }
}
