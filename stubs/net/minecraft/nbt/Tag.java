// Stand-in for Minecraft 1.21.1 (net.minecraft.nbt.Tag): one NBT value, with its type id and binary form.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    byte TAG_END = 0, TAG_BYTE = 1, TAG_SHORT = 2, TAG_INT = 3, TAG_LONG = 4, TAG_FLOAT = 5, TAG_DOUBLE = 6,
            TAG_BYTE_ARRAY = 7, TAG_STRING = 8, TAG_LIST = 9, TAG_COMPOUND = 10, TAG_INT_ARRAY = 11, TAG_LONG_ARRAY = 12;

    byte getId();
    void write(DataOutput out) throws IOException;
    Tag copy();
    default String getAsString() { return toString(); }

    /** Reads the payload of a tag of the given type id. */
    static Tag read(byte id, DataInput in, int depth) throws IOException {
        if (depth > 512) throw new IOException("Tried to read NBT tag with too high complexity, depth > 512");
        return switch (id) {
            case TAG_BYTE -> ByteTag.valueOf(in.readByte());
            case TAG_SHORT -> ShortTag.valueOf(in.readShort());
            case TAG_INT -> IntTag.valueOf(in.readInt());
            case TAG_LONG -> LongTag.valueOf(in.readLong());
            case TAG_FLOAT -> FloatTag.valueOf(in.readFloat());
            case TAG_DOUBLE -> DoubleTag.valueOf(in.readDouble());
            case TAG_BYTE_ARRAY -> { byte[] b = new byte[in.readInt()]; in.readFully(b); yield new ByteArrayTag(b); }
            case TAG_STRING -> StringTag.valueOf(in.readUTF());
            case TAG_LIST -> ListTag.readPayload(in, depth);
            case TAG_COMPOUND -> CompoundTag.readPayload(in, depth);
            case TAG_INT_ARRAY -> { int[] a = new int[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = in.readInt(); yield new IntArrayTag(a); }
            case TAG_LONG_ARRAY -> { long[] a = new long[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = in.readLong(); yield new LongArrayTag(a); }
            // Id 0 (end) also lands here and throws; Minecraft reads it as the end tag.
            default -> throw new IOException("Invalid tag id: " + id);
        };
    }
}
