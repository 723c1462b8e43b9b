/*
 * Tracks whether a player is in a weapon-art activity on the server and mirrors that flag to
 * clients. run, play or stanceStarted create the server state, tick rechecks it against the
 * player's weapon, slot, level, current animation, stance and follow-up, and it is dropped once
 * inactive. Each change of the published flag takes a new global sequence number and goes out as a
 * packet. accept stores it per player UUID, and active on the client checks that mirror against
 * entity id, dimension and held item.
 */
package com.bk.arts.art;

import com.bk.arts.network.WeaponArtActivityPacket;
import com.bk.arts.portable.RosterArtSkill;
import com.bk.arts.vfx.effect.AnimationRelease;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

public final class WeaponArtActivity {
	/**
	 * Weak keys let an entry go once the player entity is otherwise unreachable.
	 */
	private static final Map<LivingEntity, State> SERVER = new WeakHashMap<>();
	private static final Map<UUID, ClientState> CLIENT = new HashMap<>();
	/**
	 * Shared by all players; every publish takes the next value, so each packet carries a larger
	 * sequence than any sent before it.
	 */
	private static final AtomicLong SEQUENCE = new AtomicLong();

	private WeaponArtActivity() {}

	public static boolean active(LivingEntity player) {
		if (player == null) return false;
		if (player.level().isClientSide) {
			var state = CLIENT.get(player.getUUID());
			// The mirror gets two checks: whether this entity still matches the liveness, id and
			// dimension of the last accepted packet, and whether the main-hand item is the same
			// item type.
			return state != null && state.mirror.active(player.isAlive() && !player.isRemoved() && player.getId() == state.entityId && player.level().dimension().location().equals(state.dimension), player.getMainHandItem().getItem() == state.item);
		}
		return player instanceof ServerPlayer serverPlayer && live(serverPlayer, SERVER.get(serverPlayer));
	}

	private static boolean identity(ServerPlayer player, State state) {
		// The main hand is compared by ItemStack reference, so an equal but different stack, or a
		// changed selected slot, breaks identity.
		if (!player.isAlive() || player.isRemoved() || player.isSpectator() || player.getVehicle() != null || player.level() != state.level.get() || player.getMainHandItem() != state.weapon || player.getInventory().selected != state.slot || state.weapon.isEmpty()) return false;
		var patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
		return patch != null && patch.getPlayerMode() == PlayerPatch.PlayerMode.EPICFIGHT;
	}

	private static boolean live(ServerPlayer player, State state) {
		if (state == null) return false;
		boolean identity = identity(player, state);
		// While run is executing an action, only identity counts; the animation, stance and
		// follow-up checks are skipped and placeholder values are passed.
		if (state.lease.inside()) return state.lease.active(identity, -1L, false, false);
		var patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
		var playing = patch == null ? null : patch.getAnimator().getPlayerFor(null);
		boolean same = playing != null && playing.getRealAnimation() == state.source;
		boolean clipLive = same && !playing.isEmpty() && !playing.isEnd();
		// Finished means the recorded clip reached its end or the animator fell back to the empty
		// animation; only then can stance or a pending follow-up keep an art alive that did not
		// start as a stance.
		boolean finished = playing != null && (same && playing.isEnd() || playing.getAnimation() != null && playing.getAnimation().get() == Animations.EMPTY_ANIMATION);
		boolean pending = state.stance && StanceTracker.isInStance(player)
				|| finished && (StanceTracker.isInStance(player) || WeaponArts.followUpPending(player));
		return state.lease.active(identity, AnimationRelease.generation(player), RosterArtSkill.activitySession(player), clipLive || pending);
	}

	public static void run(ServerPlayer player, Runnable action) {
		var state = SERVER.get(player);
		// A missing or dead state is replaced; clearing first publishes false to clients if true
		// had been sent.
		if (state == null || !live(player, state)) {
			clear(player);
			state = new State(player);
			SERVER.put(player, state);
		}
		var lease = state.lease;
		// Publishing is deferred while the lease reports being inside, so the flag goes out only
		// after finish closes it.
		lease.begin();
		long before = AnimationRelease.generation(player);
		boolean success = false;
		try {
			action.run();
			var patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
			var playing = patch == null ? null : patch.getAnimator().getPlayerFor(null);
			long after = AnimationRelease.generation(player);
			boolean roster = RosterArtSkill.activitySession(player);
			// An action that started no new animation generation, with no roster session and no
			// clip or stance already tracked, leaves source and binding as they were.
			if (after != before || roster || state.source != null || state.stance) {
				state.source = playing == null ? null : playing.getRealAnimation();
				lease.bind(after, roster);
			}
		} catch (Throwable e) {
			// Close the lease as failed before propagating
			lease.finish(success);
			// The rethrow skips the publish below, so it is done here too.
			if (!lease.inside()) publish(player, state, live(player, state));
			throw e;
		}
		success = true;
		lease.finish(success);
		if (!lease.inside()) publish(player, state, live(player, state));
	}

	public static void play(ServerPlayerPatch patch, AssetAccessor<? extends StaticAnimation> animation, float time) {
		run(patch.getOriginal(), () -> patch.playAnimationSynchronized(animation, time));
	}

	public static void stanceStarted(ServerPlayer player) {
		var previous = SERVER.get(player);
		// A live state is kept, so a stance during a running art does not reset it.
		if (previous != null && live(player, previous)) return;
		clear(player);
		var state = new State(player);
		state.stance = true;
		// Bound at the current animation generation with no roster session, without running any
		// action.
		state.lease.bind(AnimationRelease.generation(player), false);
		SERVER.put(player, state);
		publish(player, state, live(player, state));
	}

	public static void tick(ServerPlayer player) {
		var state = SERVER.get(player);
		if (state == null) return;
		boolean active = live(player, state);
		publish(player, state, active);
		// A state still inside a lease is kept even when inactive, so the running action can
		// finish with it.
		if (!active && !state.lease.inside()) SERVER.remove(player);
	}

	private static void publish(ServerPlayer player, State state, boolean active) {
		// Only changes are sent: sent false and active true bumps the sequence and sends once; a
		// later tick with active true sends nothing.
		if (state.sent == active) return;
		state.sent = active;
		state.sequence = SEQUENCE.incrementAndGet();
		WeaponArtActivityPacket.sync(player, packet(player, state, active));
	}

	private static WeaponArtActivityPacket packet(ServerPlayer player, State state, boolean active) {
		// The item key comes from the weapon captured when the state was created, not from the
		// current main hand.
		return new WeaponArtActivityPacket(player.getUUID(), state.sequence, active, player.level().dimension().location(), player.getId(), BuiltInRegistries.ITEM.getKey(state.weapon.getItem()));
	}

	public static void tracking(ServerPlayer viewer, ServerPlayer player) {
		// Ticking first makes sent reflect the current liveness before the viewer is told.
		tick(player);
		var state = SERVER.get(player);
		// The new viewer gets the existing sequence; nothing is sent when the flag is false.
		if (state != null && state.sent) WeaponArtActivityPacket.sendTo(viewer, packet(player, state, true));
	}

	public static void clear(ServerPlayer player) {
		var state = SERVER.remove(player);
		// publish only sends when true had been sent, so clearing an unpublished state is silent.
		if (state != null) publish(player, state, false);
	}

	public static void clearServer() { SERVER.clear(); }

	public static void clearClient() { CLIENT.clear(); }

	public static void accept(WeaponArtActivityPacket msg) {
		var state = CLIENT.computeIfAbsent(msg.player(), ignored -> new ClientState());
		// Packets the mirror rejects leave the stored dimension, id and item untouched.
		if (!state.mirror.update(msg.sequence(), msg.active())) return;
		state.dimension = msg.dimension();
		state.entityId = msg.entityId();
		state.item = BuiltInRegistries.ITEM.get(msg.item());
	}

	public static boolean weaponSwingTrail(LivingEntity entity, String animation, String phase) {
		return WeaponSwingTrails.eligible(entity, animation, phase);
	}

	private static final class State {
		/**
		 * Held weakly; identity compares it by reference with the player's current level.
		 */
		final WeakReference<Level> level;
		final ItemStack weapon;
		final int slot;
		final ArtActivityLease lease = new ArtActivityLease();
		AssetAccessor<? extends StaticAnimation> source;
		boolean stance;
		boolean sent;
		long sequence;

		State(ServerPlayer player) {
			level = new WeakReference<>(player.level());
			weapon = player.getMainHandItem();
			slot = player.getInventory().selected;
		}
	}

	private static final class ClientState {
		final ArtActivityLease.Mirror mirror = new ArtActivityLease.Mirror();
		ResourceLocation dimension;
		int entityId;
		Item item;
	}
}
