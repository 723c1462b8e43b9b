// Stand-in for Minecraft 1.21.1 (net.minecraft.network.FriendlyByteBuf): a growable byte buffer with
// Minecraft's wire forms (var-ints, UTF-8 strings with a length prefix, UUIDs, ids).
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public class FriendlyByteBuf {
    private byte[] data = new byte[64];
    private int writerIndex, readerIndex;

    public int readableBytes() { return writerIndex - readerIndex; }

    public FriendlyByteBuf writeByte(int b) {
        if (writerIndex == data.length) data = Arrays.copyOf(data, data.length * 2);
        data[writerIndex++] = (byte) b;
        return this;
    }
    public byte readByte() {
        if (readerIndex >= writerIndex) throw new IndexOutOfBoundsException("read past the end of the buffer");
        return data[readerIndex++];
    }
    public FriendlyByteBuf writeBoolean(boolean v) { return writeByte(v ? 1 : 0); }
    public boolean readBoolean() { return readByte() != 0; }
    public FriendlyByteBuf writeInt(int v) {
        for (int s = 24; s >= 0; s -= 8) writeByte(v >>> s);
        return this;
    }
    public int readInt() {
        int v = 0;
        for (int i = 0; i < 4; i++) v = (v << 8) | (readByte() & 0xFF);
        return v;
    }
    public FriendlyByteBuf writeLong(long v) { writeInt((int) (v >>> 32)); return writeInt((int) v); }
    public long readLong() { return ((long) readInt() << 32) | (readInt() & 0xFFFFFFFFL); }
    public FriendlyByteBuf writeFloat(float v) { return writeInt(Float.floatToIntBits(v)); }
    public float readFloat() { return Float.intBitsToFloat(readInt()); }
    public FriendlyByteBuf writeDouble(double v) { return writeLong(Double.doubleToLongBits(v)); }
    public double readDouble() { return Double.longBitsToDouble(readLong()); }
    public FriendlyByteBuf writeVarLong(long v) {
        while ((v & ~0x7FL) != 0) {
            writeByte((int) (v & 0x7F) | 0x80);
            v >>>= 7;
        }
        return writeByte((int) v);
    }
    public long readVarLong() {
        long v = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 70) throw new IllegalStateException("VarLong too big");
            byte b = readByte();
            v |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return v;
        }
    }
    public FriendlyByteBuf writeVarInt(int v) { return writeVarLong(v & 0xFFFFFFFFL); }
    /**
     * Accepts up to ten bytes and keeps the low 32 bits; Minecraft's var-int read throws past five
     * bytes.
     */
    public int readVarInt() { return (int) readVarLong(); }
    /**
     * No length limit here; Minecraft's writeUtf and readUtf reject strings longer than 32767
     * characters.
     */
    public FriendlyByteBuf writeUtf(String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        for (byte b : bytes) writeByte(b);
        return this;
    }
    public String readUtf() {
        int length = readVarInt();
        if (length < 0 || length > readableBytes()) throw new IllegalStateException("String length " + length + " past the buffer");
        String s = new String(data, readerIndex, length, StandardCharsets.UTF_8);
        readerIndex += length;
        return s;
    }
    public FriendlyByteBuf writeUUID(UUID id) { writeLong(id.getMostSignificantBits()); return writeLong(id.getLeastSignificantBits()); }
    public UUID readUUID() { return new UUID(readLong(), readLong()); }
    public FriendlyByteBuf writeResourceLocation(ResourceLocation id) { return writeUtf(id.toString()); }
    /** An NBT compound in its binary form (a lone 0 byte for null). */
    public FriendlyByteBuf writeNbt(net.minecraft.nbt.CompoundTag tag) {
        if (tag == null) return writeByte(0);
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try {
            // Writes the root with an empty name, as in files; Minecraft's network form leaves the
            // root name out, so the bytes differ.
            net.minecraft.nbt.NbtIo.write(tag, new java.io.DataOutputStream(bytes));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        for (byte b : bytes.toByteArray()) writeByte(b);
        return this;
    }
    public net.minecraft.nbt.CompoundTag readNbt() {
        if (readableBytes() > 0 && data[readerIndex] == 0) {
            readerIndex++;
            return null;
        }
        java.io.DataInput in = new java.io.DataInputStream(new java.io.InputStream() {
            @Override public int read() { return readableBytes() > 0 ? readByte() & 0xFF : -1; }
        });
        try {
            // No size quota here; Minecraft caps NBT read from the network at 2097152 bytes.
            return net.minecraft.nbt.NbtIo.read(in);
        } catch (java.io.IOException e) {
            throw new IllegalStateException("Bad NBT in the buffer", e);
        }
    }
    public ResourceLocation readResourceLocation() { return ResourceLocation.parse(readUtf()); }
}
