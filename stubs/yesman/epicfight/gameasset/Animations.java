// Stand-in for Epic Fight (yesman.epicfight.gameasset.Animations): the stock animations. Epic Fight's
// keyframe assets are not here, so each is a blank clip of a plausible length (attacks: one phase on the
// main hand's tool joint, their collider the held item's).
package yesman.epicfight.gameasset;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.ActionAnimation;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.animation.types.ComboAttackAnimation;
import yesman.epicfight.api.animation.types.EmptyAnimation;
import yesman.epicfight.api.animation.types.EntityState;
import yesman.epicfight.api.animation.types.MovementAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.model.armature.HumanoidArmature;

/**
 * Only a few of Epic Fight's stock animations are declared here; Epic Fight's class declares many
 * more, such as death and swimming clips.
 */
public final class Animations {
    /** What plays when nothing plays: its own accessor, id 0, "epicfight:empty". */
    public static final EmptyAnimation EMPTY_ANIMATION = new EmptyAnimation();

    public static final AnimationManager.AnimationAccessor<StaticAnimation> BIPED_IDLE = loop("biped/living/idle", 2.0F);
    public static final AnimationManager.AnimationAccessor<StaticAnimation> BIPED_WALK = loop("biped/living/walk", 1.16F);
    public static final AnimationManager.AnimationAccessor<MovementAnimation> BIPED_RUN = movement("biped/living/run", 0.7F);
    public static final AnimationManager.AnimationAccessor<MovementAnimation> BIPED_SNEAK = movement("biped/living/sneak", 1.0F);
    public static final AnimationManager.AnimationAccessor<StaticAnimation> BIPED_JUMP = once("biped/living/jump", 0.4F);
    public static final AnimationManager.AnimationAccessor<StaticAnimation> BIPED_FALL = loop("biped/living/fall", 0.4F);
    public static final AnimationManager.AnimationAccessor<StaticAnimation> BIPED_KNEEL = loop("biped/living/kneel", 1.0F);
    public static final AnimationManager.AnimationAccessor<StaticAnimation> BIPED_LANDING = once("biped/living/landing", 0.3F);
    public static final AnimationManager.AnimationAccessor<StaticAnimation> BIPED_HOLD_GREATSWORD = loop("biped/living/hold_greatsword", 2.0F);
    public static final AnimationManager.AnimationAccessor<MovementAnimation> BIPED_WALK_GREATSWORD = movement("biped/living/walk_greatsword", 1.16F);

    public static final AnimationManager.AnimationAccessor<ActionAnimation> BIPED_HIT_SHORT = hit("biped/combat/hit_short", 0.5F, 1);
    public static final AnimationManager.AnimationAccessor<ActionAnimation> BIPED_HIT_LONG = hit("biped/combat/hit_long", 0.85F, 2);
    public static final AnimationManager.AnimationAccessor<ActionAnimation> BIPED_KNOCKDOWN = hit("biped/combat/knockdown", 2.0F, 3);

    public static final AnimationManager.AnimationAccessor<ComboAttackAnimation> FIST_AUTO1 = combo("biped/combat/fist_auto1", 0.1F, 0.15F, 0.3F, 0.45F);
    public static final AnimationManager.AnimationAccessor<ComboAttackAnimation> FIST_AUTO2 = combo("biped/combat/fist_auto2", 0.1F, 0.15F, 0.3F, 0.45F);
    public static final AnimationManager.AnimationAccessor<ComboAttackAnimation> FIST_AUTO3 = combo("biped/combat/fist_auto3", 0.15F, 0.2F, 0.4F, 0.6F);
    public static final AnimationManager.AnimationAccessor<ComboAttackAnimation> SWORD_AUTO1 = combo("biped/combat/sword_auto1", 0.15F, 0.25F, 0.4F, 0.7F);
    public static final AnimationManager.AnimationAccessor<ComboAttackAnimation> SWORD_AUTO2 = combo("biped/combat/sword_auto2", 0.15F, 0.25F, 0.4F, 0.7F);
    public static final AnimationManager.AnimationAccessor<ComboAttackAnimation> SWORD_AUTO3 = combo("biped/combat/sword_auto3", 0.25F, 0.35F, 0.55F, 0.9F);
    public static final AnimationManager.AnimationAccessor<ComboAttackAnimation> LONGSWORD_AUTO1 = combo("biped/combat/longsword_auto1", 0.2F, 0.3F, 0.5F, 0.8F);
    public static final AnimationManager.AnimationAccessor<ComboAttackAnimation> LONGSWORD_AUTO2 = combo("biped/combat/longsword_auto2", 0.2F, 0.3F, 0.5F, 0.8F);
    public static final AnimationManager.AnimationAccessor<ComboAttackAnimation> LONGSWORD_AUTO3 = combo("biped/combat/longsword_auto3", 0.3F, 0.4F, 0.65F, 1.0F);
    public static final AnimationManager.AnimationAccessor<ComboAttackAnimation> GREATSWORD_AUTO1 = combo("biped/combat/greatsword_auto1", 0.35F, 0.5F, 0.75F, 1.2F);
    public static final AnimationManager.AnimationAccessor<ComboAttackAnimation> GREATSWORD_AUTO2 = combo("biped/combat/greatsword_auto2", 0.35F, 0.5F, 0.75F, 1.2F);
    public static final AnimationManager.AnimationAccessor<ComboAttackAnimation> UCHIGATANA_AUTO1 = combo("biped/combat/uchigatana_auto1", 0.1F, 0.2F, 0.35F, 0.6F);
    public static final AnimationManager.AnimationAccessor<ComboAttackAnimation> UCHIGATANA_AUTO2 = combo("biped/combat/uchigatana_auto2", 0.1F, 0.2F, 0.35F, 0.6F);
    public static final AnimationManager.AnimationAccessor<ComboAttackAnimation> UCHIGATANA_AUTO3 = combo("biped/combat/uchigatana_auto3", 0.2F, 0.3F, 0.5F, 0.85F);
    public static final AnimationManager.AnimationAccessor<ComboAttackAnimation> TACHI_AUTO1 = combo("biped/combat/tachi_auto1", 0.2F, 0.3F, 0.5F, 0.8F);
    public static final AnimationManager.AnimationAccessor<ComboAttackAnimation> TACHI_AUTO2 = combo("biped/combat/tachi_auto2", 0.2F, 0.3F, 0.5F, 0.8F);
    public static final AnimationManager.AnimationAccessor<ComboAttackAnimation> DAGGER_AUTO1 = combo("biped/combat/dagger_auto1", 0.05F, 0.1F, 0.2F, 0.35F);
    public static final AnimationManager.AnimationAccessor<ComboAttackAnimation> DAGGER_AUTO2 = combo("biped/combat/dagger_auto2", 0.05F, 0.1F, 0.2F, 0.35F);
    public static final AnimationManager.AnimationAccessor<ComboAttackAnimation> DAGGER_AUTO3 = combo("biped/combat/dagger_auto3", 0.1F, 0.15F, 0.3F, 0.5F);
    public static final AnimationManager.AnimationAccessor<ComboAttackAnimation> SPEAR_AUTO1 = combo("biped/combat/spear_auto1", 0.2F, 0.3F, 0.5F, 0.8F);
    public static final AnimationManager.AnimationAccessor<ComboAttackAnimation> SPEAR_AUTO2 = combo("biped/combat/spear_auto2", 0.2F, 0.3F, 0.5F, 0.8F);
    public static final AnimationManager.AnimationAccessor<ComboAttackAnimation> AXE_AUTO1 = combo("biped/combat/axe_auto1", 0.2F, 0.3F, 0.5F, 0.8F);
    public static final AnimationManager.AnimationAccessor<ComboAttackAnimation> AXE_AUTO2 = combo("biped/combat/axe_auto2", 0.2F, 0.3F, 0.5F, 0.8F);

    private Animations() {}

    private static ResourceLocation id(String path) { return ResourceLocation.fromNamespaceAndPath("epicfight", path); }

    private static AnimationManager.AnimationAccessor<StaticAnimation> loop(String path, float length) {
        return AnimationManager.register(id(path), accessor -> {
            StaticAnimation animation = new StaticAnimation(0.1F, true, accessor, Armatures.BIPED);
            // The clip's length is set by hand here, while Epic Fight's clips take their length
            // from their keyframe data when loaded.
            animation.setTotalTime(length);
            return animation;
        });
    }

    private static AnimationManager.AnimationAccessor<StaticAnimation> once(String path, float length) {
        return AnimationManager.register(id(path), accessor -> {
            StaticAnimation animation = new StaticAnimation(0.1F, false, accessor, Armatures.BIPED);
            animation.setTotalTime(length);
            return animation;
        });
    }

    private static AnimationManager.AnimationAccessor<MovementAnimation> movement(String path, float length) {
        return AnimationManager.register(id(path), accessor -> {
            MovementAnimation animation = new MovementAnimation(true, accessor, Armatures.BIPED);
            animation.setTotalTime(length);
            return animation;
        });
    }

    /** A stagger: an action locking the entity for its length, with the hurt level of its stun. */
    private static AnimationManager.AnimationAccessor<ActionAnimation> hit(String path, float length, int hurtLevel) {
        return AnimationManager.register(id(path), accessor -> {
            ActionAnimation animation = new ActionAnimation(0.05F, accessor, Armatures.BIPED);
            animation.setTotalTime(length);
            animation.newTimePair(0.0F, length).addState(EntityState.HURT_LEVEL, hurtLevel);
            if (hurtLevel >= 3) animation.newTimePair(0.0F, length * 0.75F).addState(EntityState.KNOCKDOWN, true);
            return animation;
        });
    }

    /** A one-phase main-hand combo step: hits in [preDelay, contact), free after recovery. */
    private static AnimationManager.AnimationAccessor<ComboAttackAnimation> combo(String path, float antic, float preDelay, float contact, float recovery) {
        return AnimationManager.register(id(path), accessor -> {
            HumanoidArmature biped = Armatures.BIPED.get();
            float end = recovery + 0.2F;
            return new ComboAttackAnimation(0.1F, accessor, Armatures.BIPED,
                    new AttackAnimation.Phase(0.0F, antic, preDelay, contact, recovery, end, InteractionHand.MAIN_HAND, biped.toolR, null));
        });
    }
}
