/*
 * When Iron's Spells is present, listens to its cast event on the game bus and sends every
 * server-side cast to both art follow-ups. The event class is loaded by name and narrowed to
 * PlayerEvent, so its type is known only at run time.
 */
package com.bk.arts.compat.irons;

import com.bk.arts.BKWeaponArts;
import com.bk.arts.art.WeaponArts;
import com.bk.arts.mana.ManaPools;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * The Iron's Spells integration, registered by BKWeaponArts with or without Iron's Spells. With
 * Iron's Spells loaded, a spell cast on the server (Iron's SpellOnCastEvent on the game bus, reached
 * by class name) is taken as the follow-up of an open stomp or Crucible window
 * (WeaponArts.spellFollowUpStomp / spellFollowUpCrucible). Without Iron's Spells no Iron's class is
 * reached: the mod's own mana store and scroll look serve alone, and this registers nothing.
 */
public final class IronsArtIntegration {
    private IronsArtIntegration() {}

    /** Listens to Iron's spell casts when Iron's Spells is loaded at this call. */
    public static void register(IEventBus modBus) {
        if (!ManaPools.ironsLoaded()) return;
        try {
            // The class-taking addListener lets a handler typed on PlayerEvent receive this
            // subclass; asSubclass throws ClassCastException if the named class is not a
            // PlayerEvent, and the catch covers that.
            NeoForge.EVENT_BUS.addListener(Class.forName("io.redspace.ironsspellbooks.api.events.SpellOnCastEvent",
                    false, IronsArtIntegration.class.getClassLoader()).asSubclass(PlayerEvent.class),
                    IronsArtIntegration::onSpellCast);
        } catch (ReflectiveOperationException | ClassCastException | LinkageError absent) {
            BKWeaponArts.LOGGER.warn("Iron's Spells cast event not found; spells take no art follow-ups", absent);
        }
    }

    private static void onSpellCast(PlayerEvent event) {
        // Casts seen on the client are ignored.
        if (event.getEntity() instanceof ServerPlayer player) {
            // Both follow-ups are tried on every cast, stomp first and then Crucible.
            WeaponArts.spellFollowUpStomp(player);
            WeaponArts.spellFollowUpCrucible(player);
        }
    }
}
