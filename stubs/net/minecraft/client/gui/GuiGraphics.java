// Stand-in for Minecraft 1.21.1 (net.minecraft.client.gui.GuiGraphics): 2D drawing on the HUD and screens.
// Nothing is drawn: each call is recorded in `draws`, with its place moved by the pose stack.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;

public class GuiGraphics {
    /** One recorded draw: its kind ("fill", "gradient", "text", "blit", "sprite", "item"), where on the
     *  screen, how big, the colour (ARGB; two for a gradient), the text, texture or item, and the shader
     *  colour set at the time (RGBA). */
    public record Draw(String kind, int x, int y, int width, int height, int color, int color2, String text,
                       ResourceLocation texture, ItemStack item, float[] shaderColor) {
        @Override public String toString() {
            StringBuilder s = new StringBuilder(kind).append(" at ").append(x).append(',').append(y);
            if (width != 0 || height != 0) s.append(" size ").append(width).append('x').append(height);
            if (kind.equals("fill") || kind.equals("gradient") || kind.equals("text")) s.append(String.format(" color #%08x", color));
            if (text != null) s.append(" \"").append(text).append('"');
            if (texture != null) s.append(' ').append(texture);
            if (item != null) s.append(' ').append(item);
            return s.toString();
        }
    }

    public final List<Draw> draws = new ArrayList<>();
    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    private float[] shaderColor = {1.0F, 1.0F, 1.0F, 1.0F};

    public GuiGraphics(Minecraft minecraft) { this.minecraft = minecraft; }

    public PoseStack pose() { return pose; }
    public int guiWidth() { return minecraft.getWindow().getGuiScaledWidth(); }
    public int guiHeight() { return minecraft.getWindow().getGuiScaledHeight(); }

    private int[] place(int x, int y) {
        Vector3f at = pose.last().pose().transformPosition(x, y, 0.0F, new Vector3f());
        return new int[] {Math.round(at.x), Math.round(at.y)};
    }

    private void record(String kind, int x, int y, int width, int height, int color, int color2, String text,
                        ResourceLocation texture, ItemStack item) {
        // Only the corner goes through the pose, rounded to whole pixels, so width and height stay
        // unscaled under a scaled pose, where the game transforms every vertex.
        int[] at = place(x, y);
        draws.add(new Draw(kind, at[0], at[1], width, height, color, color2, text, texture, item, shaderColor.clone()));
    }

    /** Fills the rectangle between the two corners (in either order) with an ARGB colour. */
    public void fill(int x1, int y1, int x2, int y2, int color) {
        // A rectangle with a zero side is still recorded, though the game would show nothing for
        // it.
        record("fill", Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1), color, color, null, null, null);
    }
}
