/*
 * Detects the start of each of this mod's animations on a living entity's server animator and
 * hands it once to WeaponArtCoatings. After every entity tick it reads the clip playing. Outside a
 * mod clip it forgets the entity. Inside one it compares the release generation from
 * AnimationRelease with the one last handed on, so a replay counts as a new start while later
 * ticks of the same play do not.
 */
package com.bk.arts.vfx;

import com.bk.arts.BKWeaponArts;
import com.bk.arts.compat.WeaponArtCoatings;
import com.bk.arts.vfx.effect.AnimationRelease;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * Gathers the art's element onto the blade as one of this mod's clips starts: each new play of a
 * bks_weapon_arts clip (a new animation release) on a living entity's server animator is handed
 * once to WeaponArtCoatings.animationStarted, which decides the coating and applies it. Registered
 * on the game bus by BKWeaponArts.
 */
public final class BladeGather {
    /** The release each entity's current own clip was last handed on with; weak, like the watches. */
    private static final Map<LivingEntity, Long> HANDED = new WeakHashMap<>();

    private BladeGather() {}

    @SubscribeEvent
    public static void afterEntityTick(EntityTickEvent.Post event) {
        // Non-living and client-side entities are ignored, so coating is decided on the server
        // only.
        if (!(event.getEntity() instanceof LivingEntity living) || living.level().isClientSide) return;
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(living, LivingEntityPatch.class);
        AnimationPlayer player = patch == null || patch.getAnimator() == null ? null : patch.getAnimator().getPlayerFor(null);
        // A finished player counts as no clip, which clears the entity's entry below.
        AssetAccessor<? extends StaticAnimation> real = player == null || player.isEnd() ? null : player.getRealAnimation();
        ResourceLocation id = real == null ? null : real.registryName();
        if (id == null || !BKWeaponArts.MOD_ID.equals(id.getNamespace())) {
            // Not in one of this mod's clips: the next one counts as a start.
            HANDED.remove(living);
            return;
        }
        long release = AnimationRelease.generation(living);
        Long handed = HANDED.put(living, release);
        // put stores the new release and returns the old one, so only a change fires: with 3
        // stored, release 4 hands the clip on once and the next tick, still at 4, does not.
        if (handed == null || handed != release) WeaponArtCoatings.animationStarted(patch.getAnimator(), real);
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // The weak map would drop unloaded entities by itself; this also empties it of any still
        // referenced when the server stops.
        HANDED.clear();
    }
}
