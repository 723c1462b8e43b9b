// Stand-in for NeoForge (net.neoforged.neoforge.event.TagsUpdatedEvent): tags were (re)loaded.
package net.neoforged.neoforge.event;

import net.neoforged.bus.api.Event;

/**
 * Carries no registry access or update cause, unlike NeoForge's event.
 */
public class TagsUpdatedEvent extends Event {
}
