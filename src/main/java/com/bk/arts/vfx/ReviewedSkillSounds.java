/*
 * Plays skill sounds for a school, role and size, first through the approved school sounds, then
 * through reviewed per-school events, and finally through a Sfx moment. The static block queues
 * one event for each of ten schools, three roles and every SizeClass value on a single deferred
 * register, keyed as school.role.size.
 */
package com.bk.arts.vfx;

import com.bk.arts.vfx.effect.EffectStageConfig;
import com.bk.arts.vfx.flight.School;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Reviewed skill sounds keyed by school, role and size class. */
public final class ReviewedSkillSounds {
    /**
     * SOUNDS and EVENTS must stay above TAKEOFF and the static block, which use them during class
     * initialization.
     */
    private static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(BuiltInRegistries.SOUND_EVENT, "bks_weapon_arts");
    private static final Map<String, Supplier<SoundEvent>> EVENTS = new HashMap<>();
    public static final Supplier<SoundEvent> TAKEOFF = SOUNDS.register("reviewed.art.takeoff", () -> SoundEvent.createFixedRangeEvent(ResourceLocation.fromNamespaceAndPath("bks_weapon_arts", "reviewed.art.takeoff"), 32.0F));

    static {
        for (String school : new String[] {"fire","frost","lightning","holy","glint","gravity","dark","blood","wind","death"})
            for (String role : new String[] {"swing","launch","impact"})
                for (var size : EffectStageConfig.SizeClass.values()) {
                    String key = school + "." + role + "." + size.name().toLowerCase(Locale.ROOT);
                    String name = "reviewed.skill." + key;
                    EVENTS.put(key, SOUNDS.register(name, () -> SoundEvent.createFixedRangeEvent(ResourceLocation.fromNamespaceAndPath("bks_weapon_arts", name), 32.0F)));
                }
    }

    private ReviewedSkillSounds() {}
    public static void register(IEventBus bus) { SOUNDS.register(bus); }

    /**
     * Explosion is read as impact because no explosion events are registered, and a null size
     * counts as SMALL. For example, a school keyed fire with explosion and HEAVY looks up
     * fire.impact.heavy.
     */
    public static SoundEvent get(School school, String role, EffectStageConfig.SizeClass size) {
        if (school == null || role == null) return null;
        String moment = role.equals("explosion") ? "impact" : role; EffectStageConfig.SizeClass stageSize = size == null ? EffectStageConfig.SizeClass.SMALL : size;
        var event = EVENTS.get(school.key() + "." + moment + "." + stageSize.name().toLowerCase(Locale.ROOT));
        return event == null ? null : event.get();
    }

    public static void play(ServerLevel level, Vec3 at, School school, String role, EffectStageConfig.SizeClass size) {
        if (school != null && role != null) {
            var approvedRole = switch (role) { case "swing" -> ApprovedSchoolSoundPolicy.Role.SWING;
                case "launch" -> ApprovedSchoolSoundPolicy.Role.RELEASE;
                case "impact", "explosion" -> ApprovedSchoolSoundPolicy.Role.EXPLOSION; default -> null; };
            // A null size, or any size other than HEAVY or MEDIUM, becomes SMALL, which matches
            // the SMALL default in get.
            var approvedSize = size == EffectStageConfig.SizeClass.HEAVY ? ApprovedSchoolSoundPolicy.Size.LARGE
                    : size == EffectStageConfig.SizeClass.MEDIUM ? ApprovedSchoolSoundPolicy.Size.MEDIUM
                    : ApprovedSchoolSoundPolicy.Size.SMALL;
            // Only school keys dark and death get approved explosions, and only dark, death and
            // gravity get approved swings or releases. Schools with other keys pass straight to
            // the reviewed event.
            if (approvedRole != null && ApprovedSchoolSounds.play(level, at, school.key(), approvedRole, approvedSize, 1.0F)) return;
        }
        SoundEvent event = get(school, role, size);
        if (event != null) level.playSound(null, at.x, at.y, at.z, event, SoundSource.PLAYERS, 1.0F, 1.0F);
        else if (school != null) {
            // Swing and launch map to their own moments; impact, explosion and any other role play
            // LAND.
            var moment = switch (role) { case "swing" -> Sfx.Moment.SWING; case "launch" -> Sfx.Moment.LAUNCH; default -> Sfx.Moment.LAND; };
            // FRENZY and VELVET borrow the fire and glint families; every other school is looked
            // up by its key.
            Sfx.moment(level, at, school == School.FRENZY ? Sfx.Family.FIRE : school == School.VELVET ? Sfx.Family.GLINT : Sfx.family(school.key()), moment);
        }
    }
}
