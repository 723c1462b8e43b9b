// Stand-in for Epic Fight (yesman.epicfight.api.event.types.registry.WeaponCapabilityPresetRegistryEvent):
// fired once at loading with the live map of weapon capability presets (id -> builder factory).
package yesman.epicfight.api.event.types.registry;

import java.util.Map;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import yesman.epicfight.api.event.EpicFightEvent;
import yesman.epicfight.world.capabilities.item.CapabilityItem;

public class WeaponCapabilityPresetRegistryEvent extends EpicFightEvent {
    private final Map<ResourceLocation, Function<Item, ? extends CapabilityItem.Builder<?>>> typeEntry;

    public WeaponCapabilityPresetRegistryEvent(Map<ResourceLocation, Function<Item, ? extends CapabilityItem.Builder<?>>> typeEntry) {
        this.typeEntry = typeEntry;
    }

    /** The live preset map: entries put or replaced here are the presets. */
    public Map<ResourceLocation, Function<Item, ? extends CapabilityItem.Builder<?>>> getTypeEntry() { return typeEntry; }
}
