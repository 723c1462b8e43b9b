// Stand-in for Epic Fight (yesman.epicfight.api.utils.math.ValueModifier): a damage multiplier, plain data.
package yesman.epicfight.api.utils.math;

public final class ValueModifier {
    public final float multiplier;

    private ValueModifier(float multiplier) { this.multiplier = multiplier; }

    public static ValueModifier multiplier(float multiplier) { return new ValueModifier(multiplier); }

    @Override public String toString() { return "x" + multiplier; }
}
