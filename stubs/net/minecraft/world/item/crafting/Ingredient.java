// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.crafting.Ingredient): which items a recipe slot
// accepts: listed items and items of tags ({"item": id} / {"tag": id} or a list of those in JSON). Tag
// entries are resolved when tested, so they follow tag reloads.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(List.of());

    /** One accepted entry: an item or a tag. */
    private record Value(Item item, TagKey<Item> tag) {
        List<Item> items() { return item != null ? List.of(item) : BuiltInRegistries.ITEM.getTagOrEmpty(tag); }
        JsonObject toJson() {
            JsonObject o = new JsonObject();
            if (item != null) o.addProperty("item", BuiltInRegistries.ITEM.getKey(item).toString());
            else o.addProperty("tag", tag.location().toString());
            return o;
        }
    }

    private final List<Value> values;

    private Ingredient(List<Value> values) { this.values = List.copyOf(values); }

    public static Ingredient of(ItemStack... stacks) {
        List<Value> values = new ArrayList<>();
        for (ItemStack s : stacks) if (!s.isEmpty()) values.add(new Value(s.getItem(), null));
        return values.isEmpty() ? EMPTY : new Ingredient(values);
    }

    /** Every item the ingredient accepts now (tags as bound at the last reload), as single stacks. */
    public ItemStack[] getItems() {
        Set<Item> items = new LinkedHashSet<>();
        for (Value v : values) items.addAll(v.items());
        return items.stream().map(ItemStack::new).toArray(ItemStack[]::new);
    }
    public boolean isEmpty() { return values.isEmpty(); }
    @Override public boolean test(ItemStack stack) {
        // A null stack counts as empty here and so matches the empty ingredient, unlike Minecraft,
        // which returns false for a null stack.
        if (stack == null || stack.isEmpty()) return isEmpty();
        for (Value v : values) {
            // Tags are looked up on every test here, unlike Minecraft, which resolves its entries
            // once into a cached stack array and tests against that.
            if (v.item != null ? stack.is(v.item) : stack.is(v.tag)) return true;
        }
        return false;
    }

    private static DataResult<Value> readValue(JsonElement json) {
        if (json == null || !json.isJsonObject()) return DataResult.error(() -> "Ingredient entry is not an object: " + json);
        JsonObject o = json.getAsJsonObject();
        if (o.has("item") == o.has("tag")) return DataResult.error(() -> "Ingredient entry needs exactly one of 'item' and 'tag': " + o);
        ResourceLocation id = ResourceLocation.tryParse(o.get(o.has("item") ? "item" : "tag").getAsString());
        if (id == null) return DataResult.error(() -> "Bad id in ingredient entry: " + o);
        if (o.has("tag")) return DataResult.success(new Value(null, TagKey.create(Registries.ITEM, id)));
        Item item = BuiltInRegistries.ITEM.get(id);
        if (item == null || item == net.minecraft.world.item.Items.AIR) return DataResult.error(() -> "Unknown item '" + id + "'");
        return DataResult.success(new Value(item, null));
    }
    private static DataResult<Ingredient> read(JsonElement json, boolean allowEmpty) {
        List<Value> values = new ArrayList<>();
        if (json != null && json.isJsonArray()) {
            for (JsonElement e : json.getAsJsonArray()) {
                DataResult<Value> v = readValue(e);
                if (v.isError()) return DataResult.error(() -> v.error().get().message());
                values.add(v.getOrThrow());
            }
        } else {
            DataResult<Value> v = readValue(json);
            if (v.isError()) return DataResult.error(() -> v.error().get().message());
            values.add(v.getOrThrow());
        }
        if (values.isEmpty() && !allowEmpty) return DataResult.error(() -> "Item array cannot be empty, at least one item must be defined");
        return DataResult.success(new Ingredient(values));
    }
    private static DataResult<JsonElement> write(Ingredient ingredient) {
        if (ingredient.values.size() == 1) return DataResult.success(ingredient.values.get(0).toJson());
        JsonArray array = new JsonArray();
        for (Value v : ingredient.values) array.add(v.toJson());
        return DataResult.success(array);
    }

    public static final Codec<Ingredient> CODEC_NONEMPTY = Codec.of(json -> read(json, false), Ingredient::write);
    /** The accepted items as a list of stacks (tags resolved now, as the server sends them). */
    public static final StreamCodec<RegistryFriendlyByteBuf, Ingredient> CONTENTS_STREAM_CODEC = ItemStack.STREAM_CODEC
            .apply(ByteBufCodecs.<RegistryFriendlyByteBuf, ItemStack>list())
            .map(stacks -> Ingredient.of(stacks.toArray(ItemStack[]::new)), ingredient -> List.of(ingredient.getItems()));

    @Override public String toString() { return "Ingredient" + values.stream().map(Value::toJson).toList(); }
}
