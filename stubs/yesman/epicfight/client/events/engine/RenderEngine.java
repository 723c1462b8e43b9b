// Stand-in for Epic Fight (yesman.epicfight.client.events.engine.RenderEngine): Epic Fight's renderers of
// held items, one per item (the base renderer for items without their own).
package yesman.epicfight.client.events.engine;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import yesman.epicfight.client.renderer.patched.item.RenderItemBase;

public class RenderEngine {
    private static final RenderEngine INSTANCE = new RenderEngine();

    /**
     * Nothing is ever put in this map in this stub, so every item gets the base renderer, unlike
     * Epic Fight, which registers renderers for particular items.
     */
    private final Map<Item, RenderItemBase> itemRenderers = new IdentityHashMap<>();
    private final RenderItemBase baseRenderer = new RenderItemBase();

    public static RenderEngine getInstance() { return INSTANCE; }

    /** The renderer of the stack's item, or the base renderer. */
    public RenderItemBase getItemRenderer(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return baseRenderer;
        return itemRenderers.getOrDefault(stack.getItem(), baseRenderer);
    }
}
