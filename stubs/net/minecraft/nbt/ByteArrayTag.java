// Stand-in for Minecraft 1.21.1 (net.minecraft.nbt.ByteArrayTag): an NBT array of bytes.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public final class ByteArrayTag implements Tag {
    private byte[] data;

    public ByteArrayTag(byte[] data) { this.data = data; }

    @Override public byte getId() { return TAG_BYTE_ARRAY; }
    @Override public void write(DataOutput out) throws IOException {
        out.writeInt(data.length);
        for (byte v : data) out.writeByte(v);
    }
    @Override public Tag copy() { return new ByteArrayTag(data.clone()); }
    @Override public boolean equals(Object o) { return o instanceof ByteArrayTag a && Arrays.equals(a.data, data); }
    @Override public int hashCode() { return Arrays.hashCode(data); }
    /**
     * Prints like [1, 2], unlike Minecraft, whose SNBT form of this tag is [B;1B,2B].
     */
    @Override public String toString() { return Arrays.toString(data); }
}
