package com.bk.arts.compat.irons;

import com.bk.arts.portable.PortableArts;
import com.bk.arts.registry.ArtItems;
import com.bk.arts.scroll.ArtScrollItem;
import com.bk.arts.scroll.ArtStamp;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Brings the stamped stacks a player carries up to date when the player logs in: a stamp under a
 * legacy or alias id gets the art's current id, and an art scroll that was made as an Iron's
 * Spells scroll (when the scrolls borrowed Iron's item) becomes this mod's own art scroll carrying
 * the same art. Items are recognised by their registry namespace only, so no Iron's class is
 * touched, and the listener is registered with or without Iron's Spells. Registered on the game
 * bus by BKWeaponArts.
 */
public final class ScrollRepair {
    private static final String IRONS = "irons_spellbooks";

    private ScrollRepair() {}

    @SubscribeEvent
    public static void onLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() == null || event.getEntity().level().isClientSide) return;
        Inventory inventory = event.getEntity().getInventory();
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack repaired = repair(inventory.getItem(slot));
            if (repaired != null) inventory.setItem(slot, repaired);
        }
    }

    /**
     * The stack to put in place of this one, or null to keep it: a borrowed Iron's scroll is
     * replaced by a new art scroll of the same count; any other stamped stack is restamped in
     * place when its stamp is out of date.
     */
    static ItemStack repair(ItemStack stack) {
        String stamp = ArtStamp.get(stack);
        if (stamp == null) return null;
        String current = PortableArts.redirect(stamp);
        ResourceLocation item = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (item != null && IRONS.equals(item.getNamespace())) {
            ItemStack scroll = ArtScrollItem.of(ArtItems.ART_SCROLL.get(), current);
            scroll.setCount(stack.getCount());
            return scroll;
        }
        if (!current.equals(stamp)) ArtStamp.set(stack, current);
        return null;
    }
}
