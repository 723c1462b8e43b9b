// Stand-in for Epic Fight (yesman.epicfight.api.client.animation.Layer): one animation player of a client
// animator; the base layer plays the whole-body animations and holds one composite layer per priority.
package yesman.epicfight.api.client.animation;

import java.util.EnumMap;
import java.util.Map;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.types.LinkAnimation;

public class Layer {
    public enum Priority { LOWEST, LOW, MIDDLE, HIGH, HIGHEST }
    /** Where an animation plays: on the base layer, or on the composite layer of its priority. */
    public enum LayerType { BASE_LAYER, COMPOSITE_LAYER }

    public final AnimationPlayer animationPlayer;
    protected final LinkAnimation linkAnimation = new LinkAnimation();
    protected final Priority priority;

    public Layer(Priority priority) { this(priority, new AnimationPlayer()); }

    public Layer(Priority priority, AnimationPlayer animationPlayer) {
        this.priority = priority;
        this.animationPlayer = animationPlayer;
    }

    public LinkAnimation getLinkAnimation() { return linkAnimation; }

    @Override public String toString() { return getClass().getSimpleName() + "[" + priority + ": " + animationPlayer + "]"; }

    public static class BaseLayer extends Layer {
        private final Map<Priority, Layer> compositeLayers = new EnumMap<>(Priority.class);

        public BaseLayer(AnimationPlayer animationPlayer) {
            super(null, animationPlayer);
            for (Priority priority : Priority.values()) compositeLayers.put(priority, new Layer(priority));
        }

        /** The composite layer of the priority. */
        public Layer getLayer(Priority priority) { return compositeLayers.get(priority); }
    }
}
