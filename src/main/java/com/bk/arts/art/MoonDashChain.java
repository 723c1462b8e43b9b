/*
 * Keeps one Chain per player in a concurrent map. lock and queue set the chain from the combo
 * code, and holdClick stores a click that arrived while the chain was locked. The post-tick
 * handler then moves each chain forward: it waits for the locked clip, plays the queued attack,
 * and finally replays the held click once the player can act. Logout, leaving stance, death and
 * server stop all discard the chain.
 */
package com.bk.arts.art;

import com.bk.arts.BKWeaponArts;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/**
 * The Moonknight combo's lock. A move locks the chain while its clip plays; a dash step queues its
 * chained attack, which plays (already paid for) as soon as the step ends and keeps the lock. Clicks
 * made while locked are held, the latest one wins, and the held click is replayed into
 * WeaponArts.input when the lock lifts.
 */
@EventBusSubscriber(modid = "bks_weapon_arts")
public final class MoonDashChain {
    /** Ticks a locked clip may take to show up on the animator before the lock is dropped. */
    private static final int START_GRACE_TICKS = 5;

    /**
     * Per-player state. clip is the registry key the lock waits on (null once only a held click
     * remains), and chained is the key queue may promote. seen records that the clip was observed
     * playing, and since is the game tick of the last restart.
     */
    private static final class Chain {
        String clip;
        String chained;
        boolean queued;
        long since;
        boolean seen;
        ArtInput heldInput;
        int heldMods;

        Chain(String clip, String chained, long now) {
            restart(clip, chained, now);
        }

        void restart(String clip, String chained, long now) {
            this.clip = clip;
            this.chained = chained;
            this.queued = false;
            this.since = now;
            this.seen = false;
        }
    }

    /**
     * Keyed by player UUID; a player has a chain only while locked or holding a click, so locked()
     * is just a key check.
     */
    private static final Map<UUID, Chain> CHAINS = new ConcurrentHashMap<>();

    private MoonDashChain() {}

    /** Drops the lock, the queued attack and any held click. */
    public static void clear(ServerPlayer player) {
        if (player != null) CHAINS.remove(player.getUUID());
    }

    public static boolean locked(ServerPlayer player) {
        return player != null && CHAINS.containsKey(player.getUUID());
    }

    /** Locks the chain on the clip that just started; chainedKey is the clip that may follow it. */
    public static void lock(ServerPlayer player, String clipKey, String chainedKey) {
        long now = player.serverLevel().getGameTime();
        Chain chain = CHAINS.get(player.getUUID());
        // A held click survives a new lock; only the clips change.
        if (chain == null) CHAINS.put(player.getUUID(), new Chain(clipKey, chainedKey, now));
        else chain.restart(clipKey, chainedKey, now);
    }

    /** Queues the chained clip to play once clipKey, the locked step, ends. */
    public static void queue(ServerPlayer player, String clipKey, String chainedKey) {
        Chain chain = CHAINS.get(player.getUUID());
        // Only the clip that is currently locked can queue its follow-up; a stale or mismatched
        // clipKey, or no lock at all, leaves the chain unchanged.
        if (chain == null || chainedKey == null || !clipKey.equals(chain.clip)) return;
        chain.chained = chainedKey;
        chain.queued = true;
    }

    /** Holds a click made while the chain (or a recovery) blocks it. */
    public static void holdClick(ServerPlayer player, ArtInput input, int mods) {
        long now = player.serverLevel().getGameTime();
        // Outside a lock (skills blocked by another animation) the click is kept under a chain
        // with no clip, which waits only for the player to be able to act.
        Chain chain = CHAINS.computeIfAbsent(player.getUUID(), id -> new Chain(null, null, now));
        chain.heldInput = input;
        chain.heldMods = mods;
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Chain chain = CHAINS.get(player.getUUID());
        if (chain == null) return;
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
        long now = player.serverLevel().getGameTime();
        // Leaving the stance, dying or losing the Epic Fight patch drops everything, including a
        // held click.
        if (patch == null || !player.isAlive() || !StanceTracker.isInStance(player)) {
            CHAINS.remove(player.getUUID());
            return;
        }
        if (chain.clip != null) {
            if (playing(patch, chain.clip)) {
                chain.seen = true;
                return;
            }
            // Not started yet: wait out the transition before giving up on the clip.
            if (!chain.seen && now - chain.since <= START_GRACE_TICKS) return;
            // The step ended and nothing stuns the player: its chained attack follows and keeps
            // the lock. A step cut short by a stagger drops the queued attack.
            if (chain.seen && chain.queued && patch.getEntityState().canUseSkill()
                    && playChained(patch, chain.chained)) {
                // The chained attack becomes the new locked clip with nothing chained after it; a
                // further follow-up needs another queue call.
                chain.restart(chain.chained, null, now);
                return;
            }
            // Unseen, unqueued, stunned or unresolved: the lock lifts but a held click is kept for
            // the code below.
            chain.restart(null, null, now);
        }
        // No clip locks the chain any more; only a held click keeps it, until the player may
        // act again, and is then replayed through the normal dispatch.
        if (chain.heldInput == null) {
            // The two-argument remove only drops this exact Chain instance.
            CHAINS.remove(player.getUUID(), chain);
            return;
        }
        if (!patch.getEntityState().canUseSkill()) return;
        // Removing before the replay makes locked() false while input runs. A lock the replay sets
        // then starts a fresh chain, which this tick does not drop.
        CHAINS.remove(player.getUUID(), chain);
        WeaponArts.input(player, chain.heldInput, chain.heldMods);
    }

    /** Whether the animator's main player is running the clip with this registry key. */
    private static boolean playing(ServerPlayerPatch patch, String key) {
        AnimationPlayer player = patch.getAnimator().getPlayerFor(null);
        if (player == null || player.isEnd()) return false;
        AssetAccessor<? extends StaticAnimation> real = player.getRealAnimation();
        ResourceLocation id = real == null ? null : real.registryName();
        // Matches the full registry name string, namespace included, against the key passed to
        // lock.
        return id != null && id.toString().equals(key);
    }

    private static boolean playChained(ServerPlayerPatch patch, String key) {
        // An unresolved key is logged and reported as false, so the tick lifts the lock instead of
        // keeping it on a clip that never plays.
        AnimationManager.AnimationAccessor<? extends StaticAnimation> chained = AnimationManager.byKey(key);
        if (chained == null) {
            BKWeaponArts.LOGGER.warn("moonknight chained clip did not resolve: {}", key);
            return false;
        }
        WeaponArtActivity.play(patch, chained, 0f);
        return true;
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() != null) CHAINS.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        CHAINS.clear();
    }
}
