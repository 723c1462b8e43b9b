// Stand-in for Minecraft 1.21.1 (net.minecraft.network.syncher.EntityDataSerializers): the stock serializers.
package net.minecraft.network.syncher;


import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.world.item.ItemStack;

/**
 * Minecraft also registers each of these serializers under a numeric id that goes on the wire;
 * this stub registers none.
 */
public final class EntityDataSerializers {
    public static final EntityDataSerializer<Byte> BYTE = EntityDataSerializer.forValueType(ByteBufCodecs.BYTE);
    public static final EntityDataSerializer<Integer> INT = EntityDataSerializer.forValueType(ByteBufCodecs.VAR_INT);
    public static final EntityDataSerializer<Float> FLOAT = EntityDataSerializer.forValueType(ByteBufCodecs.FLOAT);
    public static final EntityDataSerializer<String> STRING = EntityDataSerializer.forValueType(ByteBufCodecs.STRING_UTF8);
    public static final EntityDataSerializer<Boolean> BOOLEAN = EntityDataSerializer.forValueType(ByteBufCodecs.BOOL);
    public static final EntityDataSerializer<CompoundTag> COMPOUND_TAG = new EntityDataSerializer<>() {
        public net.minecraft.network.codec.StreamCodec<? super net.minecraft.network.RegistryFriendlyByteBuf, CompoundTag> codec() { return ByteBufCodecs.COMPOUND_TAG; }
        public CompoundTag copy(CompoundTag value) { return value.copy(); }
    };
    public static final EntityDataSerializer<ItemStack> ITEM_STACK = new EntityDataSerializer<>() {
        public net.minecraft.network.codec.StreamCodec<? super net.minecraft.network.RegistryFriendlyByteBuf, ItemStack> codec() { return ItemStack.OPTIONAL_STREAM_CODEC; }
        public ItemStack copy(ItemStack value) { return value.copy(); }
    };

    private EntityDataSerializers() {}
}
