// Stand-in for Minecraft 1.21.1 (net.minecraft.client.renderer.LightTexture): packing of block and sky light
// (0-15 each) into the one int that vertices carry.
package net.minecraft.client.renderer;

public final class LightTexture {
    public static final int FULL_BRIGHT = pack(15, 15);
    public static final int FULL_SKY = pack(0, 15);
    public static final int FULL_BLOCK = pack(15, 0);

    private LightTexture() {}

    public static int pack(int blockLight, int skyLight) { return blockLight << 4 | skyLight << 20; }
    public static int block(int packed) { return packed >> 4 & 0xFFFF; }
    public static int sky(int packed) { return packed >> 20 & 0xFFFF; }
}
