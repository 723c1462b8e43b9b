// Stand-in for NeoForge (net.neoforged.neoforge.client.settings.KeyModifier): the modifier key a key
// mapping needs held (none, Control, Shift or Alt), read from the keys held now.
package net.neoforged.neoforge.client.settings;

import com.mojang.blaze3d.platform.InputConstants;

public enum KeyModifier {
    /**
     * Only the Control keys count here, unlike NeoForge, which uses Screen.hasControlDown() and so
     * reads the Command keys on macOS.
     */
    CONTROL(InputConstants.KEY_LCONTROL, InputConstants.KEY_RCONTROL),
    SHIFT(InputConstants.KEY_LSHIFT, InputConstants.KEY_RSHIFT),
    ALT(InputConstants.KEY_LALT, InputConstants.KEY_RALT),
    NONE();

    private final int[] keys;

    KeyModifier(int... keys) { this.keys = keys; }

    /** Whether this modifier key is held; NONE is active unless, in a context other than the world, a
     *  modifier key is held (in the world, Control and Shift are movement keys). */
    public boolean isActive(IKeyConflictContext context) {
        if (this == NONE) {
            if (context != null && !context.conflicts(KeyConflictContext.IN_GAME)) {
                for (KeyModifier modifier : values()) if (modifier != NONE && modifier.isActive(context)) return false;
            }
            return true;
        }
        for (int key : keys) if (InputConstants.isHeld(InputConstants.Type.KEYSYM.getOrCreate(key))) return true;
        return false;
    }
}
