// Stand-in for Minecraft 1.21.1 (net.minecraft.server.packs.resources.ResourceManager): the server's data
// packs. Here there is one pack: every data/<namespace>/... file on the classpath (folders and jars).
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

/**
 * A class here; Minecraft's ResourceManager is an interface with several implementations.
 */
public class ResourceManager {
    private static final ResourceManager CLASSPATH = new ResourceManager(ResourceManager.class.getClassLoader());
    private final ClassLoader loader;

    public ResourceManager(ClassLoader loader) { this.loader = loader; }

    /** The data on the host's classpath. */
    public static ResourceManager classpath() { return CLASSPATH; }

    /**
     * Every file under data/<namespace>/<folder>/ (any depth) whose id passes the filter; the id is
     * <namespace>:<folder>/<rest of the path>, as in Minecraft.
     */
    public Map<ResourceLocation, Resource> listResources(String folder, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> first = new TreeMap<>();
        // Keeps the first copy in classpath order; Minecraft keeps the copy from the
        // highest-priority pack.
        listResourceStacks(folder, filter).forEach((id, stack) -> first.put(id, stack.get(0)));
        return first;
    }

    /** Like listResources, with every copy of each file, in classpath order (tags merge them). */
    public Map<ResourceLocation, List<Resource>> listResourceStacks(String folder, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, List<Resource>> found = new TreeMap<>();
        try {
            Enumeration<URL> roots = loader.getResources("data");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if ("file".equals(root.getProtocol())) scanFolder(Path.of(root.toURI()), folder, filter, found);
                else if ("jar".equals(root.getProtocol())) scanJar(root, folder, filter, found);
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot list data/*/" + folder + " on the classpath", e);
        }
        return found;
    }

    private static void scanFolder(Path data, String folder, Predicate<ResourceLocation> filter, Map<ResourceLocation, List<Resource>> found) throws IOException {
        try (Stream<Path> namespaces = Files.list(data)) {
            for (Path ns : (Iterable<Path>) namespaces::iterator) {
                Path base = ns.resolve(folder);
                if (!Files.isDirectory(base)) continue;
                try (Stream<Path> files = Files.walk(base)) {
                    for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                        String rel = ns.relativize(file).toString().replace(file.getFileSystem().getSeparator(), "/");
                        add(ns.getFileName().toString(), rel, file.toUri().toURL(), filter, found);
                    }
                }
            }
        }
    }

    private static void scanJar(URL root, String folder, Predicate<ResourceLocation> filter, Map<ResourceLocation, List<Resource>> found) throws IOException {
        JarURLConnection connection = (JarURLConnection) root.openConnection();
        try (JarFile jar = new JarFile(connection.getJarFileURL().getFile())) {
            for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                JarEntry entry = entries.nextElement();
                String[] parts = entry.getName().split("/", 3);
                if (entry.isDirectory() || parts.length < 3 || !parts[0].equals("data") || !parts[2].startsWith(folder + "/")) continue;
                add(parts[1], parts[2], new URL("jar:" + connection.getJarFileURL() + "!/" + entry.getName()), filter, found);
            }
        }
    }

    private static void add(String namespace, String path, URL url, Predicate<ResourceLocation> filter, Map<ResourceLocation, List<Resource>> found) {
        ResourceLocation id = ResourceLocation.tryParse(namespace + ":" + path);
        if (id != null && filter.test(id)) found.computeIfAbsent(id, k -> new ArrayList<>()).add(new Resource(url));
    }
}
