// Stand-in for Epic Fight (yesman.epicfight.gameasset.Armatures): the stock armatures.
package yesman.epicfight.gameasset;

import net.minecraft.resources.ResourceLocation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.model.armature.HumanoidArmature;

public final class Armatures {
    private Armatures() {}

    /** The humanoid armature of players and biped mobs. */
    public static final AssetAccessor<HumanoidArmature> BIPED = new AssetAccessor<>() {
        // Built in code here; Epic Fight reads it from model resources.
        private final HumanoidArmature armature = HumanoidArmature.biped();

        @Override public HumanoidArmature get() { return armature; }
        @Override public ResourceLocation registryName() { return ResourceLocation.fromNamespaceAndPath("epicfight", "entity/biped"); }
    };
}
