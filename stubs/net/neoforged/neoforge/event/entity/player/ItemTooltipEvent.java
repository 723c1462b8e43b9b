// Stand-in for NeoForge (net.neoforged.neoforge.event.entity.player.ItemTooltipEvent): posted on the game bus
// on the client once an item's tooltip lines are built; listeners add to or change the list in place.
package net.neoforged.neoforge.event.entity.player;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * No TooltipFlag or TooltipContext here, while NeoForge's event carries both.
 */
public class ItemTooltipEvent extends PlayerEvent {
    private final ItemStack itemStack;
    private final List<Component> toolTip;

    /** The player is the one looking at the tooltip (null outside a world); the list must be mutable. */
    public ItemTooltipEvent(ItemStack itemStack, @Nullable Player player, List<Component> toolTip) {
        super(player);
        this.itemStack = itemStack;
        this.toolTip = toolTip;
    }

    public ItemStack getItemStack() { return itemStack; }

    /** The tooltip's lines, the item's name first; what listeners add here is what is shown. */
    public List<Component> getToolTip() { return toolTip; }
}
