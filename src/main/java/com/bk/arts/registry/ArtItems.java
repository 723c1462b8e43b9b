/*
 * Registers the art scroll and the conjured spectral greatsword on a deferred item register; the
 * holders have no value until register has hooked the register to the mod bus.
 */
package com.bk.arts.registry;

import com.bk.arts.scroll.ArtScrollItem;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The items of the mod. */
public final class ArtItems {
    /**
     * A scroll stack of up to 16 still carries one stamp, since stacks only merge when their
     * components match.
     */
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "bks_weapon_arts");

    /** One scroll item; the art it carries is its stamp. */
    public static final DeferredHolder<Item, ArtScrollItem> ART_SCROLL =
            ITEMS.register("art_scroll", () -> new ArtScrollItem(new Item.Properties().stacksTo(16)));

    /**
     * The blade a Carian Piercer charge conjures, shown in the caster's hand. Its id ends in
     * "_greatsword", so it takes the greatsword weapon preset.
     */
    public static final DeferredHolder<Item, Item> SPECTRAL_GREATSWORD =
            ITEMS.register("spectral_greatsword", () -> new Item(new Item.Properties().stacksTo(1)));

    private ArtItems() {}

    /**
     * Call once with the mod bus while the mod is constructed; get() on either holder has nothing
     * to return before the registry event runs.
     */
    public static void register(IEventBus modBus) { ITEMS.register(modBus); }
}
