// Stand-in for Epic Fight (the empty animation, yesman.epicfight.gameasset.Animations.EMPTY_ANIMATION): what a
// player plays when nothing plays; it is its own accessor (id 0, "epicfight:empty").
package yesman.epicfight.api.animation.types;

import net.minecraft.resources.ResourceLocation;
import yesman.epicfight.api.animation.AnimationManager;

public final class EmptyAnimation extends StaticAnimation implements AnimationManager.AnimationAccessor<EmptyAnimation> {
    private static final ResourceLocation NAME = ResourceLocation.fromNamespaceAndPath("epicfight", "empty");

    public EmptyAnimation() { super(0.0F, false, null, null); }

    @Override public EmptyAnimation get() { return this; }
    @Override public int id() { return 0; }
    @Override public ResourceLocation registryName() { return NAME; }
    @Override public ResourceLocation getRegistryName() { return NAME; }

    @SuppressWarnings("unchecked")
    @Override public <A extends DynamicAnimation> AnimationManager.AnimationAccessor<A> getAccessor() {
        return (AnimationManager.AnimationAccessor<A>) (AnimationManager.AnimationAccessor<?>) this;
    }

    @Override public String toString() { return NAME.toString(); }
}
