/*
 * Attaches a mana check to each server player's Epic Fight event listener. It retries on login and
 * on every pre-tick, because the patch may not exist yet or may be replaced. HOOKED, weakly keyed
 * by listener, lets the attach run once per listener. The hook, onCast, cancels a PortableArtSkill
 * cast that would otherwise go ahead when ManaPools says the player lacks its mana cost, and it
 * shows the reason in the action bar.
 */
package com.bk.arts.mana;

import com.bk.arts.portable.PortableArtSkill;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import yesman.epicfight.api.event.EntityEventListener;
import yesman.epicfight.api.event.EpicFightEventHooks;
import yesman.epicfight.api.event.IdentifierProvider;
import yesman.epicfight.api.event.types.player.SkillCastEvent;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/**
 * Mana for the casts of this mod's portable arts. Each server player's Epic Fight listener gets a
 * CAST_SKILL hook that runs after every other one and refuses a cast the player cannot pay for,
 * before the slot spends its charge; the art takes the mana itself when it runs
 * (PortableArtSkill.executeOnServer).
 */
public final class SkillManaHandler {
    /**
     * Tags the registered hook, so removeListenersBelongTo can drop any earlier copy before a new
     * one is registered.
     */
    private static final IdentifierProvider OWNER = IdentifierProvider.constant("bks_weapon_arts:skill_mana");
    /** Runs after the default-priority hooks, which may cancel the cast themselves. */
    private static final int PRIORITY = -1000;
    /** The listeners already hooked; a respawned player has a new patch and is hooked again. */
    private static final Set<EntityEventListener> HOOKED = Collections.synchronizedSet(
            Collections.newSetFromMap(new WeakHashMap<>()));

    private SkillManaHandler() {}

    @SubscribeEvent
    public static void onLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) hook(player);
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Pre event) {
        // Trying on every tick catches players whose patch appeared after login or was replaced;
        // once a listener is hooked, the set lookup is the only cost.
        if (event.getEntity() instanceof ServerPlayer player) hook(player);
    }

    private static void hook(ServerPlayer player) {
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
        if (patch == null) return;
        EntityEventListener listener = patch.getEventListener();
        if (!HOOKED.add(listener)) return;
        // Clearing this owner's listeners first leaves at most one mana hook on the listener.
        listener.removeListenersBelongTo(OWNER);
        listener.registerEvent(EpicFightEventHooks.Player.CAST_SKILL, event -> onCast(patch, event), OWNER, PRIORITY);
    }

    private static void onCast(ServerPlayerPatch patch, SkillCastEvent event) {
        SkillContainer container = event.getSkillContainer();
        Skill skill = container == null ? null : container.getSkill();
        ServerPlayer player = patch.getOriginal();
        // Creative players, casts that are already cancelled and skills other than portable arts
        // pass without a mana check.
        if (event.isCanceled() || !(skill instanceof PortableArtSkill art) || player == null || player.isCreative()) return;
        // A cast that fails on its own state or resource is not refused for mana.
        if (!art.isExecutableState(patch) || !art.canExecute(container)) return;
        // This only checks the mana; the art takes it later when it runs, so a refused cast costs
        // nothing.
        if (!ManaPools.has(player, art.manaCost(patch))) refuse(player, event);
    }

    private static void refuse(ServerPlayer player, SkillCastEvent event) {
        event.cancel();
        // Passing true shows the message in the action bar rather than in chat.
        player.displayClientMessage(Component.literal("Not enough mana."), true);
    }
}
