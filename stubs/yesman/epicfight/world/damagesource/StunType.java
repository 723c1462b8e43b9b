// Stand-in for Epic Fight (yesman.epicfight.world.damagesource.StunType): how an Epic Fight hit staggers
// its target; each has the hurt level it gives.
package yesman.epicfight.world.damagesource;

public enum StunType {
    NONE(0), SHORT(1), LONG(2), HOLD(2), KNOCKDOWN(3), NEUTRALIZE(3), FALL(3);

    private final int hurtLevel;

    StunType(int hurtLevel) { this.hurtLevel = hurtLevel; }
}
