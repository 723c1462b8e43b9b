// Stand-in for NeoForge (net.neoforged.neoforge.client.event.EntityRenderersEvent): mod-bus events about
// entity renderers; RegisterRenderers is where mods give their entity types a renderer.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class EntityRenderersEvent extends Event implements IModBusEvent {
    /**
     * Unlike NeoForge's, this stub has no registerBlockEntityRenderer and hands providers straight
     * to the given dispatcher.
     */
    public static class RegisterRenderers extends EntityRenderersEvent {
        private final EntityRenderDispatcher dispatcher;

        public RegisterRenderers(EntityRenderDispatcher dispatcher) { this.dispatcher = dispatcher; }

        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
            dispatcher.register(type, provider);
        }
    }
}
