/*
 * Plays ignition launch, impact and explosion sounds for a school. It tries the approved school
 * sound first, then a per-school reviewed event, then a poison moment from Sfx. Thirty events, ten
 * elements times three phases, are queued on a deferred register and keyed as element.phase.
 */
package com.bk.arts.vfx;

import com.bk.arts.vfx.flight.School;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ReviewedIgnitionSounds {
    private static final DeferredRegister<SoundEvent> SOUNDS =
        DeferredRegister.create(BuiltInRegistries.SOUND_EVENT, "bks_weapon_arts");
    private static final Map<String, DeferredHolder<SoundEvent, SoundEvent>> EVENTS = new HashMap<>();

    static {
        for (String element : new String[] {"fire","frost","lightning","holy","glint","gravity","dark","blood","wind","death"}) {
            for (String phase : new String[] {"launch","impact","explosion"}) {
                String eventName = "reviewed.ignition." + element + "." + phase;
                EVENTS.put(element + "." + phase, SOUNDS.register(eventName,
                    () -> SoundEvent.createFixedRangeEvent(ResourceLocation.fromNamespaceAndPath("bks_weapon_arts", eventName), 32.0F)));
            }
        }
    }

    public static void register(IEventBus bus) { SOUNDS.register(bus); }

    /**
     * Defaults to MEDIUM, which sets the approved pitch (1.1 for a release, 1.6 for an explosion)
     * and selects the small explosion asset.
     */
    public static void play(ServerLevel level, Vec3 vec, School school, String action) { play(level, vec, school, action, ApprovedSchoolSoundPolicy.Size.MEDIUM); }

    public static void play(ServerLevel level, Vec3 vec, School school, String action, ApprovedSchoolSoundPolicy.Size size) {
        if (school == null) return;
        // Impact has no approved role, so impacts always skip straight to the reviewed event.
        // Action must be non-null because equals is called on it.
        ApprovedSchoolSoundPolicy.Role role = action.equals("launch") ? ApprovedSchoolSoundPolicy.Role.RELEASE
                : action.equals("explosion") ? ApprovedSchoolSoundPolicy.Role.EXPLOSION : null;
        if (role != null && ApprovedSchoolSounds.play(level, vec, school.key(), role, size, 1.0F)) return;
        // The lookup uses the school key, so it finds an event only when the key matches one of
        // the ten element names and the action is one of the three phases. Anything else falls to
        // the poison moment: LAUNCH for launch, LAND otherwise.
        DeferredHolder<SoundEvent, SoundEvent> holder = EVENTS.get(school.key() + "." + action);
        if (holder != null)
            level.playSound(null, vec.x, vec.y, vec.z, holder.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
        else
            Sfx.moment(level, vec, Sfx.Family.POISON,
                action.equals("launch") ? Sfx.Moment.LAUNCH : Sfx.Moment.LAND);
    }
}
