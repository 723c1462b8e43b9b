// Stand-in for Epic Fight (yesman.epicfight.world.capabilities.item.CapabilityItem): what Epic Fight knows
// about an item: its weapon category, its style, sounds, collider, combo and movement animations.
package yesman.epicfight.world.capabilities.item;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.LivingMotion;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.collider.Collider;
import yesman.epicfight.api.collider.MultiOBBCollider;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.registry.entries.EpicFightSounds;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

public class CapabilityItem {
    /** The collider of a bare hand (or of an item that is no weapon). */
    public static final Collider FIST_COLLIDER = new MultiOBBCollider(2, 0.4, 0.4, 0.4, 0.0, 0.0, 0.0);
    /** What every item without a capability has. */
    public static final CapabilityItem EMPTY = new CapabilityItem(CapabilityItem.builder());

    protected final WeaponCategory weaponCategory;
    protected final Collider collider;
    protected final SoundEvent swingSound, hitSound, smashingSound;

    protected CapabilityItem(Builder<?> builder) {
        this.weaponCategory = builder.category;
        this.collider = builder.collider;
        this.swingSound = builder.swingSound;
        this.hitSound = builder.hitSound;
        this.smashingSound = builder.smashingSound;
    }

    public static Builder<?> builder() { return new PlainBuilder(); }

    public boolean isEmpty() { return this == EMPTY; }
    public WeaponCategory getWeaponCategory() { return weaponCategory; }

    /** The style the entity holds the item in; an item that is no weapon is held in the common style. */
    public Style getStyle(LivingEntityPatch<?> entitypatch) { return Styles.COMMON; }

    /** The movement animations the item replaces for the entity's hand (none here). */
    public Map<LivingMotion, AnimationManager.AnimationAccessor<? extends StaticAnimation>> getLivingMotionModifier(LivingEntityPatch<?> entitypatch, InteractionHand hand) {
        return new HashMap<>();
    }

    /** The basic-attack combo for the player's current style: a bare-hand combo here. */
    public List<AnimationManager.AnimationAccessor<? extends AttackAnimation>> getAutoAttackMotion(PlayerPatch<?> playerpatch) {
        return List.of(Animations.FIST_AUTO1, Animations.FIST_AUTO2, Animations.FIST_AUTO3);
    }

    /** The weapon skill of the item for the player (none here). */
    public Skill getInnateSkill(PlayerPatch<?> playerpatch, ItemStack stack) { return null; }

    public Collider getWeaponCollider() { return collider; }
    public SoundEvent getSwingSound(InteractionHand hand) { return swingSound; }
    public SoundEvent getHitSound() { return hitSound; }
    public SoundEvent getSmashingSound() { return smashingSound; }

    @Override public String toString() { return getClass().getSimpleName() + "[" + weaponCategory + "]"; }

    public enum WeaponCategories implements WeaponCategory {
        NOT_WEAPON, AXE, FIST, GREATSWORD, HOE, PICKAXE, SHOVEL, SWORD, UCHIGATANA, SPEAR, TACHI, TRIDENT, LONGSWORD, DAGGER, SHIELD, RANGED
    }

    public enum Styles implements Style {
        COMMON(true), ONE_HAND(true), TWO_HAND(false), MOUNT(true), RANGED(false), SHEATH(false), OCHS(false);

        private final boolean canUseOffhand;

        Styles(boolean canUseOffhand) { this.canUseOffhand = canUseOffhand; }

        @Override public boolean canUseOffhand() { return canUseOffhand; }
    }

    public static class Builder<B extends Builder<B>> {
        protected WeaponCategory category = WeaponCategories.NOT_WEAPON;
        protected Collider collider = FIST_COLLIDER;
        protected SoundEvent swingSound = EpicFightSounds.WHOOSH.get();
        protected SoundEvent hitSound = EpicFightSounds.BLUNT_HIT.get();
        protected SoundEvent smashingSound = EpicFightSounds.BLUNT_HIT_HARD.get();

        @SuppressWarnings("unchecked")
        protected B self() { return (B) this; }

        public B category(WeaponCategory category) { this.category = category; return self(); }
        public B collider(Collider collider) { this.collider = collider; return self(); }
        public B swingSound(SoundEvent sound) { this.swingSound = sound; return self(); }
        public B hitSound(SoundEvent sound) { this.hitSound = sound; return self(); }

        public CapabilityItem build() { return new CapabilityItem(this); }
    }

    private static final class PlainBuilder extends Builder<PlainBuilder> {}
}
