// Stand-in for Epic Fight (yesman.epicfight.api.utils.math.ValueModifier): a change of a value (damage):
// an amount added, then a multiplier.
package yesman.epicfight.api.utils.math;

public final class ValueModifier {
    public final float adder;
    public final float multiplier;

    private ValueModifier(float adder, float multiplier) {
        this.adder = adder;
        this.multiplier = multiplier;
    }

    public static ValueModifier multiplier(float multiplier) { return new ValueModifier(0.0F, multiplier); }
    public static ValueModifier adder(float adder) { return new ValueModifier(adder, 1.0F); }

    /** (value + adder) * multiplier. */
    public float getTotalValue(float value) { return (value + adder) * multiplier; }

    @Override public String toString() { return adder == 0.0F ? "x" + multiplier : "(+" + adder + ")x" + multiplier; }
}
