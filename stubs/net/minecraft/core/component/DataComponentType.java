// Stand-in for Minecraft 1.21.1 (net.minecraft.core.component.DataComponentType): a kind of value an item
// stack can carry, with the codec it is saved with (if persistent) and the stream codec it is synced with.
// Registered in BuiltInRegistries.DATA_COMPONENT_TYPE.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

public final class DataComponentType<T> {
    private final Codec<T> codec;
    private final StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;

    private DataComponentType(Codec<T> codec, StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
        this.codec = codec;
        this.streamCodec = streamCodec;
    }

    public static <T> Builder<T> builder() { return new Builder<>(); }

    /** Null for a component that is not sent to clients. */
    public StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec() { return streamCodec; }
    @Override public String toString() {
        ResourceLocation id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(this);
        return id == null ? "unregistered component" : id.toString();
    }

    public static class Builder<T> {
        private Codec<T> codec;
        private StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;

        public Builder<T> persistent(Codec<T> codec) { this.codec = codec; return this; }
        public Builder<T> networkSynchronized(StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) { this.streamCodec = streamCodec; return this; }
        /**
         * Leaves the stream codec null when networkSynchronized was not called; Minecraft's build
         * instead derives one from the persistent codec, and throws if neither codec was set.
         */
        public DataComponentType<T> build() { return new DataComponentType<>(codec, streamCodec); }
    }
}
