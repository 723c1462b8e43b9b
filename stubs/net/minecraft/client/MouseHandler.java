// Stand-in for Minecraft 1.21.1 with NeoForge's hooks (net.minecraft.client.MouseHandler): where mouse
// button presses arrive: InputEvent.MouseButton.Pre (cancellable), the key mappings while no screen is
// open, then InputEvent.MouseButton.Post.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;

public class MouseHandler {
    private final Minecraft minecraft;

    public MouseHandler(Minecraft minecraft) { this.minecraft = minecraft; }

    /** A button event from the window: action is InputConstants.PRESS or RELEASE. */
    public void onPress(long window, int button, int action, int modifiers) {
        if (window != minecraft.getWindow().getWindow()) return;
        InputEvent.MouseButton.Pre pre = NeoForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(button, action, modifiers));
        if (pre.isCanceled()) return;
        InputConstants.Key key = InputConstants.Type.MOUSE.getOrCreate(button);
        boolean pressed = action == InputConstants.PRESS;
        InputConstants.setHeld(key, pressed);
        // The open screen is never given the click here, where the game passes presses and
        // releases to it.
        if (minecraft.screen == null) {
            KeyMapping.set(key, pressed);
            if (pressed) KeyMapping.click(key);
        } else if (!pressed) {
            KeyMapping.set(key, false);
        }
        NeoForge.EVENT_BUS.post(new InputEvent.MouseButton.Post(button, action, modifiers));
    }
}
