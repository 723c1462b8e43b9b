// Stand-in for Minecraft 1.21.1 with NeoForge's hooks (net.minecraft.client.KeyboardHandler): where key
// presses arrive: the key mappings follow them while no screen is open, then InputEvent.Key is posted.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;

public class KeyboardHandler {
    private final Minecraft minecraft;

    public KeyboardHandler(Minecraft minecraft) { this.minecraft = minecraft; }

    /** A key event from the window: action is InputConstants.PRESS, RELEASE or REPEAT. */
    public void keyPress(long window, int keysym, int scancode, int action, int modifiers) {
        if (window != minecraft.getWindow().getWindow()) return;
        InputConstants.Key key = InputConstants.getKey(keysym, scancode);
        if (action != InputConstants.REPEAT) InputConstants.setHeld(key, action == InputConstants.PRESS);
        // The open screen is never given the key here, where the game hands presses and releases
        // to it.
        if (minecraft.screen == null) {
            if (action == InputConstants.RELEASE) {
                KeyMapping.set(key, false);
            } else {
                KeyMapping.set(key, true);
                if (action == InputConstants.PRESS) KeyMapping.click(key);
            }
        } else if (action == InputConstants.RELEASE) {
            // A key let go while a screen is open is still let go.
            KeyMapping.set(key, false);
        }
        NeoForge.EVENT_BUS.post(new InputEvent.Key(keysym, scancode, action, modifiers));
    }
}
