// Stand-in for Epic Fight (yesman.epicfight.api.animation.AnimationManager): the registry of animations,
// each reached through its accessor by id or by registry name.
package yesman.epicfight.api.animation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;
import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.asset.JsonAssetLoader;
import yesman.epicfight.gameasset.Animations;

public final class AnimationManager {
    private static final Map<ResourceLocation, AnimationAccessor<?>> BY_NAME = new LinkedHashMap<>();
    private static final Map<Integer, AnimationAccessor<?>> BY_ID = new LinkedHashMap<>();
    /** The names registered through a registry event's builders (dropped when the event is posted again). */
    private static final List<ResourceLocation> FROM_EVENT = new ArrayList<>();
    private static int nextId = 1;
    /** Animations whose factory failed when loaded: "name: error". */
    public static final List<String> LOAD_ERRORS = new ArrayList<>();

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
        private boolean making;

        Accessor(int id, ResourceLocation name, Function<AnimationAccessor<A>, A> factory) {
            this.id = id;
            this.name = name;
            this.factory = factory;
        }

        @Override public int id() { return id; }
        @Override public ResourceLocation registryName() { return name; }
        @Override public synchronized A get() {
            if (animation == null) {
                if (making) throw new IllegalStateException("Animation " + name + " asks for itself while it is made");
                making = true;
                try {
                    A made = factory.apply(this);
                    JsonAssetLoader.loadClip(name, made);
                    animation = made;
                } finally {
                    making = false;
                }
            }
            return animation;
        }
        @Override public String toString() { return name.toString(); }
    }

    /** Registers an animation under its name; its id is its registration order (from 1). */
    public static synchronized <A extends DynamicAnimation> AnimationAccessor<A> register(ResourceLocation name,
            Function<AnimationAccessor<A>, A> factory) {
        if (BY_NAME.containsKey(name)) throw new IllegalStateException("Animation " + name + " registered twice");
        Accessor<A> accessor = new Accessor<>(nextId++, name, factory);
        BY_NAME.put(name, accessor);
        BY_ID.put(accessor.id(), accessor);
        return accessor;
    }

    /** The registered animation of "namespace:path" (an animation of StaticAnimation's kind), or null. */
    @SuppressWarnings("unchecked")
    public static synchronized AnimationAccessor<? extends StaticAnimation> byKey(String key) {
        ResourceLocation id = key == null ? null : ResourceLocation.tryParse(key);
        return id == null ? null : byKey(id);
    }

    @SuppressWarnings("unchecked")
    public static synchronized AnimationAccessor<? extends StaticAnimation> byKey(ResourceLocation id) {
        Animations.EMPTY_ANIMATION.getClass();
        if (id != null && id.equals(Animations.EMPTY_ANIMATION.registryName())) return Animations.EMPTY_ANIMATION;
        return (AnimationAccessor<? extends StaticAnimation>) BY_NAME.get(id);
    }

    /** By id (0 is the empty animation); null when unknown. */
    @SuppressWarnings("unchecked")
    public static synchronized AnimationAccessor<? extends StaticAnimation> byId(int id) {
        if (id == Animations.EMPTY_ANIMATION.id()) return Animations.EMPTY_ANIMATION;
        return (AnimationAccessor<? extends StaticAnimation>) BY_ID.get(id);
    }

    public static synchronized Collection<AnimationAccessor<?>> animations() {
        return Collections.unmodifiableList(new ArrayList<>(BY_NAME.values()));
    }

    /** Registers a mod's animations under its namespace: nextAccessor(path, factory) names each "namespace:path". */
    public static final class AnimationBuilder {
        private final String namespace;

        public AnimationBuilder(String namespace) { this.namespace = namespace; }

        public <A extends DynamicAnimation> AnimationAccessor<A> nextAccessor(String path, Function<AnimationAccessor<A>, A> factory) {
            ResourceLocation name = ResourceLocation.fromNamespaceAndPath(namespace, path);
            AnimationAccessor<A> accessor = register(name, factory);
            synchronized (AnimationManager.class) { FROM_EVENT.add(name); }
            return accessor;
        }
    }

    /** Posted on the mod bus at loading: each mod adds its animations with a builder of its namespace. */
    public static class AnimationRegistryEvent extends Event implements IModBusEvent {
        private final List<String> namespaces = new ArrayList<>();

        public AnimationRegistryEvent() {}

        /** Runs the task with a builder of the namespace, at once. */
        public void newBuilder(String namespace, Consumer<AnimationBuilder> task) {
            namespaces.add(namespace);
            task.accept(new AnimationBuilder(namespace));
        }
    }

    /**
     * What Epic Fight does at loading: the stock animations are registered, the registry event is posted on
     * the mod bus, then every animation is made (a factory that throws is recorded in LOAD_ERRORS). Posting it
     * again (a reload) first drops what the previous event registered.
     */
    public static AnimationRegistryEvent postRegistryEvent(IEventBus modBus) {
        Animations.EMPTY_ANIMATION.getClass();
        synchronized (AnimationManager.class) {
            for (ResourceLocation name : FROM_EVENT) {
                AnimationAccessor<?> old = BY_NAME.remove(name);
                if (old != null) BY_ID.remove(old.id());
            }
            FROM_EVENT.clear();
            LOAD_ERRORS.clear();
        }
        AnimationRegistryEvent event = new AnimationRegistryEvent();
        modBus.post(event);
        loadAll();
        return event;
    }

    /** Makes every registered animation that is not made yet. */
    public static void loadAll() {
        for (AnimationAccessor<?> accessor : animations()) {
            try {
                accessor.get();
            } catch (RuntimeException | LinkageError e) {
                String line = accessor.registryName() + ": " + e;
                LOAD_ERRORS.add(line);
                System.err.println("[epicfight] animation not loaded: " + line);
            }
        }
    }
}
