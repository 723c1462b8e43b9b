// Stand-in for Minecraft 1.21.1 (net.minecraft.nbt.FloatTag): a float NBT value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class FloatTag extends NumericTag {
    private final float data;

    private FloatTag(float data) { this.data = data; }

    /**
     * Always a new tag here; Minecraft returns one shared instance for 0.
     */
    public static FloatTag valueOf(float data) { return new FloatTag(data); }

    @Override public byte getId() { return TAG_FLOAT; }
    @Override public void write(DataOutput out) throws IOException { out.writeFloat(data); }
    @Override public Number getAsNumber() { return data; }
    @Override public String toString() { return data + "f"; }
}
