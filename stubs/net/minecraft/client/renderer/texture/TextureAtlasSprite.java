// Stand-in for Minecraft 1.21.1 (net.minecraft.client.renderer.texture.TextureAtlasSprite): one texture's
// place (u0..u1, v0..v1) on the texture atlas it was stitched onto.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlasSprite {
    private final ResourceLocation atlasLocation;
    private final ResourceLocation name;
    private final float u0, u1, v0, v1;

    /**
     * Takes its atlas place directly, where the real sprite is built from stitched SpriteContents
     * and pixel offsets.
     */
    public TextureAtlasSprite(ResourceLocation atlasLocation, ResourceLocation name, float u0, float u1, float v0, float v1) {
        this.atlasLocation = atlasLocation;
        this.name = name;
        this.u0 = u0;
        this.u1 = u1;
        this.v0 = v0;
        this.v1 = v1;
    }

    /** The texture's id (its file under textures/, without the extension). */
    public ResourceLocation name() { return name; }
    public float getU0() { return u0; }
    public float getU1() { return u1; }
    public float getV0() { return v0; }
    public float getV1() { return v1; }

    @Override public String toString() { return "TextureAtlasSprite[" + name + "]"; }
}
