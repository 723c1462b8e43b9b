// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.player.Inventory): a player's 36 slots (the
// first 9 are the hotbar), armor and offhand, and the selected hotbar slot (the main hand).
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public static final int INVENTORY_SIZE = 36;
    public static final int SELECTION_SIZE = 9;

    public final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    public int selected;

    /**
     * The player argument is ignored here, unlike Minecraft, which keeps it in the inventory's
     * public player field.
     */
    public Inventory(Player player) {}

    public static boolean isHotbarSlot(int slot) { return slot >= 0 && slot < SELECTION_SIZE; }
    public ItemStack getSelected() { return isHotbarSlot(selected) ? items.get(selected) : ItemStack.EMPTY; }
    public int getContainerSize() { return items.size() + armor.size() + offhand.size(); }

    /** Slots 0-35 the main items, 36-39 armor, 40 the offhand. */
    public ItemStack getItem(int slot) {
        if (slot < items.size()) return items.get(slot);
        slot -= items.size();
        if (slot < armor.size()) return armor.get(slot);
        slot -= armor.size();
        return slot < offhand.size() ? offhand.get(slot) : ItemStack.EMPTY;
    }
    public void setItem(int slot, ItemStack stack) {
        if (slot < items.size()) { items.set(slot, stack); return; }
        slot -= items.size();
        if (slot < armor.size()) { armor.set(slot, stack); return; }
        slot -= armor.size();
        if (slot < offhand.size()) offhand.set(slot, stack);
    }
}
