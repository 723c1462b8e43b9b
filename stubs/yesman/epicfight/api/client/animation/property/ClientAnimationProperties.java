// Stand-in for Epic Fight (yesman.epicfight.api.client.animation.property.ClientAnimationProperties): the
// client-side settings of an animation: its weapon trails and the layer it plays on.
package yesman.epicfight.api.client.animation.property;

import java.util.List;
import java.util.Set;

import yesman.epicfight.api.animation.property.AnimationProperty.StaticAnimationProperty;
import yesman.epicfight.api.client.animation.Layer;

public final class ClientAnimationProperties {
    private ClientAnimationProperties() {}

    /** The weapon trails the animation draws (each a particle that follows its joint while its time window lasts). */
    public static final StaticAnimationProperty<List<TrailInfo>> TRAIL_EFFECT = new Key<>("trail_effect");
    /** Whether the animation plays on the base layer or on a composite layer. */
    public static final StaticAnimationProperty<Layer.LayerType> LAYER_TYPE = new Key<>("layer_type");
    /** The composite layer's priority. */
    public static final StaticAnimationProperty<Layer.Priority> PRIORITY = new Key<>("priority");
    /** The joints a composite-layer animation drives (all of its joints when absent). */
    public static final StaticAnimationProperty<Set<String>> JOINT_MASK = new Key<>("joint_mask");

    private static final class Key<T> extends StaticAnimationProperty<T> {
        Key(String name) { super(name); }
    }
}
