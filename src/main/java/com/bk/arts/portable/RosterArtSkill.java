/*
 * Runs multi-stage weapon arts on the server as a per-player Session that walks a stage graph: a
 * cast plays the entry stage clip, then client inputs and the player tick decide which stage plays
 * next. Arts either follow timeline connections or, when an assembled control profile exists,
 * profile rules keyed by button state, which can include a held stance with no clip. When a queued
 * step must be paid for, the tick sets the session's committing flag and asks the skill container
 * to cast. canExecute, isExecutableState, manaCost and cast then all read the queued target from
 * that session before startOwned replaces it. Sessions end when the weapon stack, level or
 * eligibility changes, when the clip disappears, when elapsed time runs backwards, or when the
 * clip finishes without a continuation starting. Event listeners block basic attacks and rival
 * skill casts while this art owns the mouse.
 */
package com.bk.arts.portable;

import com.bk.arts.art.ArtInput;
import com.bk.arts.art.ArtInputBuffer;
import com.bk.arts.art.ArtInputState;
import com.bk.arts.art.ArtRecoveryInputs;
import com.bk.arts.art.ArtSkillSlot;
import com.bk.arts.art.GoldBreakerTiming;
import com.bk.arts.art.RosterAnimations;
import com.bk.arts.art.RosterArtControls;
import com.bk.arts.art.RosterArtInputs;
import com.bk.arts.art.RosterStances;
import com.bk.arts.art.RosterTimeline;
import com.bk.arts.art.WeaponArtActivity;
import com.bk.arts.config.SkillCostConfig;
import com.bk.arts.scroll.ArtCatalogue;
import com.bk.arts.scroll.ArtStamp;
import com.bk.arts.vfx.effect.RosterEffectBindings;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.animation.types.LinkAnimation;
import yesman.epicfight.api.event.EntityEventListener;
import yesman.epicfight.api.event.EpicFightEventHooks;
import yesman.epicfight.api.event.IdentifierProvider;
import yesman.epicfight.api.event.types.player.ComboAttackEvent;
import yesman.epicfight.api.event.types.player.SkillCastEvent;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.skill.SkillCategories;
import yesman.epicfight.skill.SkillCategory;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.weaponinnate.WeaponInnateSkill;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

public final class RosterArtSkill extends PortableArtSkill {
    /**
     * One session per player, keyed weakly so a discarded player object can be collected with its
     * session. A new session for the same player replaces the old one, which is how tick and cast
     * detect that a stage change happened.
     */
    private static final Map<ServerPlayer, Session> SESSIONS = new WeakHashMap<>();
    /**
     * Tags both listeners registered in onInitiate so they can be removed together, on
     * re-initiation and in onRemoved.
     */
    private static final IdentifierProvider IGNITION_CLICK_ID = IdentifierProvider.constant(
            "bks_weapon_arts:ghostflame_mouse_attack");
    /**
     * Supplies the art name, the entry stage and the id used to find this skill in the catalogue.
     */
    private final RosterArtSkills.Entry entry;

    public RosterArtSkill(WeaponInnateSkill.Builder<?> builder, RosterArtSkills.Entry entry) {
        // The activation callback does not use this instance; cast resolves the skill through the
        // catalogue, so it only acts when the catalogue maps the entry id to a RosterArtSkill.
        super(builder, patch -> cast(patch, entry), PortableErArts.BLANK_ICON);
        this.entry = entry;
    }

    private boolean ownsIgnitionSession(ServerPlayerPatch patch) {
        Session session = SESSIONS.get(patch.getOriginal());
        if (session == null || session.skill != this || !sameWeapon(patch.getOriginal(), session)
                || !eligible(patch, this)) return false;
        if ("ghostflame_ignition".equals(entry.art())) return true;
        RosterArtControls.Profile assembled = RosterArtControls.profile(entry.art());
        return assembled != null && session.artHeld && !assembled.rules(session.stage, "light").isEmpty();
    }

    @Override
    public boolean canExecute(SkillContainer container) {
        if (!super.canExecute(container)) return false;
        // Non-server patches pass once the base check does; eligibility and session rules are
        // enforced only for server patches.
        if (!(container.getExecutor() instanceof ServerPlayerPatch patch)) return true;
        if (!eligible(patch, this)) return false;
        Session session = SESSIONS.get(patch.getOriginal());
        // While a session runs, a fresh cast is refused; the only cast allowed is the one tick or
        // tickAssembled requests for this same skill with committing set.
        return session == null || (session.skill == this && session.committing);
    }

    @Override
    public boolean isExecutableState(PlayerPatch<?> patch) {
        if (patch.getOriginal() instanceof ServerPlayer player) {
            Session session = SESSIONS.get(player);
            // During a commit only spectator mode and the entity state's canUseSkill gate the
            // cast, and the base check is skipped.
            if (session != null && session.skill == this && session.committing) {
                return !player.isSpectator() && patch.getEntityState().canUseSkill();
            }
        }
        return super.isExecutableState(patch);
    }

    public float manaCost(PlayerPatch<?> patch) {
        // The stage whose clip decides the cost: the entry stage for a fresh cast, the queued
        // connection's target during a timeline commit, or the assembled rule's target during an
        // assembled commit, which wins when both are set.
        String stage = entry.entryStage();
        if (patch.getOriginal() instanceof ServerPlayer player) {
            Session session = SESSIONS.get(player);
            if (session != null && session.skill == this && session.committing && session.queued != null) {
                stage = session.queued.to();
            }
            if (session != null && session.skill == this && session.committing && session.assembledQueued != null) {
                stage = session.assembledQueued.to();
            }
        }
        RosterTimeline.Clip clip = RosterAnimations.timeline().stage(entry.art(), stage);
        // Gold breaker attack1 is charged only when the player has its _end effect selected.
        boolean goldBreakerWithEndEffect = clip != null
                && ("biped_weapon_skill_gold_breaker_attack1".equals(clip.id())
                        && RosterEffectBindings.hasSelectedEffect("biped_weapon_skill_gold_breaker_attack1_end",
                                patch.getOriginal()));
        // Cost is all or nothing: the configured magical art cost for crucible wings attack1, for
        // gold breaker as above, or for any clip with a selected effect; otherwise 0.0, so a
        // follow-up into a clip without a selected effect is free.
        return clip != null && (clip.id().equals("biped_weapon_skill_crucible_wings_attack1")
                || goldBreakerWithEndEffect
                || RosterEffectBindings.hasSelectedEffect(clip.id(), patch.getOriginal()))
                        ? SkillCostConfig.ownMagicalArtCost() : 0.0F;
    }

    public void appendScrollInstructions(List<net.minecraft.network.chat.Component> list) {
        RosterArtControls.Profile assembled = RosterArtControls.profile(entry.art());
        // An assembled profile supplies its own guide text, and nothing else is added.
        if (assembled != null) {
            list.add(net.minecraft.network.chat.Component.literal(assembled.guide())
                    .withStyle(net.minecraft.ChatFormatting.GRAY));
            return;
        }
        RosterTimeline.Art art = RosterAnimations.timeline().art(entry.art());
        // Timeline arts get a release hint when the entry stage is a release windup, then a
        // follow-up hint if any connection branch starts with followup, worded for ignition, heavy
        // follow-ups or plain follow-ups.
        if (RosterArtInputs.releaseWindup(entry.art(), entry.entryStage())) {
            list.add(net.minecraft.network.chat.Component.translatable(
                    "tooltip.bks_weapon_arts.roster_thundercloud_release").withStyle(net.minecraft.ChatFormatting.GRAY));
        }
        if (art.connections().stream().anyMatch(connection -> connection.branch().startsWith("followup"))) {
            list.add(net.minecraft.network.chat.Component.translatable(
                    "ghostflame_ignition".equals(entry.art())
                            ? "tooltip.bks_weapon_arts.roster_ignition_mouse"
                            : RosterArtInputs.heavyFollowup(entry.art())
                                    ? "tooltip.bks_weapon_arts.roster_heavy_followup"
                                    : "tooltip.bks_weapon_arts.roster_followup").withStyle(net.minecraft.ChatFormatting.GRAY));
        }
    }

    /**
     * Checked on cast and on every input and tick. The player must be alive, not spectating, not
     * riding and in Epic Fight mode. The main-hand stamp must redirect to this skill's name, and
     * the catalogue must return this exact instance.
     */
    private static boolean eligible(ServerPlayerPatch patch, RosterArtSkill skill) {
        ServerPlayer player = patch.getOriginal();
        String skillName = "bks_weapon_arts:" + skill.entry.id();
        return player.isAlive()
                && !player.isSpectator()
                && player.getVehicle() == null
                && patch.getPlayerMode() == PlayerPatch.PlayerMode.EPICFIGHT
                && skillName.equals(PortableArts.redirect(ArtStamp.get(player.getMainHandItem())))
                && ArtCatalogue.skill(skillName) == skill;
    }

    /**
     * Compares by identity, not contents: an equal copy of the stack or a change of level counts
     * as a different weapon and ends the session in tick or handleInput.
     */
    private static boolean sameWeapon(ServerPlayer player, Session session) {
        return player.serverLevel() == session.level
                && player.getMainHandItem() == session.weapon;
    }

    /**
     * True when one press runs the whole art: no session is running and nothing after the entry
     * stage waits for input.
     */
    public boolean canStartWithOneAction(ServerPlayer player) {
        if (SESSIONS.containsKey(player)) return false;
        RosterArtControls.Profile assembled = RosterArtControls.profile(entry.art());
        // Assembled arts qualify only when they have no hold stance and no rule reacting to the
        // art button's released or held state.
        if (assembled != null) {
            return assembled.hold() == null
                    && assembled.rules().stream().noneMatch(rule -> rule.input().equals("released")
                            || rule.input().equals("held"));
        }
        // Timeline arts qualify only when every connection out of the entry stage is an end branch
        // fired at clip_end, and the entry stage has an animation.
        return RosterAnimations.timeline().art(entry.art()).connections().stream()
                .noneMatch(connection -> connection.from().equals(entry.entryStage())
                        && (!"end".equals(connection.branch()) || !"clip_end".equals(connection.trigger())))
                && RosterAnimations.stage(entry.art(), entry.entryStage()) != null;
    }

    /**
     * Drops the session and the stance together, so no stance outlives its session.
     */
    public static void clear(ServerPlayer player) {
        SESSIONS.remove(player);
        RosterStances.leave(player);
    }

    /**
     * Unlike activitySession, this skips eligibility and only asks whether this skill's session is
     * running on the same weapon.
     */
    public boolean ownsSession(ServerPlayer player) {
        Session session = SESSIONS.get(player);
        return session != null && session.skill == this && sameWeapon(player, session);
    }

    private static void cast(ServerPlayerPatch patch, RosterArtSkills.Entry entry) {
        // A catalogue mismatch or failed eligibility turns the cast into a no-op.
        if (!(ArtCatalogue.skill("bks_weapon_arts:" + entry.id()) instanceof RosterArtSkill skill)
                || !eligible(patch, skill)) return;
        // This art bypasses sessions entirely.
        if ("stomp_wave_of_cinders".equals(entry.art())) {
            PortableErArts.castApprovedStomp(patch);
            return;
        }
        ServerPlayer player = patch.getOriginal();
        Session session = SESSIONS.get(player);
        String stage = entry.entryStage();
        // With a session running, the cast must be the commit requested from tick or
        // tickAssembled; any other cast returns without effect.
        if (session != null) {
            // Assembled commits are checked first and jump to the rule's target stage.
            if (session.skill == skill
                    && session.committing
                    && session.assembledQueued != null
                    && sameWeapon(player, session)) {
                start(patch, skill, session.assembledQueued.to());
                return;
            }
            // Timeline commits need a queued connection, and its target replaces the entry stage.
            if (session.skill != skill
                    || !session.committing
                    || session.queued == null
                    || !sameWeapon(player, session)) return;
            stage = session.queued.to();
        }
        start(patch, skill, stage);
    }

    /**
     * Names other than the session's current stage clip are ignored, so a late end from a replaced
     * clip does nothing.
     */
    public static void animationEnded(String clipName, LivingEntityPatch<?> patch, boolean clipEnded) {
        if (!(patch.getOriginal() instanceof ServerPlayer player)) return;
        Session session = SESSIONS.get(player);
        if (session == null) return;
        RosterTimeline.Clip current = RosterAnimations.timeline().stage(session.skill.entry.art(), session.stage);
        if (!current.id().equals(clipName)) return;
        // For assembled arts, a finished clip is marked ended for tickAssembled to resolve; an
        // interrupted clip ends the session and the stance at once.
        if (RosterArtControls.profile(session.skill.entry.art()) != null) {
            if (clipEnded) session.ended = true;
            else {
                SESSIONS.remove(player);
                RosterStances.leave(player);
            }
            return;
        }
        // A timeline session survives a finished clip only if its queued connection is still
        // available at the clip's full duration; tick then resolves it through the completed path.
        // Anything else ends the session here.
        if (clipEnded && session.queued != null && session.queued.available(
                session.previous, current.duration(), current.duration())) {
            session.ended = true;
        } else {
            SESSIONS.remove(player);
        }
    }

    public static void playerTick(PlayerTickEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer player) tick(player);
    }

    private static void start(ServerPlayerPatch patch, RosterArtSkill skill, String stage) {
        // Every stage start goes through WeaponArtActivity.run, with startOwned as the action.
        WeaponArtActivity.run(patch.getOriginal(), () -> startOwned(patch, skill, stage));
    }

    /**
     * Reports a session that is still valid (same level, same stack, still eligible) without
     * removing an invalid one.
     */
    public static boolean activitySession(ServerPlayer player) {
        Session session = SESSIONS.get(player);
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(
                player, ServerPlayerPatch.class);
        return session != null && patch != null && sameWeapon(player, session) && eligible(patch, session.skill);
    }

    @Override
    public void onRemoved(SkillContainer container) {
        // Removes both mouse listeners before the base cleanup runs.
        if (container.getExecutor() != null) {
            container.getExecutor().getEventListener().removeListenersBelongTo(IGNITION_CLICK_ID);
        }
        super.onRemoved(container);
    }

    /**
     * Returns true when a valid session exists, meaning the input was consumed even if nothing was
     * queued. Returns false when there is no session or it was just dropped for failing
     * validation.
     */
    public static boolean handleInput(ServerPlayer player, ArtInput input) {
        Session session = SESSIONS.get(player);
        if (session == null) return false;
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(
                player, ServerPlayerPatch.class);
        if (patch == null || !sameWeapon(player, session) || !eligible(patch, session.skill)) {
            SESSIONS.remove(player);
            return false;
        }
        // Inputs the input state rejects are swallowed.
        if (!session.inputs.accept(input)) return true;
        // Release windup stages read the art button through the input state in tick, so press and
        // release are not turned into branches here.
        if (RosterArtInputs.releaseWindup(session.skill.entry.art(), session.stage)
                && (input == ArtInput.ART_PRESS || input == ArtInput.ART_RELEASE)) return true;
        RosterTimeline.Art art = RosterAnimations.timeline().art(session.skill.entry.art());
        RosterArtControls.Profile assembled = RosterArtControls.profile(session.skill.entry.art());
        if (assembled != null) {
            // Releasing the art button in the hold stance ends the stance and the session.
            if (input == ArtInput.ART_RELEASE && session.stage.equals(assembled.hold())) {
                SESSIONS.remove(player);
                RosterStances.leave(player);
                return true;
            }
            String button = RosterArtControls.button(input);
            if (button != null) {
                // Queues the first rule for this stage and button whose held requirement is met
                // and which has not expired by the last processed elapsed time. A later input
                // overwrites an earlier pick.
                for (RosterArtControls.Rule rule : assembled.rules(session.stage, button)) {
                    if ((rule.requiresHeld() && !session.inputs.artHeld)
                            || rule.expired(session.previous)) continue;
                    session.assembledQueued = rule;
                    break;
                }
            }
            return true;
        }
        // Inputs with no branch, or whose connection has expired, leave the queue as it is,
        // including the default end connection set in startOwned.
        String branch = RosterArtInputs.branch(session.skill.entry.art(), input);
        if (branch == null) return true;
        RosterTimeline.Connection connection = art.connection(session.stage, branch);
        RosterTimeline.Clip current = RosterAnimations.timeline().stage(
                session.skill.entry.art(), session.stage);
        if (connection != null && !connection.expired(session.previous, current.duration())) {
            session.queued = connection;
        }
        return true;
    }

    /**
     * Runs on every server player tick; with no session it also clears any stance left behind.
     */
    private static void tick(ServerPlayer player) {
        Session session = SESSIONS.get(player);
        if (session == null) {
            RosterStances.leave(player);
            return;
        }
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(
                player, ServerPlayerPatch.class);
        // Validation mirrors handleInput and also leaves the stance.
        if (patch == null || !sameWeapon(player, session) || !eligible(patch, session.skill)) {
            SESSIONS.remove(player);
            RosterStances.leave(player);
            return;
        }
        RosterTimeline.Clip current = RosterAnimations.timeline().stage(
                session.skill.entry.art(), session.stage);
        RosterArtControls.Profile assembledProfile = RosterArtControls.profile(session.skill.entry.art());
        if (assembledProfile != null) {
            tickAssembled(player, patch, session, current, assembledProfile);
            return;
        }
        // The clip is live while the main animation player shows the stage clip by registry name.
        // It is completed when animationEnded marked the session ended and the player shows the
        // clip or the empty animation.
        AnimationManager.AnimationAccessor accessor = RosterAnimations.byName(current.id());
        AnimationPlayer animationPlayer = patch.getAnimator().getPlayerFor(null);
        boolean live = animationPlayer != null
                && animationPlayer.getAnimation() != null
                && accessor.registryName().equals(animationPlayer.getAnimation().registryName());
        boolean completed = session.ended
                && animationPlayer != null
                && animationPlayer.getAnimation() != null
                && (live || animationPlayer.getAnimation().get() == Animations.EMPTY_ANIMATION);
        // Neither live nor completed. With a transition of 0.15 s the grace is ceil(3.0) + 2 = 5
        // ticks after start; once the clip was seen or ended, losing it ends the session at once.
        if (!live && !completed) {
            // Drop the session once the clip is gone or never started within its transition window
            if (session.ended
                    || session.seenClip
                    || player.serverLevel().getGameTime() - session.started > Math.ceil(current.transition() * 20.0) + 2L) {
                SESSIONS.remove(player);
            }
            return;
        }
        session.seenClip = true;
        // A completed clip counts as having run its full duration.
        double elapsed = completed ? current.duration() : animationPlayer.getElapsedTime();
        // Elapsed time must only grow; a non-finite value or a jump backwards, such as a restarted
        // clip, ends the session.
        if (!Double.isFinite(elapsed) || elapsed < session.previous) {
            SESSIONS.remove(player);
            return;
        }
        // A release windup branches as soon as the art button state and elapsed time call for it,
        // ahead of any queued connection.
        String releaseStage = RosterArtInputs.releaseStage(
                session.skill.entry.art(), session.stage, session.inputs.artHeld, elapsed);
        if (releaseStage != null) {
            start(patch, session.skill, releaseStage);
            return;
        }
        // Once the clip is done, elapsed is raised to at least the duration so clip_end windows
        // can open; for example 1.18 against a duration of 1.2 becomes 1.2.
        double currentElapsed = !completed && !animationPlayer.isEnd()
                ? elapsed
                : Math.max(elapsed, current.duration());
        // Gold breaker starts its queued stage at the strike time given by GoldBreakerTiming,
        // without waiting for the connection's window.
        if (session.queued != null && GoldBreakerTiming.shouldStrike(current.id(), elapsed)) {
            start(patch, session.skill, session.queued.to());
            return;
        }
        if (session.queued != null && session.queued.available(
                session.previous, currentElapsed, current.duration())) {
            // clip_end transitions start directly and skip the cast, so neither cost nor
            // canExecute applies.
            if ("clip_end".equals(session.queued.trigger())) {
                start(patch, session.skill, session.queued.to());
                return;
            }
            SkillContainer container = patch.getSkill(ArtSkillSlot.ART);
            // committing lets canExecute, isExecutableState, manaCost and cast accept this one
            // request. The finally block resets it and clears the queue even if casting throws.
            session.committing = true;
            try {
                if (container != null && container.getSkill() == session.skill) {
                    container.requestCasting(patch, null);
                }
            } finally {
                session.committing = false;
                session.queued = null;
            }
            // A successful cast put a new session in the map; stop here so this stale one is
            // neither updated nor removed.
            if (SESSIONS.get(player) != session) return;
        }
        // A queued connection whose window has passed is dropped, and the clip finishes without a
        // follow-up.
        if (session.queued != null && session.queued.expired(currentElapsed, current.duration())) {
            session.queued = null;
        }
        session.previous = elapsed;
        // The session closes once the clip finishes; a continuation would already have replaced it
        // above.
        if (completed || animationPlayer.isEnd()) SESSIONS.remove(player);
    }

    private static void tickAssembled(ServerPlayer player, ServerPlayerPatch patch,
            Session session, RosterTimeline.Clip current, RosterArtControls.Profile profile) {
        // The hold stance has no clip. Besides the art release handled in handleInput, leaving the
        // ground or losing canUseSkill ends it.
        boolean holding = session.stage.equals(profile.hold());
        if (holding && (!player.onGround() || !patch.getEntityState().canUseSkill())) {
            SESSIONS.remove(player);
            RosterStances.leave(player);
            return;
        }
        AnimationPlayer animationPlayer = patch.getAnimator().getPlayerFor(null);
        AnimationManager.AnimationAccessor accessor = RosterAnimations.byName(current.id());
        boolean live = animationPlayer != null && animationPlayer.getAnimation() != null
                && accessor.registryName().equals(animationPlayer.getAnimation().registryName());
        // Same appearance grace as tick, except the stance is left too.
        if (!holding && !session.ended && !live) {
            if (session.seenClip || player.serverLevel().getGameTime() - session.started
                    > Math.ceil(current.transition() * 20.0) + 2.0) {
                SESSIONS.remove(player);
                RosterStances.leave(player);
            }
            return;
        }
        // A held stance has no clip, so its time is counted in game ticks
        double elapsed = holding
                ? (player.serverLevel().getGameTime() - session.started) / 20.0
                : session.ended ? current.duration() : animationPlayer.getElapsedTime();
        // As in tick, elapsed time must not run backwards.
        if (!Double.isFinite(elapsed) || elapsed < session.previous) {
            SESSIONS.remove(player);
            RosterStances.leave(player);
            return;
        }
        session.seenClip = true;
        // Refreshes the stance direction on each tick while holding.
        if (holding) RosterStances.updateDirection(player);
        // A rule queued by input is kept only while its held requirement is met and it has not
        // expired.
        RosterArtControls.Rule pending = session.assembledQueued;
        if (pending != null && ((pending.requiresHeld() && !session.inputs.artHeld)
                || pending.expired(session.previous))) {
            session.assembledQueued = null;
            pending = null;
        }
        // Without an input-queued rule, timed rules are searched in priority order. First the art
        // button's held or released state, then the R2 state if used, then the R1 state if used,
        // then end_held once the clip is done with the art button held. The first rule available
        // between previous and elapsed wins.
        if (pending == null) {
            String button = session.inputs.artHeld ? "held" : "released";
            pending = profile.rules(session.stage, button).stream()
                    .filter(rule -> rule.available(session.previous, elapsed))
                    .findFirst()
                    .orElse(null);
            if (pending == null && session.inputs.secondaryUsed) {
                String key = session.inputs.secondaryHeld ? "r2_held" : "r2_released";
                pending = profile.rules(session.stage, key).stream()
                        .filter(rule -> rule.available(session.previous, elapsed))
                        .findFirst()
                        .orElse(null);
            }
            if (pending == null && session.inputs.primaryUsed) {
                String key = session.inputs.primaryHeld ? "r1_held" : "r1_released";
                pending = profile.rules(session.stage, key).stream()
                        .filter(rule -> rule.available(session.previous, elapsed))
                        .findFirst()
                        .orElse(null);
            }
            if (pending == null
                    && session.inputs.artHeld
                    && (session.ended || elapsed >= current.duration())) {
                pending = profile.rules(session.stage, "end_held").stream()
                        .filter(rule -> rule.available(session.previous, elapsed))
                        .findFirst()
                        .orElse(null);
            }
        }
        if (pending != null && pending.available(session.previous, elapsed)) {
            // Rules that do not pay start directly. Paying rules go through the skill container so
            // cost and execution checks apply, with the rule exposed to manaCost and cast through
            // assembledQueued.
            if (!pending.pay()) {
                start(patch, session.skill, pending.to());
                return;
            }
            session.assembledQueued = pending;
            session.committing = true;
            try {
                SkillContainer container = patch.getSkill(ArtSkillSlot.ART);
                if (container != null && container.getSkill() == session.skill) {
                    container.requestCasting(patch, null);
                }
            } finally {
                session.committing = false;
                session.assembledQueued = null;
            }
            // If the session is still the same, the cast was refused, and the input state is told
            // through rejectContinuation.
            if (SESSIONS.get(player) != session) return;
            session.inputs.rejectContinuation();
        }
        session.previous = elapsed;
        // The hold stance never ends here; other stages close when their clip ends.
        if (!holding && (session.ended || animationPlayer.isEnd())) {
            SESSIONS.remove(player);
            RosterStances.leave(player);
        }
    }

    /**
     * Only another skill's cast is a rival: weapon innate skills always, guard skills only when
     * the profile reports mouse branches.
     */
    private boolean competesForMouse(PlayerPatch<?> patch, SkillContainer container) {
        if (container == null || container.getSkill() == null || container.getSkill() == this
                || !ownsMouseSession(patch)) return false;
        SkillCategory category = container.getSkill().getCategory();
        if (category == SkillCategories.WEAPON_INNATE) return true;
        RosterArtControls.Profile profile = RosterArtControls.profile(entry.art());
        return category == SkillCategories.GUARD && profile != null && profile.mouseBranches();
    }

    @Override
    public void onInitiate(SkillContainer container, EntityEventListener listener) {
        super.onInitiate(container, listener);
        PlayerPatch<?> owner = container.getExecutor();
        if (owner == null) return;
        // Clearing first keeps repeated initiation from stacking duplicate listeners.
        listener.removeListenersBelongTo(IGNITION_CLICK_ID);
        // Cancels basic combo attacks while this art owns the mouse.
        listener.registerEvent(EpicFightEventHooks.Player.COMBO_ATTACK, event -> {
            if (ownsMouseSession(owner)) ((ComboAttackEvent) (Object) event).cancel();
        }, IGNITION_CLICK_ID);
        // Cancels casts that competesForMouse marks as rivals.
        listener.registerEvent(EpicFightEventHooks.Player.CAST_SKILL, event -> {
            SkillCastEvent cast = (SkillCastEvent) (Object) event;
            if (competesForMouse(owner, cast.getSkillContainer())) cast.cancel();
        }, IGNITION_CLICK_ID);
    }

    private boolean ownsMouseSession(PlayerPatch<?> patch) {
        // During a clip whose recovery permits a basic attack, the mouse goes back to normal
        // attacks, except inside an assembled hold stance.
        AnimationPlayer animationPlayer = patch.getAnimator().getPlayerFor(null);
        if (animationPlayer != null && animationPlayer.getAnimation() != null) {
            DynamicAnimation animation = animationPlayer.getAnimation().get();
            String clipName = RosterAnimations.nameOf(animation.getRealAnimation());
            RosterTimeline.Clip clip = clipName == null ? null : RosterAnimations.timeline().clip(clipName);
            RosterArtControls.Profile profile = RosterArtControls.profile(entry.art());
            boolean assembledHold = clip != null
                    && profile != null
                    && clip.stage().equals(profile.hold());
            if (!assembledHold && ArtRecoveryInputs.permitsBasicAttack(entry.art(), clip,
                    animationPlayer.getElapsedTime(), animation instanceof LinkAnimation)) {
                return false;
            }
        }
        // On the server, ownership needs a valid session of this skill.
        if (patch instanceof ServerPlayerPatch serverPatch) {
            Session session = SESSIONS.get(serverPatch.getOriginal());
            return session != null
                    && session.skill == this
                    && sameWeapon(serverPatch.getOriginal(), session)
                    && eligible(serverPatch, this);
        }
        // For other patches, ownership comes from a held stance of this art or a running clip that
        // belongs to this art.
        RosterStances.Held held = RosterStances.held(patch.getOriginal());
        if (held != null && held.art().equals(entry.art())) return true;
        AnimationPlayer livePlayer = patch.getAnimator().getPlayerFor(null);
        if (livePlayer == null || livePlayer.isEnd() || livePlayer.getAnimation() == null) return false;
        String clipName = RosterAnimations.nameOf(livePlayer.getAnimation().get().getRealAnimation());
        RosterTimeline.Clip clip = clipName == null ? null : RosterAnimations.timeline().clip(clipName);
        return clip != null && clip.skill().equals(entry.art());
    }

    private static void startOwned(ServerPlayerPatch patch, RosterArtSkill skill, String stage) {
        AnimationManager.AnimationAccessor animation = RosterAnimations.stage(skill.entry.art(), stage);
        // Unknown stages do nothing and leave any current session untouched.
        if (animation == null) return;
        Session previous = SESSIONS.get(patch.getOriginal());
        RosterArtControls.Profile assembled = RosterArtControls.profile(skill.entry.art());
        // The hold stage enters a stance instead of playing a clip; any other stage plays its clip
        // and leaves the stance.
        if (assembled != null && stage.equals(assembled.hold())) {
            RosterStances.enter(patch.getOriginal(), skill.entry.art());
        } else {
            patch.playAnimationSynchronized(animation, 0.0F);
            RosterStances.leave(patch.getOriginal());
        }
        Session session = new Session(skill, stage, patch.getOriginal());
        // A continuation keeps the previous input state so held buttons carry across stages; a
        // fresh start clears the buffered press instead.
        if (previous != null) session.inputs = previous.inputs;
        else ArtInputBuffer.clearPress(patch.getOriginal());
        // The end connection from the new stage is queued by default, so the art can continue
        // without input unless an input replaces it.
        session.queued = RosterAnimations.timeline().art(skill.entry.art()).connection(stage, "end");
        // Replacing the map entry is what tells tick, tickAssembled and cast that a stage change
        // happened.
        SESSIONS.put(patch.getOriginal(), session);
    }

    /**
     * Per-player state for the stage now playing; startOwned makes a new instance for each stage.
     */
    private static final class Session {
        final RosterArtSkill skill;
        final String stage;
        final ServerLevel level;
        /**
         * Held stack, compared by reference in sameWeapon.
         */
        final ItemStack weapon;
        /**
         * Game time at creation; it anchors the appearance grace and the hold stance's elapsed
         * time.
         */
        final long started;
        /**
         * Elapsed seconds at the last processed tick, used as the lower bound of rule and
         * connection windows.
         */
        double previous;
        /**
         * Set once the clip was seen live; after that, losing the clip ends the session with no
         * grace.
         */
        boolean seenClip;
        /**
         * Set by animationEnded when the clip finished rather than being interrupted.
         */
        boolean ended;
        /**
         * True only inside a commit's requestCasting call, opening the cast path for the queued
         * step.
         */
        boolean committing;
        boolean artHeld;
        boolean primaryHeld;
        boolean secondaryHeld;
        boolean primaryUsed;
        boolean secondaryUsed;
        /**
         * Timeline connection to follow next; assembledQueued is the assembled-profile
         * counterpart.
         */
        RosterTimeline.Connection queued;
        RosterArtControls.Rule assembledQueued;
        ArtInputState inputs = new ArtInputState();

        Session(RosterArtSkill skill, String stage, ServerPlayer player) {
            this.skill = skill;
            this.stage = stage;
            this.level = player.serverLevel();
            this.weapon = player.getMainHandItem();
            this.started = level.getGameTime();
        }
    }

    /**
     * Forwards each post player tick to the session driver.
     */
    @EventBusSubscriber(modid = "bks_weapon_arts")
    public static final class Events {
        private Events() {
        }

        @SubscribeEvent
        public static void playerTick(PlayerTickEvent.Post event) {
            RosterArtSkill.playerTick(event);
        }
    }
}
