// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.ItemStack): an item with a count and data
// components (the item's defaults, changed per stack), its tags, and its stream codecs.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    /** Item id, count and the stack's synced components (a count of 0 is the empty stack). */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of(ItemStack::write, ItemStack::read);
    /** Like OPTIONAL_STREAM_CODEC, for stacks that must not be empty. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = StreamCodec.of((buf, stack) -> {
        if (stack.isEmpty()) throw new IllegalArgumentException("Empty ItemStack not allowed");
        write(buf, stack);
    }, buf -> {
        ItemStack stack = read(buf);
        if (stack.isEmpty()) throw new IllegalArgumentException("Empty ItemStack not allowed");
        return stack;
    });

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components;

    public ItemStack(Item item) { this(item, 1); }
    public ItemStack(Item item, int count) {
        // A null item becomes air, and so an empty stack, here, unlike Minecraft, where a null
        // item throws.
        this.item = item == null ? Items.AIR : item;
        this.count = count;
        this.components = new LinkedHashMap<>(this.item.components());
    }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public boolean is(Item other) { return getItem() == other; }
    /** Whether the item is in the item tag (as bound at the last tag reload). */
    public boolean is(TagKey<Item> tag) { return BuiltInRegistries.ITEM.isInTag(tag, getItem()); }
    public boolean isEmpty() { return this == EMPTY || item == Items.AIR || count <= 0; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int count) { this.count = count; }
    public void grow(int n) { setCount(count + n); }
    public void shrink(int n) { grow(-n); }

    // Data components.
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }
    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }
    /** Sets the value (null removes it); returns the previous one. */
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        if (this == EMPTY) throw new UnsupportedOperationException("The empty stack cannot carry components");
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }
    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) { return (T) components.remove(type); }

    public ItemStack copy() { return isEmpty() ? EMPTY : copyWithCount(count); }
    public ItemStack copyWithCount(int n) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, n);
        copy.components.clear();
        copy.components.putAll(components);
        return copy;
    }

    public Component getHoverName() { return getItem().getName(this); }

    private static void write(RegistryFriendlyByteBuf buf, ItemStack stack) {
        if (stack.isEmpty()) {
            buf.writeVarInt(0);
            return;
        }
        // Here the item goes by its resource location and every component that has a stream codec
        // is sent whole, defaults included, unlike Minecraft, which sends the item's numeric
        // registry id and only the stack's patch of added values and removed types against the
        // item's defaults.
        buf.writeVarInt(stack.getCount());
        buf.writeResourceLocation(BuiltInRegistries.ITEM.getKey(stack.getItem()));
        Map<DataComponentType<?>, Object> synced = new LinkedHashMap<>();
        stack.components.forEach((type, value) -> { if (type.streamCodec() != null) synced.put(type, value); });
        buf.writeVarInt(synced.size());
        synced.forEach((type, value) -> writeComponent(buf, type, value));
    }
    @SuppressWarnings("unchecked")
    private static <T> void writeComponent(RegistryFriendlyByteBuf buf, DataComponentType<T> type, Object value) {
        buf.writeResourceLocation(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type));
        type.streamCodec().encode(buf, (T) value);
    }
    private static ItemStack read(RegistryFriendlyByteBuf buf) {
        int count = buf.readVarInt();
        if (count <= 0) return EMPTY;
        ResourceLocation id = buf.readResourceLocation();
        Item item = BuiltInRegistries.ITEM.get(id);
        if (item == null) throw new IllegalStateException("Unknown item " + id);
        ItemStack stack = new ItemStack(item, count);
        for (int n = buf.readVarInt(); n > 0; n--) {
            ResourceLocation typeId = buf.readResourceLocation();
            DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(typeId);
            if (type == null || type.streamCodec() == null) throw new IllegalStateException("Unknown synced component " + typeId);
            stack.components.put(type, type.streamCodec().decode(buf));
        }
        return stack;
    }

    @Override public String toString() { return getCount() + " " + getItem(); }
}
