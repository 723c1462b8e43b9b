// Stand-in for Minecraft 1.21.1 (net.minecraft.nbt.ListTag): an NBT list of tags of one type.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type = TAG_END;

    static ListTag readPayload(DataInput in, int depth) throws IOException {
        byte type = in.readByte();
        int n = in.readInt();
        ListTag list = new ListTag();
        // A list with entries but no element type fails here with "Invalid tag id: 0"; Minecraft
        // reports a missing list type instead.
        for (int i = 0; i < n; i++) list.add(Tag.read(type, in, depth + 1));
        return list;
    }

    @Override public byte getId() { return TAG_LIST; }
    @Override public void write(DataOutput out) throws IOException {
        out.writeByte(list.isEmpty() ? TAG_END : type);
        out.writeInt(list.size());
        for (Tag t : list) t.write(out);
    }
    @Override public Tag get(int i) { return list.get(i); }
    @Override public int size() { return list.size(); }
    @Override public Tag set(int i, Tag tag) { check(tag); return list.set(i, tag); }
    @Override public void add(int i, Tag tag) { check(tag); list.add(i, tag); }
    @Override public Tag remove(int i) { return list.remove(i); }
    private void check(Tag tag) {
        if (tag.getId() == TAG_END) throw new UnsupportedOperationException("Can't add end tag to list");
        if (type != TAG_END && !list.isEmpty() && tag.getId() != type) throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + type);
        type = tag.getId();
    }
    @Override public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag t : list) copy.add(t.copy());
        return copy;
    }
    /**
     * Joins entries with a comma and a space; Minecraft's SNBT form joins them with bare commas.
     */
    @Override public String toString() { return list.toString(); }
}
