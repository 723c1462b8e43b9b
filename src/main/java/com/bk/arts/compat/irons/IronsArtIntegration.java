package com.bk.arts.compat.irons;

import com.bk.arts.BKWeaponArts;
import com.bk.arts.art.StompTracker;
import com.bk.arts.art.WeaponArts;
import com.bk.arts.portable.PortableErArts;

import java.lang.reflect.Method;
import java.util.Locale;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * The Iron's Spells integration: a spell cast while an art waits on its follow-up is taken as the
 * follow-up. A spell cast into an open stomp is hosted by it (the stomp bursts in the spell's
 * school) and throws it at once; a spell cast into an open Crucible window spends it on the rush.
 * Iron's classes are reached only by name and reflection, after ModList says the mod is loaded, so
 * without Iron's Spells this class loads nothing of it and registers nothing (the mod's own mana
 * store and scroll look then serve alone).
 */
public final class IronsArtIntegration {
    private static final String IRONS = "irons_spellbooks";
    private static final String CAST_EVENT = "io.redspace.ironsspellbooks.api.events.SpellOnCastEvent";

    private static Method schoolType, schoolId;

    private IronsArtIntegration() {}

    public static void register(IEventBus modBus) {
        if (!ModList.get().isLoaded(IRONS)) return;
        modBus.addListener(FMLCommonSetupEvent.class, event -> event.enqueueWork(IronsArtIntegration::hookSpellCasts));
    }

    /** Subscribes to Iron's cast event by its class name; a changed API leaves spells unhooked. */
    private static void hookSpellCasts() {
        try {
            Class<? extends Event> cast = Class.forName(CAST_EVENT, false, IronsArtIntegration.class.getClassLoader())
                    .asSubclass(Event.class);
            schoolType = cast.getMethod("getSchoolType");
            schoolId = schoolType.getReturnType().getMethod("getId");
            NeoForge.EVENT_BUS.addListener(EventPriority.NORMAL, true, cast, IronsArtIntegration::onSpellCast);
        } catch (ReflectiveOperationException | LinkageError | ClassCastException exception) {
            BKWeaponArts.LOGGER.warn("Iron's Spells cast event unavailable; spells do not follow up weapon arts", exception);
        }
    }

    private static void onSpellCast(Event event) {
        if (!(event instanceof PlayerEvent cast) || !(cast.getEntity() instanceof ServerPlayer player)) return;
        if (StompTracker.canFollowUp(player)) {
            String school = school(event);
            if (school != null) PortableErArts.hostStomp(player, school);
            WeaponArts.spellFollowUpStomp(player);
        } else if (WeaponArts.crucibleFollowUpOpen(player)) {
            WeaponArts.spellFollowUpCrucible(player);
        }
    }

    /** The spell's school path ("fire", "ice", ...), or null when it cannot be read. */
    private static String school(Event event) {
        try {
            Object type = schoolType.invoke(event);
            Object id = type == null ? null : schoolId.invoke(type);
            return id instanceof ResourceLocation location ? location.getPath().toLowerCase(Locale.ROOT) : null;
        } catch (ReflectiveOperationException | LinkageError exception) {
            return null;
        }
    }
}
