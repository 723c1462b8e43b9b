// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.ai.attributes.Attribute): a kind of entity
// attribute with its default base value.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final String descriptionId;
    private final double defaultValue;
    private boolean syncable;

    protected Attribute(String descriptionId, double defaultValue) {
        this.descriptionId = descriptionId;
        this.defaultValue = defaultValue;
    }

    public double getDefaultValue() { return defaultValue; }
    public Attribute setSyncable(boolean syncable) { this.syncable = syncable; return this; }
    /** Brings a computed value into the attribute's allowed range. */
    public double sanitizeValue(double value) { return value; }
    @Override public String toString() { return descriptionId; }
}
