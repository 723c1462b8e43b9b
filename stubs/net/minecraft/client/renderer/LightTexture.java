// Stand-in for Minecraft 1.21.1 (net.minecraft.client.renderer.LightTexture): packing of block and sky light
// (0-15 each) into the one int that vertices carry.
package net.minecraft.client.renderer;

public final class LightTexture {
    public static final int FULL_BRIGHT = pack(15, 15);

    private LightTexture() {}

    public static int pack(int blockLight, int skyLight) { return blockLight << 4 | skyLight << 20; }
}
