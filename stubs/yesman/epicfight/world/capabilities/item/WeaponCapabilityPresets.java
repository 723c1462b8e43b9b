// Stand-in for Epic Fight (the weapon capability presets, yesman.epicfight.world.capabilities.item): named
// builders of weapon capabilities (epicfight:sword, ...); mods add or change them when the preset registry
// event is fired, and items take the preset their id names (see ItemCapabilityProvider).
package yesman.epicfight.world.capabilities.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import yesman.epicfight.api.animation.LivingMotions;
import yesman.epicfight.api.collider.MultiOBBCollider;
import yesman.epicfight.api.event.EpicFightEventHooks;
import yesman.epicfight.api.event.types.registry.WeaponCapabilityPresetRegistryEvent;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.registry.entries.EpicFightSounds;
import yesman.epicfight.world.capabilities.item.CapabilityItem.Styles;
import yesman.epicfight.world.capabilities.item.CapabilityItem.WeaponCategories;

public final class WeaponCapabilityPresets {
    private static final Map<ResourceLocation, Function<Item, ? extends CapabilityItem.Builder<?>>> PRESETS = new LinkedHashMap<>();

    private WeaponCapabilityPresets() {}

    static {
        // Only these nine presets are stocked here, each with a plain combo of automatic attacks.
        // Epic Fight itself also has presets such as bow, crossbow, trident and shield. Its melee
        // combos also carry dash and air attacks, and it gives those weapons innate skills.
        stock("fist", item -> WeaponCapability.builder().category(WeaponCategories.FIST)
                .newStyleCombo(Styles.ONE_HAND, Animations.FIST_AUTO1, Animations.FIST_AUTO2, Animations.FIST_AUTO3));
        stock("sword", item -> WeaponCapability.builder().category(WeaponCategories.SWORD)
                .collider(new MultiOBBCollider(3, 0.4, 0.4, 0.7, 0.0, 0.0, -0.85)).hitSound(EpicFightSounds.BLADE_HIT.get())
                .newStyleCombo(Styles.ONE_HAND, Animations.SWORD_AUTO1, Animations.SWORD_AUTO2, Animations.SWORD_AUTO3));
        stock("longsword", item -> WeaponCapability.builder().category(WeaponCategories.LONGSWORD).styleProvider(p -> Styles.TWO_HAND)
                .collider(new MultiOBBCollider(3, 0.4, 0.4, 0.9, 0.0, 0.0, -1.05)).hitSound(EpicFightSounds.BLADE_HIT.get()).canBePlacedOffhand(false)
                .newStyleCombo(Styles.TWO_HAND, Animations.LONGSWORD_AUTO1, Animations.LONGSWORD_AUTO2, Animations.LONGSWORD_AUTO3));
        stock("greatsword", item -> WeaponCapability.builder().category(WeaponCategories.GREATSWORD).styleProvider(p -> Styles.TWO_HAND)
                .collider(new MultiOBBCollider(3, 0.5, 0.8, 1.0, 0.0, 0.0, -1.2)).swingSound(EpicFightSounds.WHOOSH_BIG.get())
                .hitSound(EpicFightSounds.BLADE_HIT.get()).canBePlacedOffhand(false)
                .newStyleCombo(Styles.TWO_HAND, Animations.GREATSWORD_AUTO1, Animations.GREATSWORD_AUTO2)
                .livingMotionModifier(Styles.TWO_HAND, LivingMotions.IDLE, Animations.BIPED_HOLD_GREATSWORD)
                .livingMotionModifier(Styles.TWO_HAND, LivingMotions.WALK, Animations.BIPED_WALK_GREATSWORD)
                .livingMotionModifier(Styles.TWO_HAND, LivingMotions.CHASE, Animations.BIPED_WALK_GREATSWORD));
        stock("uchigatana", item -> WeaponCapability.builder().category(WeaponCategories.UCHIGATANA).styleProvider(p -> Styles.TWO_HAND)
                .collider(new MultiOBBCollider(3, 0.4, 0.4, 0.8, 0.0, 0.0, -0.95)).hitSound(EpicFightSounds.BLADE_HIT.get()).canBePlacedOffhand(false)
                .newStyleCombo(Styles.TWO_HAND, Animations.UCHIGATANA_AUTO1, Animations.UCHIGATANA_AUTO2, Animations.UCHIGATANA_AUTO3));
        stock("tachi", item -> WeaponCapability.builder().category(WeaponCategories.TACHI).styleProvider(p -> Styles.TWO_HAND)
                .collider(new MultiOBBCollider(3, 0.4, 0.4, 0.8, 0.0, 0.0, -0.95)).hitSound(EpicFightSounds.BLADE_HIT.get()).canBePlacedOffhand(false)
                .newStyleCombo(Styles.TWO_HAND, Animations.TACHI_AUTO1, Animations.TACHI_AUTO2));
        stock("dagger", item -> WeaponCapability.builder().category(WeaponCategories.DAGGER)
                .collider(new MultiOBBCollider(3, 0.3, 0.3, 0.4, 0.0, 0.0, -0.5)).swingSound(EpicFightSounds.WHOOSH_SMALL.get())
                .hitSound(EpicFightSounds.BLADE_HIT.get())
                .newStyleCombo(Styles.ONE_HAND, Animations.DAGGER_AUTO1, Animations.DAGGER_AUTO2, Animations.DAGGER_AUTO3));
        stock("spear", item -> WeaponCapability.builder().category(WeaponCategories.SPEAR).styleProvider(p -> Styles.TWO_HAND)
                .collider(new MultiOBBCollider(3, 0.4, 0.4, 1.2, 0.0, 0.0, -1.6)).hitSound(EpicFightSounds.BLADE_HIT.get()).canBePlacedOffhand(false)
                .newStyleCombo(Styles.TWO_HAND, Animations.SPEAR_AUTO1, Animations.SPEAR_AUTO2));
        stock("axe", item -> WeaponCapability.builder().category(WeaponCategories.AXE)
                .collider(new MultiOBBCollider(3, 0.4, 0.4, 0.6, 0.0, 0.0, -0.7)).hitSound(EpicFightSounds.BLADE_HIT.get())
                .newStyleCombo(Styles.ONE_HAND, Animations.AXE_AUTO1, Animations.AXE_AUTO2));
    }

    private static void stock(String name, Function<Item, ? extends CapabilityItem.Builder<?>> factory) {
        PRESETS.put(ResourceLocation.fromNamespaceAndPath("epicfight", name), factory);
    }

    /**
     * Fires the preset registry event (EpicFightEventHooks.Registry.WEAPON_CAPABILITY_PRESET) with the live
     * preset map, so listeners may add presets or replace their factories; item capabilities are made anew.
     */
    public static WeaponCapabilityPresetRegistryEvent postRegistryEvent() {
        WeaponCapabilityPresetRegistryEvent event = new WeaponCapabilityPresetRegistryEvent(PRESETS);
        EpicFightEventHooks.Registry.WEAPON_CAPABILITY_PRESET.post(event);
        ItemCapabilityProvider.clear();
        return event;
    }

    /** The preset's factory, or null. */
    public static Function<Item, ? extends CapabilityItem.Builder<?>> get(ResourceLocation preset) { return PRESETS.get(preset); }

    /** The live preset map (changes go to the presets). */
    public static Map<ResourceLocation, Function<Item, ? extends CapabilityItem.Builder<?>>> presets() { return PRESETS; }
}
