// Stand-in for Minecraft 1.21.1 (net.minecraft.client.resources.model.ModelManager): the baked models by id.
// Loading posts NeoForge's model events on the mod bus: ModelEvent.RegisterAdditional (extra models to
// load), ModelEvent.ModifyBakingResult (the baked map, which mods may change), ModelEvent.BakingCompleted.
package net.minecraft.client.resources.model;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ModelEvent;

public class ModelManager {
    private Map<ModelResourceLocation, BakedModel> models = new LinkedHashMap<>();

    /** Loads and bakes the models: the extra models mods register, each baked, then handed to mods. */
    public void load(IEventBus modBus) {
        Set<ModelResourceLocation> toLoad = new LinkedHashSet<>();
        modBus.post(new ModelEvent.RegisterAdditional(toLoad));
        Map<ModelResourceLocation, BakedModel> baked = new LinkedHashMap<>();
        // Only the extra registered models are baked here, while the real manager also bakes every
        // model found in resources.
        for (ModelResourceLocation location : toLoad) baked.put(location, BakedModel.of(location));
        modBus.post(new ModelEvent.ModifyBakingResult(baked));
        models = baked;
        modBus.post(new ModelEvent.BakingCompleted(this, models));
    }

    public Map<ModelResourceLocation, BakedModel> getModels() { return models; }
}
