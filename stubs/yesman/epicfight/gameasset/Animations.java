// Stand-in for Epic Fight (yesman.epicfight.gameasset.Animations): the stock animations. Epic Fight's
// keyframe assets are not here, so each is a blank clip of its length.
package yesman.epicfight.gameasset;

import net.minecraft.resources.ResourceLocation;
import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.StaticAnimation;

public final class Animations {
    public static final AnimationManager.AnimationAccessor<StaticAnimation> BIPED_WALK = loop("biped/living/walk", 1.16F);

    private Animations() {}

    private static AnimationManager.AnimationAccessor<StaticAnimation> loop(String path, float length) {
        return AnimationManager.register(ResourceLocation.fromNamespaceAndPath("epicfight", path), accessor -> {
            StaticAnimation animation = new StaticAnimation(0.1F, true, accessor, Armatures.BIPED);
            animation.setTotalTime(length);
            return animation;
        });
    }
}
