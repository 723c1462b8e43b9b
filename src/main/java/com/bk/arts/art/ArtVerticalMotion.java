/*
 * Gives the listed airborne clips vertical root motion and no-gravity periods. The AIR table holds
 * the no-gravity time windows for each clip id. attach installs those windows on the animation
 * along with a custom coordinate getter. The getter keeps the model's normal horizontal movement
 * but replaces the vertical part with the change in the root joint's world-oriented height.
 * Heights below zero are clamped, so the entity never follows the root below its starting level.
 * Clips not in the table are left unchanged.
 */
package com.bk.arts.art;

import java.util.Map;

import yesman.epicfight.api.animation.TransformSheet;
import yesman.epicfight.api.animation.property.AnimationProperty;
import yesman.epicfight.api.animation.property.MoveCoordFunctions;
import yesman.epicfight.api.animation.types.ActionAnimation;
import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.utils.TimePairList;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.api.utils.math.Vec3f;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/** Vertical movement and no-gravity windows for the listed airborne Art clips. */
public final class ArtVerticalMotion {
    private ArtVerticalMotion() {}

    /**
     * Each value is read as consecutive start/end pairs in seconds. The waterfowl_dance attack1
     * entry holds three windows and savage_claws holds two. Map.ofEntries rejects a duplicate key
     * when the class initializes.
     */
    private static final Map<String, TimePairList> AIR = Map.ofEntries(
            Map.entry("biped_weapon_skill_blade_of_death_attack1", TimePairList.create(new float[]{0.6f, 2.0001f})),
            Map.entry("biped_weapon_skill_bloodhound_finesse_attack1", TimePairList.create(new float[]{0.85f, 1.2501f})),
            Map.entry("biped_weapon_skill_lightspeed_slash_attack1", TimePairList.create(new float[]{0.8f, 1.5501f})),
            Map.entry("biped_weapon_skill_lightspeed_slash_attack1_early_release", TimePairList.create(new float[]{0f, 0.5501f})),
            Map.entry("biped_weapon_skill_magma_guillotine_attack1", TimePairList.create(new float[]{0.65f, 1.4001f})),
            Map.entry("biped_weapon_skill_messmer_assault_attack1", TimePairList.create(new float[]{0.4f, 1.8501f})),
            Map.entry("biped_weapon_skill_messmer_assault_attack2", TimePairList.create(new float[]{0.05f, 0.5001f})),
            Map.entry("biped_weapon_skill_messmer_assault_attack3", TimePairList.create(new float[]{0f, 1.1001f})),
            Map.entry("biped_weapon_skill_spinning_gravity_thrust_attack1", TimePairList.create(new float[]{0.3f, 3.6001f})),
            Map.entry("biped_weapon_skill_spinning_gravity_thrust_attack2", TimePairList.create(new float[]{0f, 0.6501f})),
            Map.entry("biped_weapon_skill_the_poison_flower_blooms_twice_attack1", TimePairList.create(new float[]{0.25f, 1.2001f})),
            Map.entry("biped_weapon_skill_thundercloud_form_attack1", TimePairList.create(new float[]{0.25f, 2.7001f})),
            Map.entry("biped_weapon_skill_thundercloud_form_attack1_early_release", TimePairList.create(new float[]{0f, 0.3001f})),
            Map.entry("biped_weapon_skill_waterfowl_dance_attack1",
                    TimePairList.create(new float[]{0.2f, 1.4001f, 1.55f, 1.8501f, 2f, 2.4001f})),
            Map.entry("biped_weapon_skill_waterfowl_dance_attack2", TimePairList.create(new float[]{0.5f, 0.8501f})),
            Map.entry("biped_weapon_skill_waterfowl_dance_attack3", TimePairList.create(new float[]{0.15f, 1.0001f})),
            Map.entry("biped_weapon_skill_wolf_assault_attack1", TimePairList.create(new float[]{0.45f, 1.3501f})),
            Map.entry("biped_weapon_skill_storm_assault_attack1", TimePairList.create(new float[]{0.55f, 1.6501f})),
            Map.entry("biped_weapon_skill_crucible_wings_attack1", TimePairList.create(new float[]{0.25f, 1.6501f})),
            Map.entry("biped_weaponart_wing_stance_heavy", TimePairList.create(new float[]{0.25f, 0.9001f})),
            Map.entry("biped_weaponart_wild_strikes_heavy_040070", TimePairList.create(new float[]{0.4f, 1.0001f})),
            Map.entry("biped_weaponart_onze_followup1", TimePairList.create(new float[]{1f, 1.5501f})),
            Map.entry("biped_weaponart_onze_followup2", TimePairList.create(new float[]{0.3f, 1.2001f})),
            Map.entry("biped_weaponart_dragonwound_slash", TimePairList.create(new float[]{0.5f, 1.6501f})),
            Map.entry("biped_weaponart_loretta_slash", TimePairList.create(new float[]{0.65f, 1.5501f})),
            Map.entry("biped_weaponart_angels_wings", TimePairList.create(new float[]{0.65f, 1.5501f})),
            Map.entry("biped_weaponart_bloodblade_dance_initial", TimePairList.create(new float[]{1.05f, 1.6001f})),
            Map.entry("biped_weaponart_ancient_lightning_spear_040000", TimePairList.create(new float[]{0.4f, 2.4501f})),
            Map.entry("biped_weaponart_frenzyflame_thrust_040000", TimePairList.create(new float[]{0.55f, 1.6501f})),
            Map.entry("biped_weaponart_promised_consort_040020", TimePairList.create(new float[]{0.65f, 1.4501f})),
            Map.entry("biped_weaponart_rominas_purification_040000", TimePairList.create(new float[]{0.4f, 3.0501f})),
            Map.entry("biped_weaponart_ember_3_36420", TimePairList.create(new float[]{0.75f, 1.6001f})),
            Map.entry("biped_weaponart_savage_claws_040000",
                    TimePairList.create(new float[]{0.7f, 0.8501f, 1.8f, 2.4501f})),
            Map.entry("biped_weaponart_blinkbolt_longhaft_040010", TimePairList.create(new float[]{0.2f, 1.0001f})),
            Map.entry("biped_weaponart_dragonwound_slash_release", TimePairList.create(new float[]{0f, 0.5501f})),
            Map.entry("lions_claw", TimePairList.create(new float[]{0.35f, 0.9001f})));

    /**
     * An id that is not in the table adds no properties, so this can be called for every clip.
     */
    public static void attach(ActionAnimation action, String id) {
        TimePairList noGravity = AIR.get(id);
        if (noGravity == null) return;
        // Vertical movement is enabled so that the y component returned by displacement actually
        // moves the entity.
        action.addProperty(AnimationProperty.ActionAnimationProperty.MOVE_VERTICAL, true);
        action.addProperty(AnimationProperty.ActionAnimationProperty.NO_GRAVITY_TIME, noGravity);
        // This replaces the default coordinate getter; displacement still calls MODEL_COORD itself
        // for the horizontal part.
        action.addProperty(AnimationProperty.ActionAnimationProperty.COORD_GET,
                (MoveCoordFunctions.MoveCoordGetter) ArtVerticalMotion::displacement);
    }

    private static Vec3f displacement(DynamicAnimation animation, LivingEntityPatch<?> patch,
                                      TransformSheet transform, float start, float end) {
        // The x and z values from the standard model coordinates are kept unchanged; only y is
        // overwritten below.
        Vec3f original = MoveCoordFunctions.MODEL_COORD.get(animation, patch, transform, start, end);
        if (animation.isLinkAnimation()) {
            // Link animations keep only the horizontal movement.
            original.y = 0.0F;
            return original;
        }
        // Only orientation is needed: translation and scale are removed from the model matrix, and
        // then the root joint's local rotation is applied.
        OpenMatrix4f world = patch.getModelMatrix(1.0F).removeTranslation().removeScale()
                .mulBack(patch.getArmature().rootJoint.getLocalTransform().removeTranslation());
        // These are the root translation heights at the start and end of this step, rotated into
        // world orientation, so only their y values are compared.
        float previous = OpenMatrix4f.transform3v(world, transform.getInterpolatedTransform(start).translation(), null).y;
        float current = OpenMatrix4f.transform3v(world, transform.getInterpolatedTransform(end).translation(), null).y;
        // The step's vertical movement is the clamped height difference, not the model's own y.
        original.y = riseDelta(previous, current);
        return original;
    }

    /** Change in root height, with heights below zero counted as zero. */
    public static float riseDelta(float previousRootY, float currentRootY) {
        // For example, going from -0.2 to 0.3 gives 0.3, and going from 0.5 to -0.1 gives -0.5.
        // The entity can descend back to zero but no lower.
        return Math.max(0.0F, currentRootY) - Math.max(0.0F, previousRootY);
    }
}
