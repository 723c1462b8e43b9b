// Stand-in for NeoForge (net.neoforged.neoforge.client.event.ModelEvent): the mod-bus events of model
// loading: register extra models, change the baked models, and baking done.
package net.neoforged.neoforge.client.event;

import java.util.Map;
import java.util.Set;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class ModelEvent extends Event implements IModBusEvent {
    /** Extra models (not reached from an item or block) to load and bake. */
    public static class RegisterAdditional extends ModelEvent {
        private final Set<ModelResourceLocation> models;

        public RegisterAdditional(Set<ModelResourceLocation> models) { this.models = models; }

        public void register(ModelResourceLocation model) { models.add(model); }
    }

    /** The baked models, by id, before they are put to use: mods may wrap or replace them. */
    public static class ModifyBakingResult extends ModelEvent {
        private final Map<ModelResourceLocation, BakedModel> models;

        public ModifyBakingResult(Map<ModelResourceLocation, BakedModel> models) { this.models = models; }

        public Map<ModelResourceLocation, BakedModel> getModels() { return models; }
    }

    /** Baking is done; the model manager holds the result. */
    public static class BakingCompleted extends ModelEvent {
        /**
         * This stub has no getters for these fields, unlike NeoForge's event, which has
         * getModelManager() and getModels().
         */
        private final ModelManager modelManager;
        private final Map<ModelResourceLocation, BakedModel> models;

        public BakingCompleted(ModelManager modelManager, Map<ModelResourceLocation, BakedModel> models) {
            this.modelManager = modelManager;
            this.models = models;
        }
    }
}
