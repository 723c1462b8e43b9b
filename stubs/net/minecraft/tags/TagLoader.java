// Stand-in for Minecraft 1.21.1 (net.minecraft.tags.TagLoader): builds every registry's tags from the tag
// files data/<namespace>/tags/<registry>/<path>.json on the classpath (merged across copies unless one
// says "replace"), on top of the few vanilla tags the stand-in carries, and binds them to the registries.
// The host calls reloadAll() when the server starts (before TagsUpdatedEvent), as a data-pack reload does.
package net.minecraft.tags;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * A static class that loads the tags of every registry in one pass, unlike Minecraft's TagLoader,
 * a generic class with one instance per tag folder that the server's reload drives.
 */
public final class TagLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger(TagLoader.class);

    /** One entry of a tag file: an element id or (#) a tag id, and whether it must exist. */
    record Entry(ResourceLocation id, boolean tag, boolean required) {}

    private TagLoader() {}

    /** Loads and binds the tags of every registry (built-in and data-driven); returns how many tags each got. */
    public static Map<ResourceLocation, Integer> reloadAll() {
        return reloadAll(ResourceManager.classpath());
    }

    public static Map<ResourceLocation, Integer> reloadAll(ResourceManager resources) {
        Map<ResourceLocation, Integer> counts = new LinkedHashMap<>();
        List<Registry<?>> registries = new ArrayList<>();
        BuiltInRegistries.all().forEach(registries::add);
        RegistryAccess.server().dynamicRegistries().forEach(registries::add);
        for (Registry<?> registry : registries) counts.put(registry.key().location(), load(resources, registry));
        return counts;
    }

    private static <T> int load(ResourceManager resources, Registry<T> registry) {
        String registryName = registry.key().location().getPath();
        String folder = "tags/" + registryName;
        Map<ResourceLocation, List<Entry>> files = new LinkedHashMap<>();
        // Vanilla tags are seeded from code here, each entry required, whereas Minecraft reads
        // them from the vanilla data pack's tag files. A classpath file without replace then adds
        // to these lists.
        VanillaTags.entries(registryName).forEach((id, values) -> {
            List<Entry> entries = new ArrayList<>();
            for (String v : values) entries.add(parseEntry(v, true));
            files.put(id, entries);
        });
        resources.listResourceStacks(folder, id -> id.getPath().endsWith(".json")).forEach((file, stack) -> {
            String path = file.getPath().substring(folder.length() + 1, file.getPath().length() - ".json".length());
            ResourceLocation tagId = ResourceLocation.fromNamespaceAndPath(file.getNamespace(), path);
            for (Resource resource : stack) {
                try (Reader reader = resource.openAsReader()) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    List<Entry> entries = json.has("replace") && json.get("replace").getAsBoolean()
                            ? new ArrayList<>() : files.getOrDefault(tagId, new ArrayList<>());
                    for (JsonElement value : json.getAsJsonArray("values")) {
                        if (value.isJsonObject()) {
                            JsonObject o = value.getAsJsonObject();
                            entries.add(parseEntry(o.get("id").getAsString(), !o.has("required") || o.get("required").getAsBoolean()));
                        } else {
                            entries.add(parseEntry(value.getAsString(), true));
                        }
                    }
                    files.put(tagId, entries);
                } catch (IOException | RuntimeException e) {
                    LOGGER.error("Couldn't read tag {} from {}", tagId, resource.sourcePackId(), e);
                }
            }
        });
        Map<ResourceLocation, List<T>> bound = new LinkedHashMap<>();
        for (ResourceLocation tagId : files.keySet()) {
            Set<T> values = new LinkedHashSet<>();
            List<String> missing = new ArrayList<>();
            resolve(registry, files, tagId, values, missing, new HashSet<>());
            if (!missing.isEmpty()) {
                LOGGER.error("Couldn't load tag {} of {}: missing references {}", tagId, registry.key().location(), missing);
                continue;
            }
            bound.put(tagId, new ArrayList<>(values));
        }
        registry.bindTags(bound);
        return bound.size();
    }

    private static Entry parseEntry(String text, boolean required) {
        boolean tag = text.startsWith("#");
        return new Entry(ResourceLocation.parse(tag ? text.substring(1) : text), tag, required);
    }

    private static <T> void resolve(Registry<T> registry, Map<ResourceLocation, List<Entry>> files, ResourceLocation tagId,
                                    Set<T> into, List<String> missing, Set<ResourceLocation> visiting) {
        if (!visiting.add(tagId)) {
            missing.add("#" + tagId + " (cycle)");
            return;
        }
        for (Entry e : files.get(tagId)) {
            if (e.tag()) {
                if (files.containsKey(e.id())) resolve(registry, files, e.id(), into, missing, visiting);
                else if (e.required()) missing.add("#" + e.id());
            } else {
                T value = registry.get(e.id());
                if (value != null) into.add(value);
                else if (e.required()) missing.add(e.id().toString());
            }
        }
        visiting.remove(tagId);
    }
}
