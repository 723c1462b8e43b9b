// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.crafting.RecipeManager): the server's recipes, read
// from data/<namespace>/recipe/*.json on the classpath (each by the codec of the serializer its "type" names)
// when the host reloads the data, and found for an input.
package net.minecraft.world.item.crafting;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.DataResult;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.Level;

public class RecipeManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(RecipeManager.class);
    private final Map<ResourceLocation, RecipeHolder<?>> byId = new LinkedHashMap<>();

    /** Replaces the recipes by those in the data; returns how many loaded (bad files are logged and skipped). */
    public int reload(ResourceManager resources) {
        byId.clear();
        String folder = "recipe";
        resources.listResources(folder, id -> id.getPath().endsWith(".json")).forEach((file, resource) -> {
            String path = file.getPath().substring(folder.length() + 1, file.getPath().length() - ".json".length());
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(file.getNamespace(), path);
            try (Reader reader = resource.openAsReader()) {
                DataResult<? extends Recipe<?>> recipe = read(JsonParser.parseReader(reader).getAsJsonObject());
                // A partial result is kept after its error is logged here, unlike Minecraft, whose
                // parse uses getOrThrow, so any error stops that recipe from loading.
                recipe.resultOrPartial(message -> LOGGER.error("Parsing error loading recipe {}: {}", id, message))
                        .ifPresent(r -> byId.put(id, new RecipeHolder<>(id, r)));
            } catch (IOException | RuntimeException e) {
                LOGGER.error("Parsing error loading recipe {}", id, e);
            }
        });
        return byId.size();
    }
    public int reload() { return reload(ResourceManager.classpath()); }

    private static DataResult<? extends Recipe<?>> read(JsonObject json) {
        if (!json.has("type")) return DataResult.error(() -> "No recipe type");
        ResourceLocation type = ResourceLocation.tryParse(json.get("type").getAsString());
        RecipeSerializer<?> serializer = type == null ? null : BuiltInRegistries.RECIPE_SERIALIZER.get(type);
        if (serializer == null) return DataResult.error(() -> "Unknown recipe serializer " + json.get("type"));
        return serializer.codec().read(json);
    }

    public Optional<RecipeHolder<?>> byKey(ResourceLocation id) { return Optional.ofNullable(byId.get(id)); }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> List<RecipeHolder<T>> getAllRecipesFor(RecipeType<T> type) {
        List<RecipeHolder<T>> found = new ArrayList<>();
        for (RecipeHolder<?> h : byId.values()) if (h.value().getType() == type) found.add((RecipeHolder<T>) h);
        return found;
    }
    /** The first recipe of the type that matches the input. */
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        for (RecipeHolder<T> h : getAllRecipesFor(type)) if (h.value().matches(input, level)) return Optional.of(h);
        return Optional.empty();
    }
}
