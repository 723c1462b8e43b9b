// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.player.Abilities): what a player's game mode
// allows.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean invulnerable;
    public boolean flying;
    public boolean mayfly;
    public boolean instabuild;
    public boolean mayBuild = true;
    private float flyingSpeed = 0.05F;
    private float walkingSpeed = 0.1F;

    public float getFlyingSpeed() { return flyingSpeed; }
    public void setFlyingSpeed(float speed) { flyingSpeed = speed; }
    public float getWalkingSpeed() { return walkingSpeed; }
    public void setWalkingSpeed(float speed) { walkingSpeed = speed; }
}
