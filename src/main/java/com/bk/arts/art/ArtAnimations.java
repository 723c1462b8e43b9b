/*
 * Builds the mod's stance, stomp, Crucible and moon clips through Epic Fight's animation builder
 * and stores the accessors in public static fields that other classes read. init must run on the
 * mod bus before the registry event fires. build then turns each Strike and Blow timing record
 * into a clip through the hold, walk, action, attack and combo helpers, and attack and combo share
 * phases and finish. Poses under the ER key prefix are looked up by key at the end of build and
 * again at load completion. Only fields still null are filled, so a pose registered later is
 * picked up on the second pass.
 */
package com.bk.arts.art;

import com.bk.arts.BKWeaponArts;
import com.bk.arts.client.ArtTrails;
import com.bk.arts.client.TrailOverrides;
import com.bk.arts.client.UpperHoldLayer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLLoadCompleteEvent;
import net.neoforged.fml.loading.FMLEnvironment;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.property.AnimationProperty;
import yesman.epicfight.api.animation.types.ActionAnimation;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.animation.types.ComboAttackAnimation;
import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.animation.types.EntityState;
import yesman.epicfight.api.animation.types.MovementAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.gameasset.Armatures;
import yesman.epicfight.model.armature.HumanoidArmature;

/**
 * Registers the mod's Epic Fight animations at Epic Fight's animation registration: the stance
 * poses and attacks, stomp, Way of the Crucible and the Moonknight combo, then the roster clips
 * (RosterAnimations) and the greatsword weapon skills (WeaponSkillAnimations). The greatsword and
 * katana stance poses belong to er_animations and resolve by key when that mod is loaded; without it
 * they stay null and ArtPresetHooks falls back to the generic stance.
 */
public final class ArtAnimations {
    /**
     * Blend time in seconds passed to every clip built here, so each transition into one of these
     * poses or attacks takes 0.15 s.
     */
    private static final float CONVERT_TIME = 0.15F;
    /**
     * Key prefix for poses outside this mod's namespace; resolveExternal joins it to a path and
     * looks the key up with AnimationManager.byKey.
     */
    private static final String ER = "er_animations:";

    // Generic stance, used when a weapon's family has no complete set.
    public static AnimationManager.AnimationAccessor<ComboAttackAnimation> STANCE_ATTACK1;
    /**
     * Assigned inside build, so these fields are null until Epic Fight's animation registration
     * has run.
     */
    public static AnimationManager.AnimationAccessor<? extends StaticAnimation> STANCE_HOLD;
    public static AnimationManager.AnimationAccessor<? extends StaticAnimation> STANCE_WALK;
    /**
     * Built with upper set, so on the client UpperHoldLayer is applied to it.
     */
    public static AnimationManager.AnimationAccessor<? extends StaticAnimation> STANCE_HOLD_UPPER;
    // Katana stance: the attacks and upper hold are this mod's, the poses er_animations'.
    public static AnimationManager.AnimationAccessor<ComboAttackAnimation> KATANA_STANCE_ATTACK1;
    /**
     * Built by attack rather than combo, so unlike attack1 it carries the cancel and turning-lock
     * states.
     */
    public static AnimationManager.AnimationAccessor<? extends StaticAnimation> KATANA_STANCE_ATTACK2;
    public static AnimationManager.AnimationAccessor<? extends StaticAnimation> KATANA_STANCE_HOLD_UPPER;
    /**
     * This field and the two below are filled only by resolveExternal; they stay null while the
     * key lookup finds nothing.
     */
    public static AnimationManager.AnimationAccessor<? extends StaticAnimation> KATANA_STANCE_ENTER;
    public static AnimationManager.AnimationAccessor<? extends StaticAnimation> KATANA_STANCE_HOLD;
    public static AnimationManager.AnimationAccessor<? extends StaticAnimation> KATANA_STANCE_WALK;
    // Greatsword stance, split the same way.
    public static AnimationManager.AnimationAccessor<ComboAttackAnimation> GS_STANCE_ATTACK1;
    public static AnimationManager.AnimationAccessor<? extends StaticAnimation> GS_STANCE_ATTACK2;
    public static AnimationManager.AnimationAccessor<? extends StaticAnimation> GS_STANCE_HOLD_UPPER;
    /**
     * Filled only by resolveExternal, like the two walk and hold poses of the katana.
     */
    public static AnimationManager.AnimationAccessor<? extends StaticAnimation> GS_STANCE_HOLD;
    public static AnimationManager.AnimationAccessor<? extends StaticAnimation> GS_STANCE_WALK;
    // Stomp: the brace opens the follow-up window (StompTracker), the attack spends it.
    public static AnimationManager.AnimationAccessor<? extends StaticAnimation> STOMP_BRACE;
    /**
     * Built from the STOMP strike below, with a single blow that makes contact at 0.75 s.
     */
    public static AnimationManager.AnimationAccessor<? extends StaticAnimation> STOMP_ATTACK;

    /** One blow of an attack clip, in clip seconds. */
    private record Blow(float antic, float preDelay, float contact) {}

    /**
     * An attack clip: its blows, when the last one recovers, its end, when combos and skills may
     * cut it, and how far along the blade its trail reaches.
     */
    private record Strike(String path, float recovery, float end, float cancel, double tipZ, Blow... blows) {}

    // Stance attacks. The katana swings fast and short, the greatsword slow and long.
    private static final Strike STANCE_CUT = new Strike("biped/stance/stance_attack1",
            0.70F, 0.90F, 0.60F, -1.8D, new Blow(0.10F, 0.25F, 0.40F));
    /**
     * Traced through phases and attack: one phase from 0 to 0.70 with antic 0.05, preDelay 0.15,
     * contact 0.30 and recovery min(0.55, 0.70) = 0.55. The cancel point of 0.50 is only used when
     * a Strike goes through attack, and this one goes through combo.
     */
    private static final Strike KATANA_CUT = new Strike("biped/katana/katana_stance_attack1",
            0.55F, 0.70F, 0.50F, -1.5D, new Blow(0.05F, 0.15F, 0.30F));
    private static final Strike KATANA_DRAW = new Strike("biped/katana/katana_stance_attack2",
            0.75F, 0.95F, 0.70F, -1.6D, new Blow(0.10F, 0.25F, 0.40F));
    private static final Strike GS_CUT = new Strike("biped/greatsword/greatsword_stance_attack1",
            0.90F, 1.10F, 0.80F, -2.2D, new Blow(0.15F, 0.35F, 0.55F));
    private static final Strike GS_CLEAVE = new Strike("biped/greatsword/greatsword_stance_attack2",
            1.10F, 1.40F, 1.00F, -2.3D, new Blow(0.20F, 0.45F, 0.70F));
    /** Lands 0.75 s in, the 15 ticks WeaponArts gives the stomp's landing morph. */
    private static final Strike STOMP = new Strike("biped/stomp/stomp_attack",
            1.10F, 1.35F, 1.00F, -2.0D, new Blow(0.45F, 0.60F, 0.75F));
    /**
     * Both Crucible strikes keep combos and skills closed until their cancel point, 1.00 s here
     * and 1.10 s for the rush.
     */
    private static final Strike CRUCIBLE_DOWN = new Strike("biped/crucible/crucible_downward",
            1.20F, 1.50F, 1.00F, -2.2D, new Blow(0.30F, 0.50F, 0.70F));
    /**
     * finish compares by reference against this constant to give it the vortex trail, so a copy
     * with equal values would get the stance trail instead.
     */
    private static final Strike CRUCIBLE_ON = new Strike("biped/crucible/crucible_rush",
            1.20F, 1.50F, 1.10F, -2.6D, new Blow(0.10F, 0.30F, 0.90F));

    // The Moonknight combo, under the keys WeaponArts looks them up by.
    private static final String MOON = "biped/moonknight/";
    /**
     * Registered in array order by attack. The last entry traces to three phases: [0, 0.90)
     * recovering at 0.90, [0.90, 1.40) recovering at 1.40, and [1.40, 2.60] recovering at
     * min(2.20, 2.60) = 2.20. Its turning lock runs from 0.30 to 2.20.
     */
    private static final Strike[] MOON_STRIKES = {
            new Strike(MOON + "biped_dash_left_rellana_slice_stab", 0.55F, 0.80F, 0.55F, -2.0D,
                    new Blow(0.05F, 0.15F, 0.30F)),
            new Strike(MOON + "biped_rellana_basic1", 0.65F, 0.90F, 0.65F, -2.0D,
                    new Blow(0.10F, 0.25F, 0.40F)),
            new Strike(MOON + "biped_rellana_afterbasic_spin", 1.05F, 1.30F, 1.05F, -2.0D,
                    new Blow(0.10F, 0.25F, 0.45F), new Blow(0.50F, 0.60F, 0.80F)),
            new Strike(MOON + "biped_dash_right_rellana_slice_upper_slash", 0.85F, 1.00F, 0.85F, -2.0D,
                    new Blow(0.05F, 0.15F, 0.30F), new Blow(0.35F, 0.45F, 0.60F)),
            new Strike(MOON + "biped_rellana_right_upward_slash_cross", 0.95F, 1.20F, 0.95F, -2.0D,
                    new Blow(0.10F, 0.25F, 0.40F), new Blow(0.45F, 0.55F, 0.70F)),
            new Strike(MOON + "biped_rellana_cross_down", 0.95F, 1.30F, 0.95F, -2.0D,
                    new Blow(0.20F, 0.40F, 0.60F)),
            new Strike(MOON + "biped_rellana__backstep_right_upward_slash", 0.90F, 1.15F, 0.90F, -2.0D,
                    new Blow(0.30F, 0.45F, 0.60F)),
            new Strike(MOON + "biped_rellana_upward_cross", 1.00F, 1.25F, 1.00F, -2.0D,
                    new Blow(0.10F, 0.30F, 0.45F), new Blow(0.50F, 0.60F, 0.75F)),
            new Strike(MOON + "biped_rellana_knights_demise", 2.20F, 2.60F, 2.20F, -2.2D,
                    new Blow(0.30F, 0.55F, 0.80F), new Blow(0.90F, 1.05F, 1.25F), new Blow(1.40F, 1.60F, 1.90F))};
    /** Dash steps (their chained attack follows at the end, MoonDashChain) and the pre-ult. */
    private static final String[] MOON_STEPS = {MOON + "biped_dash_left", MOON + "biped_dash_right"};
    /**
     * Used as both ready and end, so a step blocks skills and movement for its whole 0.40 s.
     */
    private static final float STEP_END = 0.40F;
    private static final String MOON_PREULT = MOON + "biped_rellana_preult";
    /**
     * Skills open at 1.00 s while movement stays locked until 1.20 s.
     */
    private static final float PREULT_READY = 1.00F, PREULT_END = 1.20F;
    /** The brace lets the follow-up (a skill) through from here. */
    private static final float BRACE_READY = 0.35F, BRACE_END = 0.80F;

    private ArtAnimations() {}

    /**
     * Hooks the registration into Epic Fight's animation registry event on the mod bus, registers the
     * stance style, and resolves the er_animations poses once loading is complete.
     */
    public static void init(IEventBus modBus) {
        // Registers the style enum from the same entry point, since init runs at mod construction.
        ArtStyles.register();
        modBus.addListener(ArtAnimations::onAnimationRegistry);
        modBus.addListener(ArtAnimations::onLoadComplete);
    }

    private static void onAnimationRegistry(AnimationManager.AnimationRegistryEvent event) {
        // Every accessor build creates is keyed under MOD_ID, which is the namespace isOwnClip
        // tests for.
        event.newBuilder(BKWeaponArts.MOD_ID, ArtAnimations::build);
    }

    /** er_animations may register after this mod; by the end of loading every mod has. */
    private static void onLoadComplete(FMLLoadCompleteEvent event) {
        resolveExternal();
    }

    /** Clips of this mod always play at their own speed. */
    public static boolean isOwnClip(DynamicAnimation animation) {
        if (animation == null) return false;
        // The real animation is checked rather than the passed one, so a link or wrapper counts by
        // the clip it plays; a null at any step gives false.
        AssetAccessor<? extends StaticAnimation> real = animation.getRealAnimation();
        ResourceLocation id = real == null ? null : real.registryName();
        return id != null && BKWeaponArts.MOD_ID.equals(id.getNamespace());
    }

    private static void build(AnimationManager.AnimationBuilder builder) {
        // The cast gives phases the toolR joint that each phase attaches to.
        HumanoidArmature biped = (HumanoidArmature) Armatures.BIPED.get();

        STANCE_HOLD = hold(builder, "biped/stance/stance_hold", false);
        STANCE_WALK = walk(builder, "biped/stance/stance_walk");
        STANCE_HOLD_UPPER = hold(builder, "biped/stance/stance_hold_upper", true);
        STANCE_ATTACK1 = combo(builder, biped, STANCE_CUT);

        KATANA_STANCE_ATTACK1 = combo(builder, biped, KATANA_CUT);
        KATANA_STANCE_ATTACK2 = attack(builder, biped, KATANA_DRAW);
        KATANA_STANCE_HOLD_UPPER = hold(builder, "biped/katana/katana_stance_hold_upper", true);

        GS_STANCE_ATTACK1 = combo(builder, biped, GS_CUT);
        GS_STANCE_ATTACK2 = attack(builder, biped, GS_CLEAVE);
        GS_STANCE_HOLD_UPPER = hold(builder, "biped/greatsword/greatsword_stance_hold_upper", true);

        STOMP_BRACE = action(builder, "biped/stomp/stomp_brace", BRACE_READY, BRACE_END);
        STOMP_ATTACK = attack(builder, biped, STOMP);

        CrucibleAnimations.CRUCIBLE_DOWNWARD = attack(builder, biped, CRUCIBLE_DOWN);
        CrucibleAnimations.CRUCIBLE_RUSH = attack(builder, biped, CRUCIBLE_ON);

        MoonAnimations.MOON_IDLE = hold(builder, MOON + "biped_rellana_idle", false);
        MoonAnimations.MOON_WALK = walk(builder, MOON + "biped_rellana_walk");
        // The step and pre-ult accessors are not stored; these clips are reached by their registry
        // keys.
        for (String step : MOON_STEPS) action(builder, step, STEP_END, STEP_END);
        action(builder, MOON_PREULT, PREULT_READY, PREULT_END);
        for (Strike strike : MOON_STRIKES) attack(builder, biped, strike);
        // TrailOverrides, UpperHoldLayer and ArtTrails are used only under this client check, so a
        // dedicated server never calls them.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            // The Crucible's blows glow like its embers.
            TrailOverrides.register(CrucibleAnimations.CRUCIBLE_DOWNWARD, 1.0F, 0.62F, 0.25F);
            TrailOverrides.register(CrucibleAnimations.CRUCIBLE_RUSH, 1.0F, 0.62F, 0.25F);
        }

        // The roster and weapon-skill clips go into the same builder, so they share this mod's
        // namespace.
        RosterAnimations.build(builder);
        WeaponSkillAnimations.build(builder);
        // Runs the first lookup pass; a pose that is not yet registered stays null until
        // onLoadComplete tries again.
        resolveExternal();
    }

    /** Fills the er_animations poses that are registered by now; later calls fill the rest. */
    private static void resolveExternal() {
        // Each field is looked up only while it is null, so a pose found on the first pass is
        // never replaced on the second.
        if (GS_STANCE_HOLD == null) GS_STANCE_HOLD = AnimationManager.byKey(ER + "biped/greatsword/greatsword_stance_hold");
        if (GS_STANCE_WALK == null) GS_STANCE_WALK = AnimationManager.byKey(ER + "biped/greatsword/greatsword_stance_walk");
        if (KATANA_STANCE_ENTER == null) KATANA_STANCE_ENTER = AnimationManager.byKey(ER + "biped/katana/katana_stance_enter");
        if (KATANA_STANCE_HOLD == null) KATANA_STANCE_HOLD = AnimationManager.byKey(ER + "biped/katana/katana_stance_hold");
        if (KATANA_STANCE_WALK == null) KATANA_STANCE_WALK = AnimationManager.byKey(ER + "biped/katana/katana_stance_walk");
    }

    /** A looping pose; an upper one is layered over the legs' own motion (jumping, falling). */
    private static AnimationManager.AnimationAccessor<StaticAnimation> hold(AnimationManager.AnimationBuilder builder,
            String path, boolean upper) {
        return builder.nextAccessor(path, created -> {
            // The true argument makes the pose repeat.
            StaticAnimation animation = new StaticAnimation(CONVERT_TIME, true, created, Armatures.BIPED);
            if (upper && FMLEnvironment.dist == Dist.CLIENT) UpperHoldLayer.apply(animation);
            return animation;
        });
    }

    private static AnimationManager.AnimationAccessor<MovementAnimation> walk(AnimationManager.AnimationBuilder builder,
            String path) {
        // Walk clips loop and take no convert time argument, unlike hold.
        return builder.nextAccessor(path, created -> new MovementAnimation(true, created, Armatures.BIPED));
    }

    /** A move without a blow: rooted until its end, with skills held back until ready. */
    private static AnimationManager.AnimationAccessor<ActionAnimation> action(AnimationManager.AnimationBuilder builder,
            String path, float ready, float end) {
        return builder.nextAccessor(path, created -> {
            ActionAnimation animation = new ActionAnimation(CONVERT_TIME, created, Armatures.BIPED);
            // These four states cover [0, end) and skills are closed over [0, ready). For the
            // stomp brace that means skills from 0.35 s, while movement is locked and combos are
            // blocked until 0.80 s.
            animation.newTimePair(0.0F, end).addStateRemoveOld(EntityState.MOVEMENT_LOCKED, true);
            animation.newTimePair(0.0F, end).addStateRemoveOld(EntityState.UPDATE_LIVING_MOTION, false);
            animation.newTimePair(0.0F, end).addStateRemoveOld(EntityState.INACTION, true);
            animation.newTimePair(0.0F, end).addStateRemoveOld(EntityState.COMBO_ATTACKS_DOABLE, false);
            animation.newTimePair(0.0F, ready).addStateRemoveOld(EntityState.SKILL_EXECUTABLE, false);
            return animation;
        });
    }

    /** An art's attack: combos and skills wait for its cancel point, aim locks from its first blow. */
    private static AnimationManager.AnimationAccessor<AttackAnimation> attack(AnimationManager.AnimationBuilder builder,
            HumanoidArmature biped, Strike strike) {
        return builder.nextAccessor(strike.path(), created -> {
            // phases runs inside the factory, so the phase array is built when the accessor
            // creates the clip.
            AttackAnimation animation = new AttackAnimation(CONVERT_TIME, created, Armatures.BIPED, phases(biped, strike));
            animation.newTimePair(0.0F, strike.cancel()).addStateRemoveOld(EntityState.COMBO_ATTACKS_DOABLE, false);
            animation.newTimePair(0.0F, strike.cancel()).addStateRemoveOld(EntityState.SKILL_EXECUTABLE, false);
            // The turning lock starts at the first blow's anticipation. For GS_CLEAVE it runs from
            // 0.20 to 1.10, while combos and skills stay closed from 0 to 1.00.
            animation.newTimePair(strike.blows()[0].antic(), strike.recovery())
                    .addStateRemoveOld(EntityState.TURNING_LOCKED, true);
            return finish(animation, strike);
        });
    }

    /** The stance combo's swing: an ordinary combo attack the basic-attack key plays in stance. */
    private static AnimationManager.AnimationAccessor<ComboAttackAnimation> combo(AnimationManager.AnimationBuilder builder,
            HumanoidArmature biped, Strike strike) {
        // Gets no cancel or turning states, only finish's speed properties and trail, unlike
        // attack.
        return builder.nextAccessor(strike.path(), created -> finish(
                new ComboAttackAnimation(CONVERT_TIME, created, Armatures.BIPED, phases(biped, strike)), strike));
    }

    /**
     * One main-hand phase per blow: a phase runs from where the last one ended to the next blow's
     * anticipation (the clip's end for the last blow), and recovers there (at the strike's
     * recovery for the last blow).
     */
    private static AttackAnimation.Phase[] phases(HumanoidArmature biped, Strike strike) {
        Blow[] blows = strike.blows();
        AttackAnimation.Phase[] phases = new AttackAnimation.Phase[blows.length];
        float start = 0.0F;
        // For a two-blow strike with antics 0.10 and 0.50, recovery 1.05 and end 1.30, this gives
        // phases [0, 0.50] recovering at 0.50 and [0.50, 1.30] recovering at 1.05.
        for (int i = 0; i < blows.length; i++) {
            boolean last = i == blows.length - 1;
            float end = last ? strike.end() : blows[i + 1].antic();
            // min keeps the last phase's recovery from passing the clip end when a Strike lists a
            // recovery later than its end.
            float recovery = last ? Math.min(strike.recovery(), end) : end;
            phases[i] = new AttackAnimation.Phase(start, blows[i].antic(), blows[i].preDelay(), blows[i].contact(),
                    recovery, end, InteractionHand.MAIN_HAND, biped.toolR, null);
            // Each phase begins where the previous one ended, so the phases cover the clip without
            // gaps.
            start = end;
        }
        return phases;
    }

    /** A fixed play speed for every blow, and the silver stance trail. */
    private static <A extends AttackAnimation> A finish(A animation, Strike strike) {
        // A zero factor and a basis of 1.0 are what give every blow the fixed play speed described
        // above, whatever the weapon's attack speed.
        animation.addProperty(AnimationProperty.AttackAnimationProperty.ATTACK_SPEED_FACTOR, 0.0F);
        animation.addProperty(AnimationProperty.AttackAnimationProperty.BASIS_ATTACK_SPEED, 1.0F);
        if (FMLEnvironment.dist == Dist.CLIENT) {
            // The trail spans from the first blow's preDelay to the last blow's contact, so for
            // the three-blow finisher it runs from 0.55 s to 1.90 s.
            Blow first = strike.blows()[0], last = strike.blows()[strike.blows().length - 1];
            // The rush sweeps wide, so it gets the long vortex trail.
            if (strike == CRUCIBLE_ON) ArtTrails.addVortex(animation, first.preDelay(), last.contact());
            else ArtTrails.addStance(animation, first.preDelay(), last.contact(), strike.tipZ());
        }
        return animation;
    }
}
