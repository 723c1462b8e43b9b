// Stand-in for NeoForge (net.neoforged.neoforge.client.settings.KeyConflictContext): the stock key
// contexts: everywhere, only while a screen is open, only in the world with no screen open.
package net.neoforged.neoforge.client.settings;

import net.minecraft.client.Minecraft;

public enum KeyConflictContext implements IKeyConflictContext {
    UNIVERSAL {
        @Override public boolean isActive() { return true; }
        @Override public boolean conflicts(IKeyConflictContext other) { return true; }
    },
    GUI {
        @Override public boolean isActive() { return Minecraft.getInstance().screen != null; }
        @Override public boolean conflicts(IKeyConflictContext other) { return this == other || other == UNIVERSAL; }
    },
    IN_GAME {
        @Override public boolean isActive() { return Minecraft.getInstance().screen == null; }
        @Override public boolean conflicts(IKeyConflictContext other) { return this == other || other == UNIVERSAL; }
    }
}
