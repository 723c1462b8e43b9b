// Stand-in for NeoForge FML (net.neoforged.fml.ModContainer): one loaded mod, its mod bus and its configs.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;

public class ModContainer {
    private final String modId;
    private final IEventBus eventBus;
    private final List<ModConfig> configs = new ArrayList<>();

    public ModContainer(String modId, IEventBus eventBus) {
        this.modId = modId;
        this.eventBus = eventBus;
    }

    public String getModId() { return modId; }
    public List<ModConfig> getConfigs() { return configs; }

    public void registerConfig(ModConfig.Type type, IConfigSpec spec, String fileName) {
        // Only records the config, while NeoForge also hands it to its config tracker to load.
        configs.add(new ModConfig(type, spec, this, fileName));
    }
}
