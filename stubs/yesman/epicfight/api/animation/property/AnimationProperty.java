// Stand-in for Epic Fight (yesman.epicfight.api.animation.property.AnimationProperty): typed keys of
// the settings an animation carries.
package yesman.epicfight.api.animation.property;

import java.util.List;

import net.minecraft.sounds.SoundEvent;
import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.utils.TimePairList;
import yesman.epicfight.api.utils.math.ValueModifier;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.damagesource.StunType;

/**
 * Only a few keys are defined in this stub; Epic Fight's property classes hold many more.
 */
public class AnimationProperty<T> {
    private final String name;

    protected AnimationProperty(String name) { this.name = name; }

    @Override public String toString() { return name; }

    /** Changes the pose an animation produces, each frame. */
    @FunctionalInterface
    public interface PoseModifier {
        void modify(DynamicAnimation animation, Pose pose, LivingEntityPatch<?> patch, float time, float partialTick);
    }

    /** The play speed of an animation for an entity (1 is its own speed). */
    @FunctionalInterface
    public interface PlaySpeedModifier {
        float modify(DynamicAnimation animation, LivingEntityPatch<?> patch, float speed);
    }

    public static class StaticAnimationProperty<T> extends AnimationProperty<T> {
        public static final StaticAnimationProperty<PoseModifier> POSE_MODIFIER = new StaticAnimationProperty<>("pose_modifier");
        /** Events run when the animation begins (before its link, if any). */
        public static final StaticAnimationProperty<List<AnimationEvent.SimpleEvent>> ON_BEGIN_EVENTS = new StaticAnimationProperty<>("on_begin_events");
        /** Events run when the animation ends; the first parameter is true when it ran to its end, false when replaced. */
        public static final StaticAnimationProperty<List<AnimationEvent.SimpleEvent>> ON_END_EVENTS = new StaticAnimationProperty<>("on_end_events");
        /** Events run when the animation's time passes their moment. */
        public static final StaticAnimationProperty<List<AnimationEvent.InTimeEvent>> TIME_STAMPED_EVENTS = new StaticAnimationProperty<>("time_stamped_events");
        public static final StaticAnimationProperty<PlaySpeedModifier> PLAY_SPEED_MODIFIER = new StaticAnimationProperty<>("play_speed_modifier");

        protected StaticAnimationProperty(String name) { super(name); }
    }

    public static class ActionAnimationProperty<T> extends AnimationProperty<T> {
        /** Whether the root's vertical movement moves the entity. */
        public static final ActionAnimationProperty<Boolean> MOVE_VERTICAL = new ActionAnimationProperty<>("move_vertical");
        /** Windows in which the entity has no gravity. */
        public static final ActionAnimationProperty<TimePairList> NO_GRAVITY_TIME = new ActionAnimationProperty<>("no_gravity_time");
        /** How the movement between two times is taken from the root's keyframes. */
        public static final ActionAnimationProperty<MoveCoordFunctions.MoveCoordGetter> COORD_GET = new ActionAnimationProperty<>("coord_get");
        /** Whether the entity's own walking is stopped while the animation plays (true when absent). */
        public static final ActionAnimationProperty<Boolean> STOP_MOVEMENT = new ActionAnimationProperty<>("stop_movement");

        protected ActionAnimationProperty(String name) { super(name); }
    }

    public static class AttackAnimationProperty<T> extends AnimationProperty<T> {
        /** How much the holder's attack speed changes the play speed (0: not at all; 1 when absent). */
        public static final AttackAnimationProperty<Float> ATTACK_SPEED_FACTOR = new AttackAnimationProperty<>("attack_speed_factor");
        /** The attack speed at which the animation plays at its own speed (the holder's base attack speed when absent). */
        public static final AttackAnimationProperty<Float> BASIS_ATTACK_SPEED = new AttackAnimationProperty<>("basis_attack_speed");

        protected AttackAnimationProperty(String name) { super(name); }
    }

    /** Settings of one attack phase (set on the animation, they apply to all its phases). */
    public static class AttackPhaseProperty<T> extends AnimationProperty<T> {
        public static final AttackPhaseProperty<SoundEvent> SWING_SOUND = new AttackPhaseProperty<>("swing_sound");
        public static final AttackPhaseProperty<SoundEvent> HIT_SOUND = new AttackPhaseProperty<>("hit_sound");
        public static final AttackPhaseProperty<ValueModifier> DAMAGE_MODIFIER = new AttackPhaseProperty<>("damage_modifier");
        public static final AttackPhaseProperty<StunType> STUN_TYPE = new AttackPhaseProperty<>("stun_type");
        /** Most entities one phase hits (unlimited when absent). */
        public static final AttackPhaseProperty<Integer> MAX_STRIKES = new AttackPhaseProperty<>("max_strikes");
        /** Change of the hit's impact (how hard it knocks back and staggers). */
        public static final AttackPhaseProperty<ValueModifier> IMPACT_MODIFIER = new AttackPhaseProperty<>("impact_modifier");
        /** Change of the hit's armor negation (the percent of the damage that ignores armor). */
        public static final AttackPhaseProperty<ValueModifier> ARMOR_NEGATION_MODIFIER = new AttackPhaseProperty<>("armor_negation_modifier");

        protected AttackPhaseProperty(String name) { super(name); }
    }
}
