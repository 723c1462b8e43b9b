// Stand-in for Epic Fight (yesman.epicfight.api.animation.types.EntityState): what an entity may do at a
// moment, read from the windows of the animation it plays; the factor keys are its static fields.
package yesman.epicfight.api.animation.types;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class EntityState {
    /** One kind of state with its value when no window of the animation sets it. */
    public static final class StateFactor<T> {
        private final String name;
        private final T defaultValue;

        public StateFactor(String name, T defaultValue) {
            this.name = name;
            this.defaultValue = defaultValue;
        }

        public T defaultValue() { return defaultValue; }
        @Override public String toString() { return name; }
    }

    public static final StateFactor<Boolean> TURNING_LOCKED = new StateFactor<>("turning_locked", false);
    public static final StateFactor<Boolean> MOVEMENT_LOCKED = new StateFactor<>("movement_locked", false);
    public static final StateFactor<Boolean> ATTACKING = new StateFactor<>("attacking", false);
    public static final StateFactor<Boolean> CAN_BASIC_ATTACK = new StateFactor<>("can_basic_attack", true);
    public static final StateFactor<Boolean> COMBO_ATTACKS_DOABLE = new StateFactor<>("combo_attacks_doable", true);
    public static final StateFactor<Boolean> SKILL_EXECUTABLE = new StateFactor<>("skill_executable", true);
    public static final StateFactor<Boolean> UPDATE_LIVING_MOTION = new StateFactor<>("update_living_motion", true);
    public static final StateFactor<Boolean> INACTION = new StateFactor<>("inaction", false);
    public static final StateFactor<Boolean> KNOCKDOWN = new StateFactor<>("knockdown", false);
    public static final StateFactor<Integer> HURT_LEVEL = new StateFactor<>("hurt_level", 0);

    public static final EntityState DEFAULT_STATE = new EntityState(Map.of());

    private final Map<StateFactor<?>, Object> values;

    public EntityState(Map<StateFactor<?>, Object> values) { this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values)); }

    @SuppressWarnings("unchecked")
    public <T> T getState(StateFactor<T> factor) {
        Object value = values.get(factor);
        return value == null ? factor.defaultValue() : (T) value;
    }

    public boolean inaction() { return getState(INACTION); }
    public boolean knockDown() { return getState(KNOCKDOWN); }
    /** A basic (combo) attack may start now. */
    public boolean canBasicAttack() { return getState(CAN_BASIC_ATTACK) && getState(COMBO_ATTACKS_DOABLE) && !knockDown(); }
    /** A skill may be cast now. */
    public boolean canUseSkill() { return getState(SKILL_EXECUTABLE) && !knockDown(); }

    @Override public String toString() { return "EntityState" + values; }
}
