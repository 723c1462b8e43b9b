// Stand-in for Minecraft 1.21.1 (net.minecraft.client.gui.screens.Screen): a screen (menu) open over the
// world; while one is open, in-game key mappings are inactive.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public abstract class Screen {
    public int width;
    public int height;

    protected Screen(Component title) {}

    /** Whether the single-player game pauses while it is open. */
    public boolean isPauseScreen() { return true; }

    /**
     * Only stores the size; Minecraft's init also takes the client and rebuilds the widgets.
     */
    public void init(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void removed() {}
}
