// Stand-in for Minecraft 1.21.1 (net.minecraft.client.particle.TextureSheetParticle): a camera-facing
// particle textured with a sprite of its type's sprite set.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public abstract class TextureSheetParticle extends SingleQuadParticle {
    /**
     * Minecraft reads the sprite's UVs with no null check, so a particle drawn before setSprite
     * throws there but not here.
     */
    protected TextureAtlasSprite sprite;

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) { super(level, x, y, z); }

    protected void setSprite(TextureAtlasSprite sprite) { this.sprite = sprite; }

    public TextureAtlasSprite getSprite() { return sprite; }

    // Without a sprite the whole texture is used.
    @Override protected float getU0() { return sprite == null ? 0.0F : sprite.getU0(); }
    @Override protected float getU1() { return sprite == null ? 1.0F : sprite.getU1(); }
    @Override protected float getV0() { return sprite == null ? 0.0F : sprite.getV0(); }
    @Override protected float getV1() { return sprite == null ? 1.0F : sprite.getV1(); }
}
