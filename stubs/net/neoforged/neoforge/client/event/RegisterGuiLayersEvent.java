// Stand-in for NeoForge (net.neoforged.neoforge.client.event.RegisterGuiLayersEvent): posted on the mod bus
// so that mods add HUD layers above or below the vanilla ones (or the others'), by id.
package net.neoforged.neoforge.client.event;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    private final List<Map.Entry<ResourceLocation, LayeredDraw.Layer>> layers = new ArrayList<>();

    /** Starts from the vanilla layers (which draw nothing in the host). */
    public RegisterGuiLayersEvent() {
        for (ResourceLocation id : VanillaGuiLayers.ORDER) layers.add(new AbstractMap.SimpleEntry<>(id, (graphics, delta) -> {}));
    }

    /**
     * This stub only places a layer above another, unlike NeoForge, which also has registerBelow,
     * registerAboveAll and registerBelowAll.
     */
    public void registerAbove(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) { insert(indexOf(other) + 1, id, layer); }

    /** The layers in drawing order, bottom first. */
    public List<Map.Entry<ResourceLocation, LayeredDraw.Layer>> getLayers() { return layers; }

    private int indexOf(ResourceLocation id) {
        for (int i = 0; i < layers.size(); i++) if (layers.get(i).getKey().equals(id)) return i;
        throw new IllegalArgumentException("No GUI layer " + id + " is registered");
    }

    private void insert(int index, ResourceLocation id, LayeredDraw.Layer layer) {
        for (Map.Entry<ResourceLocation, LayeredDraw.Layer> entry : layers) {
            if (entry.getKey().equals(id)) throw new IllegalStateException("GUI layer " + id + " is already registered");
        }
        layers.add(index, new AbstractMap.SimpleEntry<>(id, layer));
    }
}
