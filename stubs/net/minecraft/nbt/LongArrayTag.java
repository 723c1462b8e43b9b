// Stand-in for Minecraft 1.21.1 (net.minecraft.nbt.LongArrayTag): an NBT array of longs.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public final class LongArrayTag implements Tag {
    private long[] data;

    public LongArrayTag(long[] data) { this.data = data; }

    @Override public byte getId() { return TAG_LONG_ARRAY; }
    @Override public void write(DataOutput out) throws IOException {
        out.writeInt(data.length);
        for (long v : data) out.writeLong(v);
    }
    @Override public Tag copy() { return new LongArrayTag(data.clone()); }
    @Override public boolean equals(Object o) { return o instanceof LongArrayTag a && Arrays.equals(a.data, data); }
    @Override public int hashCode() { return Arrays.hashCode(data); }
    /**
     * Prints a plain array such as [1, 2]; Minecraft prints SNBT such as [L;1L,2L].
     */
    @Override public String toString() { return Arrays.toString(data); }
}
