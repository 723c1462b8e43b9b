// Stand-in for Minecraft 1.21.1 with NeoForge's layers (net.minecraft.client.gui.Gui): the in-game HUD, an
// ordered list of named layers (the vanilla ones draw nothing here; mods register theirs around them
// with RegisterGuiLayersEvent).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

public class Gui {
    private final Minecraft minecraft;
    private final List<Map.Entry<ResourceLocation, LayeredDraw.Layer>> layers = new ArrayList<>();
    private int tickCount;

    public Gui(Minecraft minecraft) { this.minecraft = minecraft; }

    /** Sets the layers in drawing order (from RegisterGuiLayersEvent). */
    public void setLayers(List<Map.Entry<ResourceLocation, LayeredDraw.Layer>> ordered) {
        layers.clear();
        layers.addAll(ordered);
    }

    public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        // Each layer gets its own pushed pose and no depth step, where the game's layered draw
        // moves each next layer 200 units nearer.
        for (Map.Entry<ResourceLocation, LayeredDraw.Layer> layer : layers) {
            graphics.pose().pushPose();
            layer.getValue().render(graphics, deltaTracker);
            graphics.pose().popPose();
        }
    }

    public void tick(boolean paused) { if (!paused) tickCount++; }
}
