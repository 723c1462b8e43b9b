// Stand-in for NeoForge (net.neoforged.neoforge.client.settings.IKeyConflictContext): where a key
// mapping is active, and which other contexts it shares keys with.
package net.neoforged.neoforge.client.settings;

public interface IKeyConflictContext {
    boolean isActive();

    boolean conflicts(IKeyConflictContext other);
}
