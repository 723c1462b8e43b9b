/*
 * Client-side handlers. While the player is in a stance, each movement-input update cancels
 * sprinting unless a moon weapon is in the main hand. Logging out clears the client-held stance,
 * roster stance, art-activity and mana state, so none of it carries into the next session.
 */
package com.bk.arts.client;

import com.bk.arts.art.RosterStances;
import com.bk.arts.art.StanceTracker;
import com.bk.arts.art.WeaponArtActivity;
import com.bk.arts.art.WeaponArts;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;

public final class ArtClientEvents {
    private ArtClientEvents() {}

    /** A stance stops sprinting, except while a moon weapon is held. */
    @SubscribeEvent
    public static void onMovementInput(MovementInputUpdateEvent event) {
        if (!StanceTracker.isInStance(event.getEntity())) return;
        if (WeaponArts.isMoonWeapon(event.getEntity().getMainHandItem())) return;
        event.getEntity().setSprinting(false);
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        StanceTracker.clearClientState();
        RosterStances.clearClient();
        WeaponArtActivity.clearClient();
        com.bk.arts.mana.ArtsManaStore.clearClient();
    }
}
