package com.bk.arts.art;

import com.bk.arts.BKWeaponArts;
import com.bk.arts.config.ArtConfig;

import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.LivingMotion;
import yesman.epicfight.api.animation.LivingMotions;
import yesman.epicfight.api.animation.types.ComboAttackAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.event.EpicFightEventHooks;
import yesman.epicfight.api.event.types.registry.WeaponCapabilityPresetRegistryEvent;
import yesman.epicfight.world.capabilities.item.CapabilityItem;
import yesman.epicfight.world.capabilities.item.WeaponCapability;

/**
 * Adds stance-style combo and living-motion overrides to every weapon capability preset in an
 * owned namespace, plus dedicated poses for the moonknight greatsword.
 * Registered at the lowest priority on Epic Fight's preset registry event.
 */
public final class ArtPresetHooks {

    private ArtPresetHooks() {}

    public static void init() {
        // The string names this listener. Integer.MIN_VALUE is the lowest priority, as stated
        // above.
        EpicFightEventHooks.Registry.WEAPON_CAPABILITY_PRESET.registerEvent(ArtPresetHooks::onPresetRegistry,
                BKWeaponArts.MOD_ID + ":stance_presets", Integer.MIN_VALUE);
    }

    private static void onPresetRegistry(WeaponCapabilityPresetRegistryEvent event) {
        wrapAll(event.getTypeEntry());
    }

    /** The actual wrapping, split out so it can be exercised without firing Epic Fight events. */
    public static void wrapAll(Map<ResourceLocation, Function<Item, ? extends CapabilityItem.Builder<?>>> presets) {
        // Wrap each owned preset factory so the built capability also carries the stance layers.
        for (Map.Entry<ResourceLocation, Function<Item, ? extends CapabilityItem.Builder<?>>> e : presets.entrySet()) {
            // The original factory is captured in a local. Calling e.getValue() inside the lambda
            // would return the wrapper itself and recurse.
            Function<Item, ? extends CapabilityItem.Builder<?>> original = e.getValue();
            ResourceLocation id = e.getKey();
            // Presets from other namespaces keep their original factories.
            if (!ArtCompatibility.ownsPresetNamespace(id.getNamespace())) continue;
            // Replacing an entry's value is not a structural change, so this is allowed while
            // iterating the entry set.
            e.setValue(item -> withStance(original.apply(item), id, item));
        }
    }

    /** Resolve which stance family this preset wants from its upper-cased path: the family of the
     *  first art the config allows for that category, or null for the generic stance. */
    private static WeaponArts.StanceFamily familyOf(ResourceLocation preset) {
        if (preset == null) return null;
        // The namespace is ignored; "er_animations:katana" becomes the category "KATANA".
        String category = preset.getPath().toUpperCase(Locale.ROOT);
        // The first allowed art in WeaponArt declaration order decides, so reordering that enum
        // can change a preset's family.
        for (WeaponArt art : WeaponArt.values()) {
            WeaponArts.StanceFamily family = WeaponArts.familyOf(art);
            if (family != null && ArtConfig.allows(art, category)) return family;
        }
        return null;
    }

    private record StanceSet(
            AnimationManager.AnimationAccessor<ComboAttackAnimation> attack1,
            AnimationManager.AnimationAccessor<? extends StaticAnimation> hold,
            AnimationManager.AnimationAccessor<? extends StaticAnimation> walk,
            AnimationManager.AnimationAccessor<? extends StaticAnimation> upperHold) {
        boolean complete() { return attack1 != null && hold != null && walk != null && upperHold != null; }
    }

    /** The stance set to apply for a weapon of the given family: its dedicated animations, or the
     *  generic stance when there is no family. A set with any unresolved accessor is rejected as
     *  a whole and the generic stance is used instead. */
    private static StanceSet setFor(WeaponArts.StanceFamily family) {
        StanceSet generic = new StanceSet(ArtAnimations.STANCE_ATTACK1, ArtAnimations.STANCE_HOLD, ArtAnimations.STANCE_WALK, ArtAnimations.STANCE_HOLD_UPPER);
        if (family == null) return generic;
        // The switch must cover every StanceFamily constant; a new family needs its own case here.
        StanceSet s = switch (family) {
            case KATANA -> new StanceSet(ArtAnimations.KATANA_STANCE_ATTACK1, ArtAnimations.KATANA_STANCE_HOLD, ArtAnimations.KATANA_STANCE_WALK, ArtAnimations.KATANA_STANCE_HOLD_UPPER);
            case GREATSWORD -> new StanceSet(ArtAnimations.GS_STANCE_ATTACK1, ArtAnimations.GS_STANCE_HOLD, ArtAnimations.GS_STANCE_WALK, ArtAnimations.GS_STANCE_HOLD_UPPER);
        };
        if (!s.complete()) {
            // The warning is logged each time a capability is built for that family, not once.
            BKWeaponArts.LOGGER.warn("{} stance accessors unresolved (attack1={}, hold={}, walk={}) -- generic stance used for this weapon",
                    family, s.attack1 != null, s.hold != null, s.walk() != null);
            return generic;
        }
        return s;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static CapabilityItem.Builder<?> withStance(CapabilityItem.Builder<?> builder, ResourceLocation preset, Item item) {
        // Builders that are not weapon builders are returned untouched, with no stance layers.
        if (builder instanceof WeaponCapability.Builder weapon) {
            StanceSet s = setFor(familyOf(preset));

            // Stance-style combo: the stance attack in all three slots.
            weapon.newStyleCombo(ArtStyles.STANCE,
                    new AnimationManager.AnimationAccessor[] { s.attack1(), s.attack1(), s.attack1() });

            // Ground locomotion and idle.
            motion(weapon, LivingMotions.IDLE,    s.hold());
            motion(weapon, LivingMotions.WALK,    s.walk());
            motion(weapon, LivingMotions.CHASE,   s.walk());
            motion(weapon, LivingMotions.RUN,     s.walk());
            // Airborne/landing use the upper-body hold.
            motion(weapon, LivingMotions.JUMP,              s.upperHold());
            motion(weapon, LivingMotions.FALL,              s.upperHold());
            motion(weapon, LivingMotions.LANDING_RECOVERY,  s.upperHold());
            motion(weapon, LivingMotions.KNEEL,   s.hold());
            motion(weapon, LivingMotions.SNEAK,   s.walk());
            // Runs after the stance layers so that, for this item, its poses are set last for the
            // same motion slots.
            moonknightPoses(weapon, item);
            return weapon;
        }

        return builder;
    }

    /**
     * The moonknight greatsword's own idle and walk poses, chosen by item id rather than preset id.
     * If its accessors are still unassigned, a warning is logged and the stance layers stay.
     */
    private static void moonknightPoses(WeaponCapability.Builder weapon, Item item) {
        ResourceLocation iid = item == null ? null : BuiltInRegistries.ITEM.getKey(item);
        // Matched on the item's registry id, so any preset that builds this item gets the poses.
        if (iid == null || !"er_animations:moonknight_greatsword".equals(iid.toString())) return;
        // The accessors are checked when the capability is built; if either is unset, the weapon
        // keeps the stance poses above.
        if (MoonAnimations.MOON_IDLE == null || MoonAnimations.MOON_WALK == null) {
            BKWeaponArts.LOGGER.warn("[moonknight] poses NOT wired: accessors unassigned at capability build");
            return;
        }
        // Idle/airborne/kneel = MOON_IDLE; walk/chase/run/sneak = MOON_WALK.
        motion(weapon, LivingMotions.IDLE,   MoonAnimations.MOON_IDLE);
        motion(weapon, LivingMotions.WALK,   MoonAnimations.MOON_WALK);
        motion(weapon, LivingMotions.CHASE,  MoonAnimations.MOON_WALK);
        motion(weapon, LivingMotions.RUN,    MoonAnimations.MOON_WALK);
        motion(weapon, LivingMotions.SNEAK,  MoonAnimations.MOON_WALK);
        motion(weapon, LivingMotions.JUMP,              MoonAnimations.MOON_IDLE);
        motion(weapon, LivingMotions.FALL,              MoonAnimations.MOON_IDLE);
        motion(weapon, LivingMotions.LANDING_RECOVERY,  MoonAnimations.MOON_IDLE);
        motion(weapon, LivingMotions.KNEEL,             MoonAnimations.MOON_IDLE);
    }

    /** Sets the stance style's living-motion override for one motion slot. */
    private static void motion(WeaponCapability.Builder weapon, LivingMotion motion,
                               AnimationManager.AnimationAccessor<? extends StaticAnimation> anim) {
        weapon.livingMotionModifier(ArtStyles.STANCE, motion, anim);
    }
}
