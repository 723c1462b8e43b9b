// Stand-in for Minecraft 1.21.1 (net.minecraft.nbt.DoubleTag): a double NBT value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class DoubleTag extends NumericTag {
    private final double data;

    private DoubleTag(double data) { this.data = data; }

    /**
     * Always a new tag here; Minecraft returns one shared instance for 0.
     */
    public static DoubleTag valueOf(double data) { return new DoubleTag(data); }

    @Override public byte getId() { return TAG_DOUBLE; }
    @Override public void write(DataOutput out) throws IOException { out.writeDouble(data); }
    @Override public Number getAsNumber() { return data; }
    @Override public String toString() { return data + "d"; }
}
