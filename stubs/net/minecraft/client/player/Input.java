// Stand-in for Minecraft 1.21.1 (net.minecraft.client.player.Input): the local player's movement input of
// this tick: which movement keys are held and the resulting forward and sideways impulse (-1..1).
package net.minecraft.client.player;

public class Input {
    public float leftImpulse;
    public float forwardImpulse;
    public boolean up;
    public boolean down;
    public boolean left;
    public boolean right;
    public boolean jumping;
    public boolean shiftKeyDown;

    /** Reads the input for this tick; the base input holds still. */
    public void tick(boolean slowDown, float slowDownFactor) {}

    @Override public String toString() {
        return "Input[forward " + forwardImpulse + ", left " + leftImpulse + (jumping ? ", jumping" : "") + (shiftKeyDown ? ", sneaking" : "") + "]";
    }
}
