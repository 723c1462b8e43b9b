// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.ItemStack): an item with a count.
package net.minecraft.world.item;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    private final Item item;
    private int count;

    public ItemStack(Item item) { this(item, 1); }
    public ItemStack(Item item, int count) { this.item = item == null ? Items.AIR : item; this.count = count; }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public boolean is(Item other) { return getItem() == other; }
    public boolean isEmpty() { return this == EMPTY || item == Items.AIR || count <= 0; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int count) { this.count = count; }
    public ItemStack copy() { return isEmpty() ? EMPTY : new ItemStack(item, count); }
    @Override public String toString() { return getCount() + " " + getItem(); }
}
