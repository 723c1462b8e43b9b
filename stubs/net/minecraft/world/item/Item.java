// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.Item): an item kind with its default components
// (max stack size and those its properties set).
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public class Item implements ItemLike {
    private final Properties properties;

    public Item(Properties properties) { this.properties = properties; }

    @Override public Item asItem() { return this; }
    /** The components every stack of this item starts with. */
    public Map<DataComponentType<?>, Object> components() {
        // Only the max stack size and what the properties set are defaults here, unlike Minecraft,
        // whose item defaults also carry lore, enchantments, repair cost, attribute modifiers and
        // rarity.
        Map<DataComponentType<?>, Object> defaults = new LinkedHashMap<>(properties.components);
        defaults.putIfAbsent(DataComponents.MAX_STACK_SIZE, properties.maxStackSize);
        return defaults;
    }
    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? "item.unregistered" : "item." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }
    /** Right-click with the item; by default nothing happens. */
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // This always passes here, unlike Minecraft, which starts eating when the stack has a food
        // component and the player can eat.
        return InteractionResultHolder.pass(player.getItemInHand(hand));
    }
    /** Adds the item's own lines to a stack's tooltip; by default none. */
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> lines, TooltipFlag flag) {}
    public Component getName(ItemStack stack) { return Component.translatable(getDescriptionId()); }
    @Override public String toString() {
        var id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? super.toString() : id.toString();
    }

    /** What a tooltip is built against (the level's registries, when there is a level). */
    public interface TooltipContext {
        TooltipContext EMPTY = () -> null;

        net.minecraft.core.HolderLookup.Provider registries();
    }

    public static class Properties {
        int maxStackSize = 64;
        final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

        public Properties stacksTo(int size) { maxStackSize = size; return this; }
        public Properties durability(int maxDamage) {
            maxStackSize = 1;
            components.put(DataComponents.MAX_DAMAGE, maxDamage);
            components.put(DataComponents.DAMAGE, 0);
            return this;
        }
    }
}
