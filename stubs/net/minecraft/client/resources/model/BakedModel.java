// Stand-in for Minecraft 1.21.1 (net.minecraft.client.resources.model.BakedModel): a model ready to draw.
// The host has no model geometry: a baked model knows only the model it was baked from.
package net.minecraft.client.resources.model;

/**
 * The real BakedModel supplies quads and has no location().
 */
public interface BakedModel {
    /** The id of the model this was baked from. */
    ModelResourceLocation location();

    static BakedModel of(ModelResourceLocation location) {
        return new BakedModel() {
            @Override public ModelResourceLocation location() { return location; }
            @Override public String toString() { return "BakedModel[" + location + "]"; }
        };
    }
}
