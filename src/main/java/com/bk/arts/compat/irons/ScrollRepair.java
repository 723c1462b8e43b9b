/*
 * On login, walks the player's inventory and rewrites each art stamp to the id that
 * PortableArts.redirect returns. Stacks without a stamp, and stamps already current, are left as
 * they are.
 */
package com.bk.arts.compat.irons;

import com.bk.arts.portable.PortableArts;
import com.bk.arts.scroll.ArtStamp;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Brings the stamped stacks a player carries up to date when the player logs in: a stamp under a
 * legacy or alias id gets the art's current id. No Iron's class is touched, and the listener is
 * registered with or without Iron's Spells. Registered on the game bus by BKWeaponArts.
 */
public final class ScrollRepair {
    private ScrollRepair() {}

    @SubscribeEvent
    public static void onLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        Inventory inventory = event.getEntity().getInventory();
        // Covers every slot the inventory reports, which in the vanilla Inventory includes the
        // main slots, armor and offhand.
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) repair(inventory.getItem(slot));
    }

    /** Restamps the stack in place when its stamp is out of date. */
    static void repair(ItemStack stack) {
        String stamp = ArtStamp.get(stack);
        // A stack with no stamp has nothing to redirect.
        if (stamp == null) return;
        String current = PortableArts.redirect(stamp);
        // Written only when the id changed, so a current stack's data is not rewritten.
        if (!current.equals(stamp)) ArtStamp.set(stack, current);
    }
}
