// Stand-in for Minecraft 1.21.1 (net.minecraft.client.gui.GuiGraphics): 2D drawing on the HUD and screens.
// Nothing is drawn: each call is recorded in `draws`, with its place moved by the pose stack.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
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
        int[] at = place(x, y);
        draws.add(new Draw(kind, at[0], at[1], width, height, color, color2, text, texture, item, shaderColor.clone()));
    }

    /** Fills the rectangle between the two corners (in either order) with an ARGB colour. */
    public void fill(int x1, int y1, int x2, int y2, int color) {
        record("fill", Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1), color, color, null, null, null);
    }

    public void fill(int x1, int y1, int x2, int y2, int z, int color) { fill(x1, y1, x2, y2, color); }

    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
        record("gradient", Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1), colorFrom, colorTo, null, null, null);
    }

    public void hLine(int x1, int x2, int y, int color) { fill(Math.min(x1, x2), y, Math.max(x1, x2) + 1, y + 1, color); }

    public void vLine(int x, int y1, int y2, int color) { fill(x, Math.min(y1, y2) + 1, x + 1, Math.max(y1, y2), color); }

    public void renderOutline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    /** Draws the text with a shadow; returns the x just past it. */
    public int drawString(Font font, String text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if (text == null) return 0;
        record("text", x, y, font.width(text), font.lineHeight, color, color, text, null, null);
        return x + font.width(text) + (dropShadow ? 1 : 0);
    }

    public int drawString(Font font, Component text, int x, int y, int color) { return drawString(font, text.getString(), x, y, color, true); }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, String text, int centerX, int y, int color) {
        drawString(font, text, centerX - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int centerX, int y, int color) {
        drawCenteredString(font, text.getString(), centerX, y, color);
    }

    /** A 256x256 texture's region (u, v, width, height) at (x, y). */
    public void blit(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
        blit(texture, x, y, (float) u, (float) v, width, height, 256, 256);
    }

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        record("blit", x, y, width, height, 0xFFFFFFFF, 0xFFFFFFFF, null, texture, null);
    }

    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth, int vHeight,
                     int textureWidth, int textureHeight) {
        record("blit", x, y, width, height, 0xFFFFFFFF, 0xFFFFFFFF, null, texture, null);
    }

    public void blitSprite(ResourceLocation sprite, int x, int y, int width, int height) {
        record("sprite", x, y, width, height, 0xFFFFFFFF, 0xFFFFFFFF, null, sprite, null);
    }

    public void renderItem(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) record("item", x, y, 16, 16, 0xFFFFFFFF, 0xFFFFFFFF, null, null, stack);
    }

    /** The colour later blits are tinted with (RGBA, 0..1). */
    public void setColor(float red, float green, float blue, float alpha) { shaderColor = new float[] {red, green, blue, alpha}; }

    public void flush() {}

    /** The texts drawn, in order. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (Draw draw : draws) if (draw.text() != null) texts.add(draw.text());
        return texts;
    }
}
