package com.bk.arts.art;

import com.bk.arts.BKWeaponArts;
import com.bk.arts.config.ArtConfig;
import com.bk.arts.mana.ManaPools;
import com.bk.arts.mana.OwnArtMana;
import com.bk.arts.portable.BkWeaponSkills;
import com.bk.arts.portable.PortableArts;
import com.bk.arts.portable.PortableErArts;
import com.bk.arts.portable.RosterArtSkill;
import com.bk.arts.scroll.ArtCatalogue;
import com.bk.arts.scroll.ArtStamp;
import com.bk.arts.vfx.effect.Morphs;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;
import yesman.epicfight.world.capabilities.item.CapabilityItem;
import yesman.epicfight.world.capabilities.item.WeaponCategory;

/**
 * Server-side dispatch of weapon-art inputs: the Greatsword and Katana stances, the
 * Moonknight combo, stomp, Way of the Crucible and Colossus Slayer, plus the stamped
 * skills arbitrated around them.
 */
public final class WeaponArts {

    public enum StanceFamily {GREATSWORD, KATANA}

    // ---- constants shared across the arts ---------------------------------

    /** Stamina spent per weapon-art action. */
    public static final float STANCE_ATTACK_STAMINA = 2.0F;

    /** Delay, in ticks, handed to the plain stomp's landing morph. */
    private static final int STOMP_CONTACT_TICKS = 15;
    public static final float ART_MANA_COST = 10f;

    /** Length of the Crucible follow-up window, in ticks. */
    private static final int CRUCIBLE_WINDOW_TICKS = 68;
    /**
     * Players who just threw the downward blow, mapped to the game tick the follow-up
     * window shuts.
     */
    private static final Map<UUID, Long> CRUCIBLE_WINDOW = new ConcurrentHashMap<>();

    /**
     * Duration of the katana entry stance, taken from the entry clip's length in ticks
     * (at least 3). Falls back to 3 ticks if the entry clip does not resolve.
     */
    private static long katanaEntryTicks() {
        AnimationManager.AnimationAccessor<? extends StaticAnimation> entry = ArtAnimations.KATANA_STANCE_ENTER;
        if (entry == null || entry.get() == null) return 3;
        // getTotalTime() is in seconds and a server tick is 1/20 s, so a 0.42 s clip gives
        // ceil(8.4) = 9 ticks. The floor of 3 keeps a very short clip from making a near-zero
        // entry lock.
        return Math.max(3, (long) Math.ceil(entry.get().getTotalTime() * 20f));
    }

    private WeaponArts() {
    }

    // ---- resolving the held weapon ----------------------------------------

    /** The art bound to the entity's held weapon, or null if it carries none. */
    public static WeaponArt artOf(LivingEntity entity) {
        if (entity == null) return null;
        ItemStack held = entity.getMainHandItem();
        // Compatibility is checked before the category, so a disallowed item gets no art even if
        // it is stamped.
        if (!ArtCompatibility.allows(held)) return null;
        // No category, no art: a non-weapon held item carries none.
        WeaponCategory category = categoryOf(held);
        if (category == null) return null;

        // An explicit stamp wins over the category default.
        String stamped = ArtStamp.get(held);
        WeaponArt art = ArtCatalogue.art(stamped);

        // Otherwise fall back to the category's configured default art.
        if (art == null) art = ArtConfig.defaultArtFor(category.toString());

        if (art == null) return null;

        PlayerPatch<?> patch = EpicFightCapabilities.getEntityPatch(entity, PlayerPatch.class);

        // A stamp that names the stack's default art is checked as an item-bound art.
        if (stamped != null && stamped.equals(DefaultArts.forStack(held))) {
            // A stamp naming the stack's own default art is checked with the item-bound rule. Any
            // other resolved art, stamped or category default, must pass fitsWeapon.
            return art.fitsItemBound(patch, held) ? art : null;
        }

        // Any other art must fit the weapon.
        return art.fitsWeapon(patch, held) ? art : null;
    }

    /** EpicFight's weapon category for whatever is held in the main hand. */
    private static WeaponCategory categoryOf(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return null;
        CapabilityItem item = EpicFightCapabilities.getItemStackCapability(stack);
        if (item == null) return null;
        return item.getWeaponCategory();
    }

    // ---- stance families --------------------------------------------------

    /** Which stance family backs the given art, or null if it is not a stance art. */
    public static StanceFamily familyOf(WeaponArt art) {
        if (art == null) return null;
        // This switch expression has no default, so every WeaponArt constant must appear here. A
        // new constant will not compile until it is placed in a family or mapped to null.
        return switch (art) {
            case STANCE, STANCE_MOONLIGHT, MOONKNIGHT_STANCE -> StanceFamily.GREATSWORD;
            case KATANA_STANCE, KATANA_STANCE_MAGIC -> StanceFamily.KATANA;
            case STOMP, WAY_OF_CRUCIBLE, COLOSSUS_SLAYER -> null;
        };
    }

    /** Offers an input with no modifiers. */
    public static void input(ServerPlayer player, ArtInput input) {
        input(player, input, 0);
    }

    /**
     * Requests a cast of the stamped skill through the arts slot. Returns whether a
     * stamped container was found.
     */
    private static boolean castStampedArt(ServerPlayerPatch patch, ServerPlayer player) {
        SkillContainer c = stampedContainer(patch, player);
        if (c == null) return false;
        c.requestCasting(patch, null);
        return true;
    }

    /**
     * Starts the stamped roster art from a single action if every gate allows it;
     * returns whether the cast went through and the roster skill owns the session.
     */
    public static boolean trySingleActionArt(ServerPlayer player) {
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
        // Every gate must pass before the arts slot is touched. In particular, an active stance or
        // any pending follow-up blocks a single-action start, so it cannot cut into a stomp,
        // Crucible or weapon-skill window.
        if (patch == null || !player.isAlive() || player.isSpectator() || player.getVehicle() != null
                || patch.getPlayerMode() != PlayerPatch.PlayerMode.EPICFIGHT
                || !patch.getEntityState().canUseSkill()
                || patch.getHoldingSkill() != null
                || StanceTracker.isInStance(player) || followUpPending(player)) return false;
        SkillContainer c = stampedContainer(patch, player);
        if (c == null || !(c.getSkill() instanceof RosterArtSkill skill)
                || !skill.canStartWithOneAction(player)) return false;
        // True only when the cast is accepted and the roster skill has taken the session. An
        // accepted cast that did not claim the session still reports false.
        return c.requestCasting(patch, null) && skill.ownsSession(player);
    }

    /** The arts-slot container, if it holds exactly the skill stamped on the main-hand item. */
    private static SkillContainer stampedContainer(ServerPlayerPatch patch, ServerPlayer player) {
        String id = PortableArts.redirect(ArtStamp.get(player.getMainHandItem()));
        if (id == null) return null;
        SkillContainer c = patch.getSkill(ArtSkillSlot.ART);
        if (c == null || c.getSkill() == null) return null;
        var reg = c.getSkill().getRegistryName();
        if (reg == null || !id.equals(reg.toString())) return null;
        // The slot's registry name must equal the redirected stamp id, and the slot must also hold
        // the very instance the catalogue returns for it. Another skill registered under the same
        // name is rejected.
        return ArtCatalogue.skill(id) == c.getSkill() ? c : null;
    }

    /** Whether the held weapon bears a stamped skill object rather than a built-in art. */
    private static boolean carriesStampedSkill(ServerPlayer player) {
        String id = PortableArts.redirect(ArtStamp.get(player.getMainHandItem()));
        // True only for ids that resolve to a skill object but to no built-in WeaponArt. An id
        // known to both counts as a built-in art.
        return id != null && ArtCatalogue.skill(id) != null && ArtCatalogue.art(id) == null;
    }

    /**
     * Way of the Crucible: a grounded press throws the downward blow and opens a
     * follow-up window; the next input inside it plays the rush.
     */
    private static void crucible(ServerPlayerPatch patch, ServerPlayer player, ArtInput input) {
        if (input == ArtInput.ART_RELEASE) return;

        // The open-window check comes before the press and ground checks. Any non-release input,
        // even a click in mid-air, spends the window on the rush.
        if (crucibleFollowUpOpen(player)) {
            crucibleFollowUp(patch, player);
            return;
        }
        if (input != ArtInput.ART_PRESS) return;
        if (!player.onGround()) return;
        if (playCrucible(patch, player, CrucibleAnimations.CRUCIBLE_DOWNWARD))
            openCrucibleWindow(player);
    }

    /**
     * Whether any follow-up is waiting on the player: a stomp open for its follow-up,
     * a Crucible window open for its rush, or a portable weapon skill's follow-up.
     */
    public static boolean followUpPending(ServerPlayer player) {
        return StompTracker.canFollowUp(player)
                || crucibleFollowUpOpen(player)
                || BkWeaponSkills.followUpPending(player);
    }

    private static void openCrucibleWindow(ServerPlayer player) {
        // The deadline is absolute game time. A window opened at tick 1000 closes after tick 1068,
        // so with the inclusive check below it spans 69 ticks.
        CRUCIBLE_WINDOW.put(player.getUUID(), player.serverLevel().getGameTime() + CRUCIBLE_WINDOW_TICKS);
    }

    /** Whether the player's Crucible follow-up window is still open. */
    public static boolean crucibleFollowUpOpen(ServerPlayer player) {
        if (player == null) return false;

        Long deadline = CRUCIBLE_WINDOW.get(player.getUUID());
        // Entries are never pruned by time; a stale deadline simply fails this comparison until
        // the next window overwrites it.
        return deadline != null && player.serverLevel().getGameTime() <= deadline;
    }

    /** Spend the open Crucible on its rush. */
    public static void crucibleFollowUp(ServerPlayerPatch patch, ServerPlayer player) {
        // The window is removed before the rush is tried, so it is spent even if the rush is then
        // refused for stamina or mana.
        CRUCIBLE_WINDOW.remove(player.getUUID());
        playCrucible(patch, player, CrucibleAnimations.CRUCIBLE_RUSH);
    }

    /**
     * Plays the downward Crucible directly, with no stamina or mana cost, when the
     * player is grounded, and opens its follow-up window.
     */
    public static void castCrucibleStrike(ServerPlayerPatch patch) {
        if (patch == null || patch.getOriginal() == null || !patch.getOriginal().onGround()
                || CrucibleAnimations.CRUCIBLE_DOWNWARD == null) return;
        // This path skips stamina and mana and the window opens whatever play does; only grounding
        // and a resolved clip are required.
        WeaponArtActivity.play(patch, CrucibleAnimations.CRUCIBLE_DOWNWARD, 0f);
        openCrucibleWindow(patch.getOriginal());
    }

    /** The spell asking after a follow-up: spend an open Crucible on its rush. */
    public static void spellFollowUpCrucible(ServerPlayer player) {
        if (!crucibleFollowUpOpen(player)) return;
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
        if (patch != null) crucibleFollowUp(patch, player);
    }

    private static boolean playCrucible(ServerPlayerPatch patch, ServerPlayer player,
            AnimationManager.AnimationAccessor<? extends StaticAnimation> anim) {
        if (anim == null) return false;

        boolean creative = player.isCreative();
        // Stamina is checked before mana is taken, so a stamina shortfall never burns mana.
        // Creative mode skips both costs.
        if (!creative && !patch.hasStamina(STANCE_ATTACK_STAMINA)) return false;
        if (!creative && !ManaPools.tryConsume(player, OwnArtMana.cost("way_of_crucible", player))) {
            player.displayClientMessage(Component.literal("Not enough mana."), true);
            return false;
        }

        WeaponArtActivity.play(patch, anim, 0f);
        // The check uses the raw 2.0 cost but the deduction uses the modified consume, which may
        // be larger; the clamp keeps stamina from going below zero.
        if (!creative) patch.setStamina(Math.max(0f, patch.getStamina() - patch.getModifiedStaminaConsume(STANCE_ATTACK_STAMINA)));
        return true;
    }

    /**
     * Colossus Slayer: one press plays the greatsword clip, grounded or airborne.
     */
    private static void colossusSlayer(ServerPlayerPatch patch, ServerPlayer player) {
        AnimationManager.AnimationAccessor<? extends StaticAnimation> anim = AnimationManager.byKey(
                "er_animations:biped/greatsword/greatsword_colossus_slayer");
        if (anim == null) return;

        boolean creative = player.isCreative();
        // Same order as the Crucible: stamina is checked first, mana is taken next, and stamina is
        // deducted only after the clip starts.
        if (!creative && !patch.hasStamina(STANCE_ATTACK_STAMINA)) return;
        if (!creative && !ManaPools.tryConsume(player, OwnArtMana.cost("colossus_slayer", player))) {
            player.displayClientMessage(Component.literal("Not enough mana."), true);
            return;
        }

        WeaponArtActivity.play(patch, anim, 0f);
        if (!creative) patch.setStamina(Math.max(0f, patch.getStamina() - patch.getModifiedStaminaConsume(STANCE_ATTACK_STAMINA)));
    }

    // ---- Moonknight Stance ------------------------------------------------

    /**
     * A clip to play, the clip chained after it (if any), and the combo step it
     * leaves behind.
     */
    record MoonPick(String clip, String chained, MoonMove next) {}

    private enum MoonMove {
        UPWARD_CROSS, LEFT1, LEFT2, RIGHT1, RIGHT2, PREULT
    }

    static final String MOON = "bks_weapon_arts:biped/moonknight/";
    // Moonknight clip keys.
    private static final String MOON_U_CROSS      = MOON + "biped_rellana_upward_cross";
    private static final String MOON_CROSS_DOWN   = MOON + "biped_rellana_cross_down";
    private static final String MOON_DASH_L_STAB  = MOON + "biped_dash_left_rellana_slice_stab";
    private static final String MOON_BASIC1       = MOON + "biped_rellana_basic1";
    private static final String MOON_SPIN         = MOON + "biped_rellana_afterbasic_spin";
    private static final String MOON_DASH_R_SLASH = MOON + "biped_dash_right_rellana_slice_upper_slash";
    private static final String MOON_R_CROSS      = MOON + "biped_rellana_right_upward_slash_cross";
    private static final String MOON_BACKSTEP     = MOON + "biped_rellana__backstep_right_upward_slash";
    private static final String MOON_DASH_L_STEP  = MOON + "biped_dash_left";
    private static final String MOON_DASH_R_STEP  = MOON + "biped_dash_right";
    private static final String MOON_PREULT       = MOON + "biped_rellana_preult";
    private static final String MOON_DEMISE       = MOON + "biped_rellana_knights_demise";

    /** Per player, the combo step the last move left. */
    private static final Map<UUID, MoonMove> MOON_COMBO = new ConcurrentHashMap<>();

    private static void moonStance(ServerPlayerPatch patch, ServerPlayer player, ArtInput input, int mods) {
        switch (input) {
            case ART_PRESS -> {
                // A grounded press opens the stance with a fresh combo.
                if (player.onGround()) {
                    // Only a grounded press resets the combo and the dash chain and enters the
                    // stance with a zero entry lock. A press in the air changes nothing.
                    MOON_COMBO.remove(player.getUUID());
                    MoonDashChain.clear(player);
                    StanceTracker.enter(player, 0L);
                }
            }
            case ART_RELEASE -> {
                // Release always drops the combo and the chain, whether or not the player was in
                // the stance.
                MOON_COMBO.remove(player.getUUID());
                MoonDashChain.clear(player);
                StanceTracker.exit(player);
            }
            case RIGHT_CLICK, ALT_CLICK -> {
                if (!StanceTracker.isInStance(player)) return;
                // While a dash chain holds the lock, the click is held for it.
                if (MoonDashChain.locked(player)) {
                    MoonDashChain.holdClick(player, input, mods);
                    return;
                }
                // Alt click plays the pre-ult, or the demise right after it; other
                // clicks advance the combo.
                commitMoonMove(patch, player, input == ArtInput.ALT_CLICK
                        ? (MOON_COMBO.get(player.getUUID()) == MoonMove.PREULT
                            ? new MoonPick(MOON_DEMISE, null, null)
                            : new MoonPick(MOON_PREULT, null, MoonMove.PREULT))
                        : moonMoveFor(MOON_COMBO.get(player.getUUID()), mods));
            }
            default -> {
            }
        }
    }

    /**
     * Plays the pick and, if it played, advances the player's combo to the pick's
     * next step, or ends the combo. A move that fails to play leaves the combo where
     * it stands.
     */
    private static void commitMoonMove(ServerPlayerPatch patch, ServerPlayer player, MoonPick pick) {
        // A refused move leaves the step unchanged. A failed demise therefore keeps PREULT, and
        // the next alt tries the demise again.
        if (playMoonMove(patch, player, pick)) {
            if (pick.next() == null) MOON_COMBO.remove(player.getUUID());
            else MOON_COMBO.put(player.getUUID(), pick.next());
        }
    }

    private static boolean playMoonMove(ServerPlayerPatch patch, ServerPlayer player, MoonPick pick) {
        // Clicks are refused during the stance's exit lock, and also when the stance is not
        // active.
        if (!StanceTracker.isInStance(player) || StanceTracker.exitLocked(player)) return false;

        AnimationManager.AnimationAccessor<? extends StaticAnimation> anim = AnimationManager.byKey(pick.clip());
        if (anim == null) {
            BKWeaponArts.LOGGER.warn("moonknight clip did not resolve: {}", pick.clip());
            return false;
        }

        boolean creative = player.isCreative();
        if (!creative && !patch.hasStamina(STANCE_ATTACK_STAMINA)) return false;
        if (!creative && !ManaPools.tryConsume(player, OwnArtMana.cost("moonknight_stance", player))) {
            player.displayClientMessage(Component.literal("Not enough mana."), true);
            return false;
        }

        WeaponArtActivity.play(patch, anim, 0f);
        if (!creative) patch.setStamina(Math.max(0f, patch.getStamina() - patch.getModifiedStaminaConsume(STANCE_ATTACK_STAMINA)));
        // The chain is locked even for a pick with no chained clip; a follow-up clip is queued
        // only when the pick has one.
        MoonDashChain.lock(player, pick.clip(), pick.chained());
        if (pick.chained() != null) MoonDashChain.queue(player, pick.clip(), pick.chained());
        return true;
    }

    /** The move this click fires. */
    private static MoonPick moonMoveFor(MoonMove combo, int mods) {
        // Modifier bits: 4 dash left, 8 dash right, 2 backstep; 0 is a plain click.
        boolean left = (mods & ArtInput.DIR_A) != 0;
        // Any bit set, including bits other than these three, makes the click non-plain. With mods
        // 6 (left and back), left wins, because the direction checks below run left, right, back.
        boolean right = (mods & ArtInput.DIR_D) != 0;
        boolean back = (mods & ArtInput.DIR_S) != 0;
        boolean plain = mods == 0;

        // No step or PREULT means there is no continuation, and the click falls through to a fresh
        // opener.
        MoonPick next = combo == null ? null : switch (combo) {
            case PREULT -> null;
            // After the upward cross only a click with no dash or backstep bits continues, into
            // the cross-down, which ends the combo.
            case UPWARD_CROSS -> !left && !right && !back
                    ? new MoonPick(MOON_CROSS_DOWN, null, null) : null;
            // Left chain: dash-left opener, then a left or plain click for basic1, then another
            // for the spin, which ends the combo. A right click instead starts the right opener.
            case LEFT1 -> left || plain
                    ? new MoonPick(MOON_BASIC1, null, MoonMove.LEFT2) : null;
            case LEFT2 -> left || plain
                    ? new MoonPick(MOON_SPIN, null, null) : null;
            case RIGHT1 -> right || plain
                    ? new MoonPick(MOON_R_CROSS, null, MoonMove.RIGHT2) : null;
            case RIGHT2 -> right || plain
                    ? new MoonPick(MOON_CROSS_DOWN, null, null) : null;
        };
        if (next != null) return next;

        // No continuation: a fresh opener picked by the dash direction.
        if (left) return new MoonPick(MOON_DASH_L_STEP, MOON_DASH_L_STAB, MoonMove.LEFT1);
        if (right) return new MoonPick(MOON_DASH_R_STEP, MOON_DASH_R_SLASH, MoonMove.RIGHT1);
        // The backstep opener leaves no step, so the click after it starts a new opener.
        if (back) return new MoonPick(MOON_BACKSTEP, null, null);

        // The default opener for a plain or unmatched click.
        return new MoonPick(MOON_U_CROSS, null, MoonMove.UPWARD_CROSS);
    }

    // ---- stances ----------------------------------------------------------

    private static void stance(ServerPlayer player, ArtInput input, WeaponArt art) {
        StanceFamily family = familyOf(art);
        switch (input) {
            case ART_PRESS -> {
                if (!player.onGround()) return;
                boolean wasInStance = StanceTracker.isInStance(player);
                // The greatsword uses a fixed 6-tick entry lock; the katana's lock follows its
                // entry clip's length.
                StanceTracker.enter(player, family == StanceFamily.KATANA ? katanaEntryTicks() : 6L);
                // The entry clip plays only on the transition into the stance, so pressing again
                // while already in it does not replay it.
                if (family == StanceFamily.KATANA && !wasInStance && StanceTracker.isInStance(player)) {
                    ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
                    if (patch != null) WeaponArtActivity.play(patch, ArtAnimations.KATANA_STANCE_ENTER, 0f);
                }
            }
            case ART_RELEASE -> StanceTracker.exit(player);
            case RIGHT_CLICK -> { // the stance follow-up attack
                if (StanceTracker.entryLocked(player) || StanceTracker.exitLocked(player)) return;
                if (!StanceTracker.isInStance(player)) return;
                ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
                boolean creative = player.isCreative();
                // Short-circuit order means mana is taken only once stamina is confirmed. Mana is
                // the stance cost, not a per-art cost.
                if (patch == null || (!creative && (!patch.hasStamina(STANCE_ATTACK_STAMINA) || !ManaPools.tryConsume(player, OwnArtMana.stanceCost(player))))) return;
                WeaponArtActivity.play(patch,
                        family == StanceFamily.KATANA ? ArtAnimations.KATANA_STANCE_ATTACK2 : ArtAnimations.GS_STANCE_ATTACK2,
                        0f);
                if (!creative) patch.setStamina(Math.max(0f, patch.getStamina() - patch.getModifiedStaminaConsume(STANCE_ATTACK_STAMINA)));
            }
            default -> {
            }
        }
    }

    // ---- stomp ------------------------------------------------------------

    public static void beginStomp(ServerPlayer player) {
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
        if (patch != null) stomp(patch, player, false);
    }

    /** The spell asking for a follow-up: spend an open stomp window. */
    public static void spellFollowUpStomp(ServerPlayer player) {
        if (player == null || !StompTracker.canFollowUp(player)) return;
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
        if (patch != null) stomp(patch, player, false);
    }

    private static void stomp(ServerPlayerPatch patch, ServerPlayer player, boolean force) {
        boolean followUp = StompTracker.canFollowUp(player);
        // With force set, only an open follow-up can proceed.
        if (force && !followUp) return;

        float cost = WeaponArt.STOMP.staminaCost();
        if (!patch.hasStamina(cost)) return;
        // A follow-up may be thrown in mid-air, but a fresh brace needs the ground. This path has
        // no creative bypass for stamina or mana.
        if (!followUp && !player.onGround()) return;
        if (!ManaPools.tryConsume(player, OwnArtMana.cost("stomp", player))) return;

        if (followUp) {
            // The follow-up is closed before anything plays, so one window yields at most one
            // follow-up.
            StompTracker.closeFollowUp(player);
            WeaponArtActivity.play(patch, ArtAnimations.STOMP_ATTACK, 0f);
            String hosted = PortableErArts.takePendingStomp(player.getUUID());
            if (hosted != null) {
                // A pending spell-hosted stomp throws its payload.
                PortableErArts.throwStompPayload(patch, hosted);
            } else {
                // Otherwise the plain stomp morph at contact.
                PortableErArts.morphAt(patch, Morphs.Skill.STOMP,
                        STOMP_CONTACT_TICKS, 0.5f, 90f, 1.8d, 0d);
            }
        } else {
            WeaponArtActivity.play(patch, ArtAnimations.STOMP_BRACE, 0f);
            PortableErArts.clearPendingStomp(player.getUUID()); // a fresh brace starts with no pending payload
        }
        // Both the brace and the follow-up pay the stomp's own stamina cost, clamped at zero.
        patch.setStamina(Math.max(0f, patch.getStamina() - patch.getModifiedStaminaConsume(cost)));
    }

    // ---- input dispatch ---------------------------------------------------

    /** Whether the stack is stamped with the Moonknight Stance. */
    public static boolean isMoonWeapon(ItemStack stack) {
        return stack != null && !stack.isEmpty()
                && WeaponArt.MOONKNIGHT_STANCE.id().equalsIgnoreCase(ArtStamp.get(stack));
    }

    /** Offer a fired input to the weapon art; mods carries the dash-direction bits. */
    public static void input(ServerPlayer player, ArtInput input, int mods) {
        ServerPlayerPatch sp = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
        // Only players in Epic Fight mode who are not spectating get art dispatch.
        if (sp == null || sp.getPlayerMode() != PlayerPatch.PlayerMode.EPICFIGHT) return;
        if (player.isSpectator()) return;

        // A roster art skill may claim the input first.
        if (RosterArtSkill.handleInput(player, input)) return;

        // Attack and right-button releases are not dispatched.
        if (input == ArtInput.ATTACK_RELEASE || input == ArtInput.RIGHT_RELEASE) return;

        // While an elemental strike is open the attack click spends it, buffered
        // until a basic attack is possible; otherwise the attack click is ignored.
        if (input == ArtInput.ATTACK_CLICK) {
            if (!BkWeaponSkills.strikeOpen(player)) return;
            if (!sp.getEntityState().canBasicAttack()) {
                // The click is held rather than dropped, so the strike fires once a basic attack
                // becomes possible again.
                ArtInputBuffer.hold(player, input, mods, 45);
                return;
            }
            BkWeaponSkills.castElementalStrike(sp);
            return;
        }

        // An open stomp follow-up with a pending payload takes the art press.
        if (input == ArtInput.ART_PRESS && StompTracker.canFollowUp(player)
                && PortableErArts.hasPendingStomp(player.getUUID())) {
            stomp(sp, player, input == ArtInput.RIGHT_CLICK);
            return;
        }

        // A pending follow-up buffers blocked inputs longer.
        boolean followUpPending = followUpPending(player);

        // A release clears the buffered press unless a follow-up is waiting.
        if (input == ArtInput.ART_RELEASE) {
            // Releases are never buffered and are not held back by the skill block; they continue
            // to dispatch below.
            if (!followUpPending) ArtInputBuffer.clearPress(player);
        } else if (!sp.getEntityState().canUseSkill()) {
            // While skills are blocked, Moonknight stance clicks wait in the dash
            // chain; anything else is buffered.
            if ((input == ArtInput.RIGHT_CLICK || input == ArtInput.ALT_CLICK)
                    && StanceTracker.isInStance(player) && isMoonWeapon(player.getMainHandItem())) {
                MoonDashChain.holdClick(player, input, mods);
            } else {
                // The hold is longer (45) while a follow-up is waiting than otherwise (8), so a
                // press made during recovery can still catch the window.
                ArtInputBuffer.hold(player, input, mods,
                        followUpPending ? 45 : 8);
            }
            return;
        }

        // The Moonknight weapon dispatches every input through its own stance.
        if (isMoonWeapon(player.getMainHandItem())) {
            moonStance(sp, player, input, mods);
            return;
        }
        // An open Crucible window takes any non-release input.
        if (input != ArtInput.ART_RELEASE && crucibleFollowUpOpen(player)) {
            crucibleFollowUp(sp, player);
            return;
        }
        // The art press casts a stamped skill held in the arts slot.
        if (input == ArtInput.ART_PRESS && castStampedArt(sp, player)) return;
        // A release fires any held charge.
        if (input == ArtInput.ART_RELEASE && (PortableErArts.releaseCharge(sp, player)
                || BkWeaponSkills.releaseCharge(sp, player))) return;
        // A weapon that bears a stamped skill takes no built-in art on the same key.
        if (carriesStampedSkill(player)) return;
        WeaponArt art = artOf(player);
        if (art == null) return;

        switch (art) {
            case STANCE_MOONLIGHT, STANCE, KATANA_STANCE, KATANA_STANCE_MAGIC -> stance(player, input, art);
            case MOONKNIGHT_STANCE -> moonStance(sp, player, input, mods);
            // Stomp reacts only to the art press. Its follow-up also arrives through a press,
            // routed through stomp above.
            case STOMP -> { if (input == ArtInput.ART_PRESS) stomp(sp, player, false); }
            case WAY_OF_CRUCIBLE -> crucible(sp, player, input);
            case COLOSSUS_SLAYER -> { if (input == ArtInput.ART_PRESS) colossusSlayer(sp, player); }
            default -> {
            }
        }
    }
}
