// Stand-in for NeoForge FML (net.neoforged.fml.ModList): the mods loaded in the host. Only the mods the
// host constructed are loaded, and those a test adds (until it removes them); every other mod is absent.
package net.neoforged.fml;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    private ModList() {}

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return mods.containsKey(modId); }
    /**
     * Not in NeoForge, whose mod list offers no way to add or remove mods.
     */
    public void add(ModContainer container) { mods.put(container.getModId(), container); }
    public void remove(String modId) { mods.remove(modId); }
    public java.util.Collection<ModContainer> containers() { return mods.values(); }
}
