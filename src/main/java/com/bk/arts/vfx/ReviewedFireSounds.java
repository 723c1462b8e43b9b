/*
 * Registers one fixed-range fire swing sound and plays it only when ApprovedSchoolSounds has no
 * medium fire swing to play.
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

/** Reviewed fire sounds: the swing of a flame stream. */
public final class ReviewedFireSounds {
    private static final DeferredRegister<SoundEvent> SOUNDS =
        DeferredRegister.create(BuiltInRegistries.SOUND_EVENT, "bks_weapon_arts");
    /**
     * The event id equals the registry name and carries a fixed 32-block range.
     */
    private static final DeferredHolder<SoundEvent, SoundEvent> SWING =
        SOUNDS.register("reviewed.fire.swing.medium", () -> SoundEvent.createFixedRangeEvent(
            ResourceLocation.fromNamespaceAndPath("bks_weapon_arts", "reviewed.fire.swing.medium"), 32.0F));

    private ReviewedFireSounds() {}

    public static void register(IEventBus bus) { SOUNDS.register(bus); }

    /**
     * The approved swing is tried first, as for death; the reviewed swing plays at 0.6 when it
     * does not.
     */
    public static void swing(ServerLevel level, Vec3 at) {
        // play returns false when no approved sound played; the registered swing then plays at
        // volume 0.6 and pitch 1, and the null player leaves nobody out.
        if (!ApprovedSchoolSounds.play(level, at, "fire", ApprovedSchoolSoundPolicy.Role.SWING,
                ApprovedSchoolSoundPolicy.Size.MEDIUM, 0.6F))
            level.playSound(null, at.x, at.y, at.z, SWING.get(), SoundSource.PLAYERS, 0.6F, 1.0F);
    }
}
