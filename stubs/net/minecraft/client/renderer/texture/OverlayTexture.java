// Stand-in for Minecraft 1.21.1 (net.minecraft.client.renderer.texture.OverlayTexture): the overlay
// coordinates of the hurt (red) and white flashes; NO_OVERLAY is the unflashed look.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    /** u 0 (no white flash), v 10 (no hurt tint). */
    public static final int NO_OVERLAY = pack(0, 10);

    private OverlayTexture() {}

    public static int pack(int u, int v) { return u | v << 16; }
}
