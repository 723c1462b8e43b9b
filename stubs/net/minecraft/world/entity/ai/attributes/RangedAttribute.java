// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.ai.attributes.RangedAttribute): an attribute
// whose value is clamped to [min, max].
package net.minecraft.world.entity.ai.attributes;

public class RangedAttribute extends Attribute {
    private final double minValue, maxValue;

    public RangedAttribute(String descriptionId, double defaultValue, double min, double max) {
        super(descriptionId, defaultValue);
        if (min > max) throw new IllegalArgumentException("Minimum value cannot be bigger than maximum value!");
        if (defaultValue < min || defaultValue > max) throw new IllegalArgumentException("Default value cannot be outside the range");
        this.minValue = min;
        this.maxValue = max;
    }

    @Override public double sanitizeValue(double value) { return Double.isNaN(value) ? minValue : Math.max(minValue, Math.min(maxValue, value)); }
    @Override public RangedAttribute setSyncable(boolean syncable) { super.setSyncable(syncable); return this; }
}
