package com.bk.arts.art;

import com.bk.arts.BKWeaponArts;
import com.bk.arts.network.StanceArtPacket;
import com.bk.arts.scroll.ArtStamp;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/**
 * Tracks which players are in a Stance. A Stance lasts while a stance-bearing
 * weapon art is held, and ends on a requested exit, swapping off that weapon,
 * dying, becoming a spectator or leaving the world.
 */
public final class StanceTracker {
    /** Transient movement-speed modifier applied while in an ordinary Stance. */
    private static final ResourceLocation SLOW_MODIFIER_ID =
            ResourceLocation.fromNamespaceAndPath("bks_weapon_arts", "stance_walk");

    private static final double WALK_SPEED_FACTOR = 0.6;
    private static final Set<UUID> IN_STANCE = ConcurrentHashMap.newKeySet();
    /**
     * ENTRY_LOCK_UNTIL and EXIT_LOCK_UNTIL hold absolute game-time ticks. EXITED_AT holds the tick
     * of the last completed exit.
     */
    private static final Map<UUID, Long> ENTRY_LOCK_UNTIL = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> EXITED_AT = new ConcurrentHashMap<>();
    private static final Set<UUID> PENDING_EXIT = ConcurrentHashMap.newKeySet();
    private static final Map<UUID, Long> EXIT_LOCK_UNTIL = new ConcurrentHashMap<>();
    /**
     * An exit completes 6 ticks after it is requested, which is 0.3 s at 20 ticks per second.
     * Re-entry is then refused for 4 ticks.
     */
    private static final long EXIT_LOCK_TICKS = 6L;
    private static final long REENTRY_WAIT_TICKS = 4L;

    /** True while the entry lock of the current Stance is still running. */
    public static boolean entryLocked(Player player) {
        Long until = ENTRY_LOCK_UNTIL.get(player.getUUID());
        // forceExit leaves ENTRY_LOCK_UNTIL in place, so the isInStance check keeps a stale
        // deadline from counting after the Stance ends.
        return until != null && isInStance(player) && player.level().getGameTime() < until;
    }

    /** True while a requested exit is waiting for its exit lock to elapse. */
    public static boolean exitLocked(Player player) {
        Long until = EXIT_LOCK_UNTIL.get(player.getUUID());
        return until != null && isInStance(player) && player.level().getGameTime() < until;
    }

    /** True shortly after leaving a Stance, while re-entry is refused.
     * Never true while the Stance remains active. */
    public static boolean exitSettling(Player player) {
        Long exited = EXITED_AT.get(player.getUUID());
        return exited != null && !isInStance(player)
                && player.level().getGameTime() - exited < REENTRY_WAIT_TICKS;
    }

    private StanceTracker() {}

    public static boolean isInStance(LivingEntity entity) {
        return entity != null && IN_STANCE.contains(entity.getUUID());
    }

    /** Client-mirror update from the server's stance sync. */
    public static void setClient(UUID player, boolean inStance) {
        if (inStance) IN_STANCE.add(player);
        else IN_STANCE.remove(player);
    }

    /** Server-authoritative entry. Ignored shortly after an exit, and does
     * nothing if the player is already in a Stance. */
    public static void enter(ServerPlayer player, long entryLockTicks) {
        // Example: after an exit at tick 100, an entry at tick 103 is ignored and one at tick 104
        // is accepted.
        Long exited = EXITED_AT.get(player.getUUID());
        if (exited != null
                && player.level().getGameTime() - exited < REENTRY_WAIT_TICKS) {
            return;
        }
        // Runs before the already-in-Stance check. A repeated enter therefore cancels a requested
        // exit without restarting the entry lock.
        PENDING_EXIT.remove(player.getUUID());
        EXIT_LOCK_UNTIL.remove(player.getUUID());
        // Already in a Stance: no new entry lock, no resync and no activity event.
        if (!IN_STANCE.add(player.getUUID())) return;
        ENTRY_LOCK_UNTIL.put(player.getUUID(),
                player.level().getGameTime() + entryLockTicks);
        StanceArtPacket.sync(player, true);
        refreshLivingMotions(player);
        WeaponArtActivity.stanceStarted(player);
    }

    /** Players currently carrying the Stance movement penalty. */
    private static final Set<UUID> SLOWED = ConcurrentHashMap.newKeySet();

    /** Requests leaving the Stance. While the entry lock runs the exit stays
     * pending; otherwise the exit lock starts and the tick handler ends the
     * Stance once it elapses. */
    public static void exit(Player player) {
        if (!IN_STANCE.contains(player.getUUID())) return;
        // The deferred exit is finished by the tick handler as soon as the entry lock ends,
        // without an exit lock.
        if (entryLocked(player)) {
            PENDING_EXIT.add(player.getUUID());
            return;
        }
        // An already running exit lock keeps its deadline.
        EXIT_LOCK_UNTIL.putIfAbsent(player.getUUID(),
                player.level().getGameTime() + EXIT_LOCK_TICKS);
    }

    public static void forceExit(Player player) {
        // Only the call that actually removes the player does any work. EXITED_AT starts the
        // re-entry wait.
        if (!IN_STANCE.remove(player.getUUID())) return;
        PENDING_EXIT.remove(player.getUUID());
        EXIT_LOCK_UNTIL.remove(player.getUUID());
        removeSlow(player);
        EXITED_AT.put(player.getUUID(), player.level().getGameTime());
        // Outside the server only local state changes. Sync and motion refresh are server-only.
        if (player instanceof ServerPlayer sp) {
            StanceArtPacket.sync(sp, false);
            refreshLivingMotions(sp);
        }
    }

    private static void refreshLivingMotions(ServerPlayer player) {
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
        if (patch != null) patch.modifyLivingMotionByCurrentItem();
    }

    @SubscribeEvent
    public static void onLivingTick(EntityTickEvent.Pre event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide) return;
        if (!IN_STANCE.contains(player.getUUID())) return;

        // The Stance is forced to end once the held weapon no longer carries
        // a Stance, or the player is a spectator or dying.
        WeaponArt heldArt = WeaponArts.artOf(player);
        // A moon weapon in the main hand keeps the Stance whatever art it resolves to.
        boolean stanceArtHeld = heldArt == WeaponArt.STANCE || heldArt == WeaponArt.STANCE_MOONLIGHT
                || heldArt == WeaponArt.KATANA_STANCE || heldArt == WeaponArt.KATANA_STANCE_MAGIC
                || heldArt == WeaponArt.MOONKNIGHT_STANCE
                || WeaponArts.isMoonWeapon(player.getMainHandItem());
        boolean holdingStanceWeapon = stanceArtHeld
                && !player.isSpectator() && !player.isDeadOrDying();
        // Checked before pending or locked exits, so losing the weapon, spectating or dying ends
        // the Stance immediately.
        if (!holdingStanceWeapon) {
            if (!stanceArtHeld && BKWeaponArts.LOGGER.isDebugEnabled()) {
                BKWeaponArts.LOGGER.debug(
                        "[stance] forced exit: artOf={} mainhand={} stamp={} offhandEmpty={}",
                        heldArt,
                        BuiltInRegistries.ITEM
                                .getKey(player.getMainHandItem().getItem()),
                        ArtStamp.get(player.getMainHandItem()),
                        player.getOffhandItem().isEmpty());
            }
            forceExit(player);
            return;
        }
        if (PENDING_EXIT.contains(player.getUUID()) && !entryLocked(player)) {
            forceExit(player);
            return;
        }
        Long exitUntil = EXIT_LOCK_UNTIL.get(player.getUUID());
        if (exitUntil != null && player.level().getGameTime() >= exitUntil) {
            forceExit(player);
            return;
        }
        // Moon weapons are exempt from the slow and may sprint. Removal is
        // immediate; ordinary Stances apply the slow once the entry lock ends.
        boolean moonWeapon = WeaponArts.isMoonWeapon(player.getMainHandItem());
        if (moonWeapon) {
            if (SLOWED.contains(player.getUUID())) removeSlow(player);
        } else if (!entryLocked(player) && SLOWED.add(player.getUUID())) {
            applySlow(player);
        }
        // Sprinting is cancelled every tick, including during the entry lock.
        if (!moonWeapon && player.isSprinting()) player.setSprinting(false);
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        var player = event.getEntity();
        if (player == null) return;
        clearPlayerState(player);
    }

    /** Release every stance resource held for this player. */
    public static void clearPlayerState(Player player) {
        // Take the movement penalty off the entity before dropping the state.
        removeSlow(player);
        UUID id = player.getUUID();
        IN_STANCE.remove(id);
        SLOWED.remove(id);
        ENTRY_LOCK_UNTIL.remove(id);
        EXIT_LOCK_UNTIL.remove(id);
        PENDING_EXIT.remove(id);
        EXITED_AT.remove(id);
    }

    /**
     * Clears every player at once, unlike clearPlayerState.
     */
    public static void clearClientState() {
        IN_STANCE.clear();
        SLOWED.clear();
        ENTRY_LOCK_UNTIL.clear();
        EXIT_LOCK_UNTIL.clear();
        PENDING_EXIT.clear();
        EXITED_AT.clear();
    }

    private static void applySlow(Player player) {
        AttributeInstance attr = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (attr == null) return;
        // Removing first means adding never meets a modifier with the same id already present.
        attr.removeModifier(SLOW_MODIFIER_ID);
        // Amount -(1 - 0.6) = -0.4 with ADD_MULTIPLIED_TOTAL scales final speed to 60%, for
        // example 0.1 becomes 0.06.
        attr.addTransientModifier(new AttributeModifier(SLOW_MODIFIER_ID,
                -(1.0 - WALK_SPEED_FACTOR),
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    }

    private static void removeSlow(Player player) {
        // Clearing SLOWED lets the tick handler apply the slow again later.
        SLOWED.remove(player.getUUID());
        AttributeInstance attr = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (attr != null) attr.removeModifier(SLOW_MODIFIER_ID);
    }

}
