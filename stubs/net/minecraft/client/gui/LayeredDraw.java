// Stand-in for Minecraft 1.21.1 (net.minecraft.client.gui.LayeredDraw): the HUD as an ordered list of
// layers drawn one after another.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;

public class LayeredDraw {
    @FunctionalInterface
    public interface Layer {
        void render(GuiGraphics graphics, DeltaTracker deltaTracker);
    }
}
