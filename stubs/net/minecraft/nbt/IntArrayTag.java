// Stand-in for Minecraft 1.21.1 (net.minecraft.nbt.IntArrayTag): an NBT array of ints.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public final class IntArrayTag implements Tag {
    private int[] data;

    public IntArrayTag(int[] data) { this.data = data; }

    public int[] getAsArray() { return data; }
    @Override public byte getId() { return TAG_INT_ARRAY; }
    @Override public void write(DataOutput out) throws IOException {
        out.writeInt(data.length);
        for (int v : data) out.writeInt(v);
    }
    @Override public Tag copy() { return new IntArrayTag(data.clone()); }
    @Override public boolean equals(Object o) { return o instanceof IntArrayTag a && Arrays.equals(a.data, data); }
    @Override public int hashCode() { return Arrays.hashCode(data); }
    /**
     * Prints like [1, 2], unlike Minecraft, whose SNBT form of this tag is [I;1,2].
     */
    @Override public String toString() { return Arrays.toString(data); }
}
