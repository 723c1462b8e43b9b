// Stand-in for Epic Fight (yesman.epicfight.api.animation.property.AnimationProperty): typed keys of
// the settings an animation carries.
package yesman.epicfight.api.animation.property;

import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.utils.TimePairList;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class AnimationProperty<T> {
    private final String name;

    protected AnimationProperty(String name) { this.name = name; }

    @Override public String toString() { return name; }

    /** Changes the pose an animation produces, each frame. */
    @FunctionalInterface
    public interface PoseModifier {
        void modify(DynamicAnimation animation, Pose pose, LivingEntityPatch<?> patch, float time, float partialTick);
    }

    public static class StaticAnimationProperty<T> extends AnimationProperty<T> {
        public static final StaticAnimationProperty<PoseModifier> POSE_MODIFIER = new StaticAnimationProperty<>("pose_modifier");

        protected StaticAnimationProperty(String name) { super(name); }
    }

    public static class ActionAnimationProperty<T> extends AnimationProperty<T> {
        /** Whether the root's vertical movement moves the entity. */
        public static final ActionAnimationProperty<Boolean> MOVE_VERTICAL = new ActionAnimationProperty<>("move_vertical");
        /** Windows in which the entity has no gravity. */
        public static final ActionAnimationProperty<TimePairList> NO_GRAVITY_TIME = new ActionAnimationProperty<>("no_gravity_time");
        /** How the movement between two times is taken from the root's keyframes. */
        public static final ActionAnimationProperty<MoveCoordFunctions.MoveCoordGetter> COORD_GET = new ActionAnimationProperty<>("coord_get");
        /** Whether the entity's own walking is stopped while the animation plays. */
        public static final ActionAnimationProperty<Boolean> STOP_MOVEMENT = new ActionAnimationProperty<>("stop_movement");

        protected ActionAnimationProperty(String name) { super(name); }
    }
}
