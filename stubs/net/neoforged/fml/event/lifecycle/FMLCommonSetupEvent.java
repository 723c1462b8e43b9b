// Stand-in for NeoForge FML (net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent).
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/**
 * Unlike NeoForge's, this stub has no enqueueWork.
 */
public class FMLCommonSetupEvent extends Event implements IModBusEvent {
}
