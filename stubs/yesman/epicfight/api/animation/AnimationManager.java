// Stand-in for Epic Fight (yesman.epicfight.api.animation.AnimationManager): the registry of animations,
// each reached through its accessor by id or by registry name.
package yesman.epicfight.api.animation;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;
import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.asset.AssetAccessor;

public final class AnimationManager {
    private static final Map<ResourceLocation, AnimationAccessor<?>> BY_NAME = new LinkedHashMap<>();

    private AnimationManager() {}

    public interface AnimationAccessor<A extends DynamicAnimation> extends AssetAccessor<A> {
        int id();
    }

    /** An accessor whose animation is made by its factory, once, when first asked for. */
    private static final class Accessor<A extends DynamicAnimation> implements AnimationAccessor<A> {
        private final int id;
        private final ResourceLocation name;
        private final Function<AnimationAccessor<A>, A> factory;
        private A animation;

        Accessor(int id, ResourceLocation name, Function<AnimationAccessor<A>, A> factory) {
            this.id = id;
            this.name = name;
            this.factory = factory;
        }

        @Override public int id() { return id; }
        @Override public ResourceLocation registryName() { return name; }
        @Override public synchronized A get() {
            if (animation == null) animation = factory.apply(this);
            return animation;
        }
        @Override public String toString() { return name.toString(); }
    }

    /** Registers an animation under its name; its id is its registration order. */
    public static synchronized <A extends DynamicAnimation> AnimationAccessor<A> register(ResourceLocation name,
            Function<AnimationAccessor<A>, A> factory) {
        if (BY_NAME.containsKey(name)) throw new IllegalStateException("Animation " + name + " registered twice");
        Accessor<A> accessor = new Accessor<>(BY_NAME.size() + 1, name, factory);
        BY_NAME.put(name, accessor);
        return accessor;
    }
}
