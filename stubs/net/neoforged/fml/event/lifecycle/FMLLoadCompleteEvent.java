// Stand-in for NeoForge FML (net.neoforged.fml.event.lifecycle.FMLLoadCompleteEvent): the last mod-bus
// loading event, posted once every mod has registered and set up.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class FMLLoadCompleteEvent extends Event implements IModBusEvent {
}
