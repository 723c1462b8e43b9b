// Stand-in for Minecraft 1.21.1 (net.minecraft.client.particle.SpriteSet): the sprites of one particle
// type, picked by age (animation frames).
package net.minecraft.client.particle;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public interface SpriteSet {
    /** The sprite for this age out of the maximum age: the first at 0, the last at max, in proportion between. */
    TextureAtlasSprite get(int age, int maxAge);
}
