/*
 * Plays death-school swing and impact sounds, trying the approved school sounds first and falling
 * back to this class's own fixed-range events. It also supplies the two dark explosion sounds that
 * ApprovedSchoolSounds requests, so the two classes call into each other. All four events sit on
 * one deferred register, which must be hooked to the mod bus through register.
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

public final class ReviewedDeathSounds {
    /**
     * Declared above the holders because their initializers call register, which uses this field;
     * moved lower, it would still be null during class initialization.
     */
    private static final DeferredRegister<SoundEvent> SOUNDS =
        DeferredRegister.create(BuiltInRegistries.SOUND_EVENT, "bks_weapon_arts");
    private static final DeferredHolder<SoundEvent, SoundEvent> IMPACT =
        register("reviewed.death.impact.small");
    private static final DeferredHolder<SoundEvent, SoundEvent> SWING =
        register("reviewed.death.swing.medium");
    private static final DeferredHolder<SoundEvent, SoundEvent> APPROVED_SMALL =
        register("reviewed.approved_dark.explosion_small");
    private static final DeferredHolder<SoundEvent, SoundEvent> APPROVED_HEAVY =
        register("reviewed.approved_dark.explosion_heavy");
    private ReviewedDeathSounds() {}

    private static DeferredHolder<SoundEvent, SoundEvent> register(String name) {
        return SOUNDS.register(name, () -> SoundEvent.createFixedRangeEvent(
            ResourceLocation.fromNamespaceAndPath("bks_weapon_arts", name), 32.0F));
    }

    public static void register(IEventBus bus) { SOUNDS.register(bus); }

    private static void play(ServerLevel level, Vec3 at, SoundEvent sound) {
        level.playSound(null, at.x, at.y, at.z, sound, SoundSource.PLAYERS, 0.6F, 1.0F);
    }

    /**
     * Only LARGE gets the heavy explosion; SMALL and MEDIUM share the small one.
     */
    public static SoundEvent approvedExplosion(ApprovedSchoolSoundPolicy.Size size) {
        return size == ApprovedSchoolSoundPolicy.Size.LARGE
                ? APPROVED_HEAVY.get() : APPROVED_SMALL.get();
    }

    /**
     * Death is an approved swing school, so when all four whoosh variants are registered this
     * plays a random whoosh at pitch 1.1; otherwise it plays the medium death swing at pitch 1.0.
     */
    public static void swing(ServerLevel level, Vec3 at) {
        if (!ApprovedSchoolSounds.play(level, at, "death",
                ApprovedSchoolSoundPolicy.Role.SWING,
                ApprovedSchoolSoundPolicy.Size.MEDIUM, 0.6F)) play(level, at, SWING.get());
    }

    /**
     * The approved path plays the small dark explosion at pitch 2.0; IMPACT is used only if that
     * call reports that nothing played.
     */
    public static void impact(ServerLevel level, Vec3 at) {
        if (!ApprovedSchoolSounds.play(level, at, "death",
                ApprovedSchoolSoundPolicy.Role.EXPLOSION,
                ApprovedSchoolSoundPolicy.Size.SMALL, 0.6F)) play(level, at, IMPACT.get());
    }
}
