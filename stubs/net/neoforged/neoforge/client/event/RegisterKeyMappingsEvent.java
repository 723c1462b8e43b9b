// Stand-in for NeoForge (net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent): posted on the mod
// bus so that mods add their key mappings to the options.
package net.neoforged.neoforge.client.event;

import java.util.Arrays;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {
    private final Options options;

    public RegisterKeyMappingsEvent(Options options) { this.options = options; }

    public void register(KeyMapping mapping) {
        for (KeyMapping existing : options.keyMappings) {
            if (existing.getName().equals(mapping.getName())) throw new IllegalStateException("Key mapping " + mapping.getName() + " is already registered");
        }
        KeyMapping[] grown = Arrays.copyOf(options.keyMappings, options.keyMappings.length + 1);
        grown[grown.length - 1] = mapping;
        options.keyMappings = grown;
    }
}
