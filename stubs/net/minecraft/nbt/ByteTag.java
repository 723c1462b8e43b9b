// Stand-in for Minecraft 1.21.1 (net.minecraft.nbt.ByteTag): a byte NBT value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class ByteTag extends NumericTag {
    private final byte data;

    private ByteTag(byte data) { this.data = data; }

    /**
     * Always a new tag here; Minecraft returns cached instances for all 256 values.
     */
    public static ByteTag valueOf(byte data) { return new ByteTag(data); }

    @Override public byte getId() { return TAG_BYTE; }
    @Override public void write(DataOutput out) throws IOException { out.writeByte(data); }
    @Override public Number getAsNumber() { return data; }
    @Override public String toString() { return data + "b"; }
}
