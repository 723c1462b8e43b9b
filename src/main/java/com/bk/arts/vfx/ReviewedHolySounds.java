/*
 * Registers heavy holy launch and impact sounds and plays each only when ApprovedSchoolSounds
 * declines the matching large holy release or explosion, so the approved bank always comes first.
 */
package com.bk.arts.vfx;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Reviewed heavy holy sounds: the launch and the impact of the holy arcs and bursts. */
public final class ReviewedHolySounds {
    private static final DeferredRegister<SoundEvent> SOUNDS =
        DeferredRegister.create(BuiltInRegistries.SOUND_EVENT, "bks_weapon_arts");
    /**
     * Declared after SOUNDS: static fields initialise in order, and register needs SOUNDS to exist
     * already.
     */
    private static final DeferredHolder<SoundEvent, SoundEvent> LAUNCH = register("reviewed.holy.launch.heavy");
    private static final DeferredHolder<SoundEvent, SoundEvent> IMPACT = register("reviewed.holy.impact.heavy");

    private ReviewedHolySounds() {}

    /** The event id is the registry name, with a fixed 32-block range. */
    private static DeferredHolder<SoundEvent, SoundEvent> register(String name) {
        return SOUNDS.register(name, () -> SoundEvent.createFixedRangeEvent(
            ResourceLocation.fromNamespaceAndPath("bks_weapon_arts", name), 32.0F));
    }

    /**
     * Call once with the mod bus; the holders have no value until the registry event runs.
     */
    public static void register(IEventBus bus) { SOUNDS.register(bus); }

    /** An approved release for holy wins; otherwise the reviewed launch. */
    public static void launch(ServerLevel level, Vec3 at) {
        if (!ApprovedSchoolSounds.play(level, at, "holy", ApprovedSchoolSoundPolicy.Role.RELEASE,
                ApprovedSchoolSoundPolicy.Size.LARGE, 1.0F)) play(level, at, LAUNCH.get());
    }

    /** An approved explosion for holy wins; otherwise the reviewed impact. */
    public static void impact(ServerLevel level, Vec3 at) {
        if (!ApprovedSchoolSounds.play(level, at, "holy", ApprovedSchoolSoundPolicy.Role.EXPLOSION,
                ApprovedSchoolSoundPolicy.Size.LARGE, 1.0F)) play(level, at, IMPACT.get());
    }

    private static void play(ServerLevel level, Vec3 at, SoundEvent sound) {
        // A null player sends the sound to every nearby player, at full volume and unchanged
        // pitch.
        level.playSound(null, at.x, at.y, at.z, sound, SoundSource.PLAYERS, 1.0F, 1.0F);
    }
}
