/*
 * Plays the sound for a primary weapon swing on the server. play asks selected for a cue (event
 * id, pitch and volume), then resolves that id against the sound registry. selected probes once,
 * by reflection, for an external sound table and asks it for a cue. If the table is absent,
 * returns null or throws, it picks a whoosh based on the family name.
 */
package com.bk.arts.art;

import java.lang.reflect.Method;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** Primary-swing sound selection. Uses the optional ApprovedWeaponSounds table when present
 *  (probed once by reflection), otherwise falls back to Epic Fight's whoosh sounds by family. */
public final class ArtBaseSwingSounds {
    /**
     * Reflective handles from the single probe: choice is null when the table class or method is
     * missing, and volume is null when the returned type has no volume accessor, in which case
     * volume defaults to 1.0.
     */
    private static Method choice, event, pitch, volume;
    /**
     * Set before the probe runs, so a failed lookup is never retried and later calls go straight
     * to the fallback.
     */
    private static boolean probed;

    private record Cue(String event, float pitch, float volume) {}

    private ArtBaseSwingSounds() {}

    public static void play(ServerLevel level, LivingEntity actor, ItemStack stack, String family) {
        Cue cue = selected(stack, family);
        // An unparseable or unregistered event id gives no sound rather than an error; a sound
        // that resolves plays one block above the actor's feet, with no player excluded.
        ResourceLocation id = ResourceLocation.tryParse(cue.event());
        SoundEvent sound = id == null ? null : BuiltInRegistries.SOUND_EVENT.getOptional(id).orElse(null);
        if (sound != null) level.playSound(null, actor.getX(), actor.getY() + 1.0,
                actor.getZ(), sound, SoundSource.PLAYERS,
                cue.volume(), cue.pitch());
    }

    private static Cue selected(ItemStack stack, String family) {
        if (!probed) {
            probed = true;
            try {
                // initialize=false loads the class without running its static initialiser during
                // the probe.
                Class<?> type = Class.forName("com.er.weapon.ApprovedWeaponSounds", false,
                        ArtBaseSwingSounds.class.getClassLoader());
                choice = type.getMethod("choice", String.class, String.class, boolean.class);
                Class<?> value = choice.getReturnType();
                event = value.getMethod("event");
                pitch = value.getMethod("pitch");
                try { volume = value.getMethod("volume"); } catch (NoSuchMethodException olderApi) { volume = null; }
            } catch (ReflectiveOperationException | LinkageError unavailable) { choice = null; }
        }
        if (choice != null) try {
            // The table is keyed by the item's registry namespace rather than its full id,
            // together with the family; the boolean argument is always false here.
            Object value = choice.invoke(null,
                    BuiltInRegistries.ITEM.getKey(stack.getItem()).getNamespace(),
                    family, false);
            if (value != null) return new Cue((String) event.invoke(value), (float) pitch.invoke(value),
                    volume == null ? 1.0F : (float) volume.invoke(value));
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {}
        // Hard is tested first, so a family containing both greataxe and dagger gets the hard cue.
        // For example, colossal_sword gives whoosh_hard at pitch 0.85, twinblade gives
        // whoosh_small at 1.0, and curved_greatsword, which is not exactly curved_sword, gives
        // plain whoosh.
        boolean hard = family.contains("greataxe") || family.contains("colossal");
        boolean fast = family.contains("dagger") || family.contains("twinblade") || family.equals("curved_sword");
        return new Cue("epicfight:entity.weapon." + (hard ? "whoosh_hard" : fast ? "whoosh_small" : "whoosh"), hard ? 0.85F : 1.0F, 1.0F);
    }
}
