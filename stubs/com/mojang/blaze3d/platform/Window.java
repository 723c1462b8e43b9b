// Stand-in for Minecraft 1.21.1 (com.mojang.blaze3d.platform.Window): the game window. The host opens no
// GLFW window: the handle is an opaque id, the size is the default 854x480 at GUI scale 2.
package com.mojang.blaze3d.platform;

public final class Window {
    private final long handle;
    private int width = 854, height = 480;
    private double guiScale = 2.0;

    public Window(long handle) { this.handle = handle; }

    public long getWindow() { return handle; }
    /**
     * Fixed here; Minecraft recomputes it on each resize.
     */
    public int getGuiScaledWidth() { return (int) Math.ceil(width / guiScale); }
    public int getGuiScaledHeight() { return (int) Math.ceil(height / guiScale); }
}
