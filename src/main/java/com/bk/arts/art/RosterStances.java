package com.bk.arts.art;

import com.bk.arts.network.RosterStancePacket;
import com.bk.arts.portable.PortableArts;
import com.bk.arts.scroll.ArtStamp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.LivingMotion;
import yesman.epicfight.api.animation.LivingMotions;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/**
 * Per-player stance state: which art is held and the current walking
 * direction, synced to clients.
 */
public final class RosterStances {

    /**
     * art is stored without a namespace; direction is "forward", "left" or "right", the only
     * values updateDirection produces.
     */
    public record Held(String art, String direction) {}

    /**
     * Keyed by player UUID. A player not in a stance has no entry; an entry never carries an empty
     * art.
     */
    private static final Map<UUID, Held> HELD = new ConcurrentHashMap<>();

    private RosterStances() {}

    /** Client mirror of the server's state (sync packets). */
    public static void setClient(UUID player, String art, String direction) {
        // An empty art is the "left the stance" signal that leave sends, so it removes the entry
        // instead of storing it.
        Held held = art.isEmpty() ? null : new Held(art, direction);
        if (held == null) {
            HELD.remove(player);
        } else {
            HELD.put(player, held);
        }
    }

    public static Held held(LivingEntity entity) {
        return entity == null ? null : HELD.get(entity.getUUID());
    }

    public static void enter(ServerPlayer player, String art) {
        Held held = new Held(art, "forward");
        HELD.put(player.getUUID(), held);
        sync(player, held);
    }

    public static void leave(ServerPlayer player) {
        // Only a player who was holding gets a sync, so repeated leave calls send nothing.
        if (HELD.remove(player.getUUID()) == null) {
            return;
        }
        // The empty art makes clients drop their entry through setClient.
        sync(player, new Held("", "forward"));
    }

    private static void sync(ServerPlayer player, Held held) {
        RosterStancePacket.sync(player, held.art(), held.direction());
        // The motion map is re-derived after the state has changed, so override sees the new
        // direction.
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
        if (patch != null) {
            // Re-derive the motion map so the stance entries apply.
            patch.modifyLivingMotionByCurrentItem();
        }
    }

    /**
     * Track the walking direction from player-relative movement, with a
     * threshold so small jitter does not change the state.
     */
    public static void updateDirection(ServerPlayer player) {
        Held held = held(player);
        if (held == null) {
            return;
        }
        Vec3 move = player.getDeltaMovement();
        double yaw = Math.toRadians(player.getYRot());
        // Rotates movement by yaw. At yaw 0, forward is the X velocity and strafe the Z velocity;
        // at yaw 90°, forward = move.z and strafe = -move.x. The player's left lies along
        // (cos yaw, sin yaw), so a positive forward is a step to the left.
        double forward = move.x * Math.cos(yaw) + move.z * Math.sin(yaw);
        double strafe = -move.x * Math.sin(yaw) + move.z * Math.cos(yaw);
        String direction;
        // Example: forward 0.02 and strafe 0.03 give 0.02 < 0.024, so the direction stays
        // "forward". Speeds of 0.015 or below never count.
        if (Math.abs(forward) > 0.015 && Math.abs(forward) > Math.abs(strafe) * 0.8) {
            direction = forward > 0 ? "left" : "right";
        } else {
            direction = "forward";
        }
        // Only a change sends a packet and re-derives the motion map.
        if (!direction.equals(held.direction())) {
            Held updated = new Held(held.art(), direction);
            HELD.put(player.getUUID(), updated);
            sync(player, updated);
        }
    }

    /**
     * Redirect the motion map while holding: IDLE → the art's stance hold;
     * WALK and its locomotion variants → the stance walk of the current
     * direction. Other motions are kept. Returns a new map, or null to leave
     * the motion map untouched; the given map is never mutated.
     */
    public static Map<LivingMotion, AnimationManager.AnimationAccessor<? extends StaticAnimation>> override(LivingEntity entity, Map<LivingMotion, AnimationManager.AnimationAccessor<? extends StaticAnimation>> motions) {
        Held held = held(entity);
        if (held == null) {
            return null;
        }
        RosterArtControls.Profile controls = RosterArtControls.profile(held.art());
        if (controls == null || controls.hold() == null) {
            return null;
        }
        // Cross-art guard: a stale held state must not graft a foreign art's
        // stance onto a weapon stamped with another art.
        String heldKey = PortableArts.redirect(ArtStamp.get(entity.getMainHandItem()));
        // The stamp must equal "bks_weapon_arts:" plus the held art. An unstamped or differently
        // stamped main-hand item gets no override.
        if (!("bks_weapon_arts:" + held.art()).equals(heldKey)) {
            return null;
        }
        AnimationManager.AnimationAccessor<? extends StaticAnimation> stand = RosterAnimations.stage(held.art(), controls.hold());
        // An unknown direction falls back to the forward walk. With neither, walkStage is null and
        // the hold animation is also used for walking.
        String walkStage = controls.walks().getOrDefault(held.direction(), controls.walks().get("forward"));
        AnimationManager.AnimationAccessor<? extends StaticAnimation> walk = walkStage == null
                ? stand : RosterAnimations.stage(held.art(), walkStage);
        // Muleta without a walk stage uses its dedicated holding walk.
        if (walkStage == null && "muleta".equals(held.art()) && RosterAnimations.muletaWalk() != null) {
            walk = RosterAnimations.muletaWalk();
        }
        // Twin Princes Greatsword uses the greatsword stance hold and walk;
        // on any other weapon the art's normal stance applies.
        if ("sacred_light_and_flame".equals(held.art())
                && "er_animations:twin_princes_greatsword".equals(
                        BuiltInRegistries.ITEM.getKey(entity.getMainHandItem().getItem()).toString())
                && ArtAnimations.GS_STANCE_HOLD != null
                && ArtAnimations.GS_STANCE_WALK != null) {
            stand = ArtAnimations.GS_STANCE_HOLD;
            walk = ArtAnimations.GS_STANCE_WALK;
        }
        // If either animation could not be resolved, the motion map is left untouched.
        if (stand == null || walk == null) {
            return null;
        }
        Map<LivingMotion, AnimationManager.AnimationAccessor<? extends StaticAnimation>> shaped = new HashMap<>();
        // A null input yields a map holding only the five stance entries.
        if (motions != null) {
            shaped.putAll(motions);
        }
        shaped.put(LivingMotions.IDLE, stand);
        // All four locomotion motions share the one walk animation.
        for (LivingMotion motion : List.of(LivingMotions.WALK, LivingMotions.CHASE,
                LivingMotions.RUN, LivingMotions.SNEAK)) {
            shaped.put(motion, walk);
        }
        return shaped;
    }

    /** Drops all client-side stance state. */
    public static void clearClient() {
        // Drops every player's entry.
        HELD.clear();
    }
}
