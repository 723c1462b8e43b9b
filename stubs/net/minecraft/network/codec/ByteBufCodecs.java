// Stand-in for Minecraft 1.21.1 (net.minecraft.network.codec.ByteBufCodecs): the stock stream codecs.
package net.minecraft.network.codec;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.FriendlyByteBuf;

public interface ByteBufCodecs {
    /**
     * No length cap; Minecraft's STRING_UTF8 rejects strings over 32767 characters.
     */
    StreamCodec<FriendlyByteBuf, String> STRING_UTF8 = StreamCodec.of(FriendlyByteBuf::writeUtf, FriendlyByteBuf::readUtf);
    StreamCodec<FriendlyByteBuf, Boolean> BOOL = StreamCodec.of(FriendlyByteBuf::writeBoolean, FriendlyByteBuf::readBoolean);
    StreamCodec<FriendlyByteBuf, Byte> BYTE = StreamCodec.of((buf, v) -> buf.writeByte(v), FriendlyByteBuf::readByte);
    StreamCodec<FriendlyByteBuf, Integer> VAR_INT = StreamCodec.of(FriendlyByteBuf::writeVarInt, FriendlyByteBuf::readVarInt);
    StreamCodec<FriendlyByteBuf, Float> FLOAT = StreamCodec.of(FriendlyByteBuf::writeFloat, FriendlyByteBuf::readFloat);
    /**
     * Decodes a lone 0 byte as null; Minecraft's COMPOUND_TAG throws when it decodes a null tag.
     */
    StreamCodec<FriendlyByteBuf, net.minecraft.nbt.CompoundTag> COMPOUND_TAG = StreamCodec.of(FriendlyByteBuf::writeNbt, FriendlyByteBuf::readNbt);

    static <B extends FriendlyByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return element -> StreamCodec.of((buf, values) -> {
            buf.writeVarInt(values.size());
            for (V v : values) element.encode(buf, v);
        }, buf -> {
            int n = buf.readVarInt();
            List<V> values = new ArrayList<>(n);
            for (int i = 0; i < n; i++) values.add(element.decode(buf));
            return values;
        });
    }

    static <B extends FriendlyByteBuf, V> StreamCodec<B, Optional<V>> optional(StreamCodec<B, V> element) {
        return StreamCodec.of((buf, value) -> {
            buf.writeBoolean(value.isPresent());
            value.ifPresent(v -> element.encode(buf, v));
        }, buf -> buf.readBoolean() ? Optional.of(element.decode(buf)) : Optional.empty());
    }
}
