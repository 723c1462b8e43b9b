// Stand-in for NeoForge FML (net.neoforged.fml.event.lifecycle.FMLClientSetupEvent): the client's setup step on
// the mod bus, after common setup, on the client dist only; work that must run on the main thread (item
// properties and the like) is enqueued, and the host runs it at once.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class FMLClientSetupEvent extends Event implements IModBusEvent {
    /**
     * Runs the work at once and returns nothing, unlike NeoForge, which defers it and returns a
     * future.
     */
    public void enqueueWork(Runnable work) { work.run(); }
}
