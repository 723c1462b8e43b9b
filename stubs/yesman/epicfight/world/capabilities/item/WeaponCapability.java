// Stand-in for Epic Fight (yesman.epicfight.world.capabilities.item.WeaponCapability): a weapon's
// capability: per style, its basic-attack combo, the movement animations it replaces and its skill.
package yesman.epicfight.world.capabilities.item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.LivingMotion;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

public class WeaponCapability extends CapabilityItem {
    protected final Function<LivingEntityPatch<?>, Style> styleProvider;
    protected final Map<Style, List<AnimationManager.AnimationAccessor<? extends AttackAnimation>>> autoAttackMotions;
    protected final Map<Style, Map<LivingMotion, AnimationManager.AnimationAccessor<? extends StaticAnimation>>> livingMotionModifiers;
    protected final Map<Style, Function<ItemStack, Skill>> innateSkills;

    protected WeaponCapability(Builder builder) {
        super(builder);
        this.styleProvider = builder.styleProvider;
        this.autoAttackMotions = copy(builder.autoAttackMotions);
        Map<Style, Map<LivingMotion, AnimationManager.AnimationAccessor<? extends StaticAnimation>>> motions = new LinkedHashMap<>();
        builder.livingMotionModifiers.forEach((style, map) -> motions.put(style, Collections.unmodifiableMap(new LinkedHashMap<>(map))));
        this.livingMotionModifiers = Collections.unmodifiableMap(motions);
        this.innateSkills = Collections.unmodifiableMap(new LinkedHashMap<>(builder.innateSkills));
    }

    private static <K, V> Map<K, List<V>> copy(Map<K, List<V>> map) {
        Map<K, List<V>> result = new LinkedHashMap<>();
        map.forEach((k, v) -> result.put(k, List.copyOf(v)));
        return Collections.unmodifiableMap(result);
    }

    public static Builder builder() { return new Builder(); }

    /** The style the style provider gives for the entity (its default style without an entity). */
    @Override public Style getStyle(LivingEntityPatch<?> entitypatch) {
        Style style = styleProvider.apply(entitypatch);
        return style == null ? Styles.ONE_HAND : style;
    }

    /** For the main hand, a new map of the movement animations of the entity's current style; none for the off hand. */
    @Override public Map<LivingMotion, AnimationManager.AnimationAccessor<? extends StaticAnimation>> getLivingMotionModifier(
            LivingEntityPatch<?> entitypatch, InteractionHand hand) {
        if (hand != InteractionHand.MAIN_HAND) return new HashMap<>();
        return new HashMap<>(livingMotionModifiers.getOrDefault(getStyle(entitypatch), Map.of()));
    }

    /** The combo of the player's current style (the common style's when it has none). */
    @Override public List<AnimationManager.AnimationAccessor<? extends AttackAnimation>> getAutoAttackMotion(PlayerPatch<?> playerpatch) {
        List<AnimationManager.AnimationAccessor<? extends AttackAnimation>> combo = autoAttackMotions.get(getStyle(playerpatch));
        if (combo == null) combo = autoAttackMotions.get(Styles.COMMON);
        return combo == null ? super.getAutoAttackMotion(playerpatch) : combo;
    }

    @Override public Skill getInnateSkill(PlayerPatch<?> playerpatch, ItemStack stack) {
        Function<ItemStack, Skill> skill = innateSkills.get(getStyle(playerpatch));
        if (skill == null) skill = innateSkills.get(Styles.COMMON);
        return skill == null ? null : skill.apply(stack);
    }

    public Map<Style, List<AnimationManager.AnimationAccessor<? extends AttackAnimation>>> getAutoAttackMotions() { return autoAttackMotions; }

    public static class Builder extends CapabilityItem.Builder<Builder> {
        protected Function<LivingEntityPatch<?>, Style> styleProvider = patch -> Styles.ONE_HAND;
        protected final Map<Style, List<AnimationManager.AnimationAccessor<? extends AttackAnimation>>> autoAttackMotions = new LinkedHashMap<>();
        protected final Map<Style, Map<LivingMotion, AnimationManager.AnimationAccessor<? extends StaticAnimation>>> livingMotionModifiers = new LinkedHashMap<>();
        protected final Map<Style, Function<ItemStack, Skill>> innateSkills = new LinkedHashMap<>();
        /**
         * The off-hand flag set here is never passed to the built capability in this stub, so it
         * changes nothing, unlike Epic Fight's weapon capability, which keeps it to decide whether
         * an item may be held in the off hand.
         */
        protected boolean canBePlacedOffhand = true;

        protected Builder() { category(WeaponCategories.SWORD); }

        public Builder styleProvider(Function<LivingEntityPatch<?>, Style> styleProvider) { this.styleProvider = styleProvider; return this; }

        /** The basic-attack combo of a style (replacing the one it had). */
        @SafeVarargs
        public final Builder newStyleCombo(Style style, AnimationManager.AnimationAccessor<? extends AttackAnimation>... animations) {
            List<AnimationManager.AnimationAccessor<? extends AttackAnimation>> combo = new ArrayList<>();
            for (AnimationManager.AnimationAccessor<? extends AttackAnimation> animation : animations) if (animation != null) combo.add(animation);
            autoAttackMotions.put(style, combo);
            return this;
        }

        /** The animation a style plays for a movement (replacing the one it had). */
        public Builder livingMotionModifier(Style style, LivingMotion motion, AnimationManager.AnimationAccessor<? extends StaticAnimation> animation) {
            Map<LivingMotion, AnimationManager.AnimationAccessor<? extends StaticAnimation>> map = livingMotionModifiers.computeIfAbsent(style, s -> new LinkedHashMap<>());
            if (animation == null) map.remove(motion);
            else map.put(motion, animation);
            return this;
        }

        public Builder innateSkill(Style style, Function<ItemStack, Skill> skill) { innateSkills.put(style, skill); return this; }
        public Builder canBePlacedOffhand(boolean canBePlacedOffhand) { this.canBePlacedOffhand = canBePlacedOffhand; return this; }

        @Override public WeaponCapability build() { return new WeaponCapability(this); }
    }
}
