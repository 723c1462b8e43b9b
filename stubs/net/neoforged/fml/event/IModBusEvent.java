// Stand-in for NeoForge FML (net.neoforged.fml.event.IModBusEvent): marker of events posted on a mod bus.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
