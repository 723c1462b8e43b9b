// Stand-in for Epic Fight (yesman.epicfight.client.renderer.patched.layer.PatchedItemInHandLayer): the layer of
// a patched living-entity renderer that draws the entity's held items on its posed hands, each placed by its
// item's RenderItemBase. No renderer: each stack drawn is recorded in `drawn`.
package yesman.epicfight.client.renderer.patched.layer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.client.events.engine.RenderEngine;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class PatchedItemInHandLayer {
    /** One held item drawn: the entity, the hand, the stack, and the item's matrix on that hand. */
    public record Drawn(LivingEntity entity, InteractionHand hand, ItemStack stack, OpenMatrix4f matrix) {}

    public final List<Drawn> drawn = new ArrayList<>();

    /** Draws the main-hand and off-hand stacks on the entity posed by poses (by joint id); an empty hand draws nothing. */
    public void renderLayer(LivingEntityPatch<?> entitypatch, LivingEntity entity, OpenMatrix4f[] poses) {
        draw(entitypatch, entity, InteractionHand.MAIN_HAND, entity.getMainHandItem(), poses);
        draw(entitypatch, entity, InteractionHand.OFF_HAND, entity.getOffhandItem(), poses);
    }

    private void draw(LivingEntityPatch<?> entitypatch, LivingEntity entity, InteractionHand hand, ItemStack stack, OpenMatrix4f[] poses) {
        if (stack.isEmpty()) return;
        drawn.add(new Drawn(entity, hand, stack, RenderEngine.getInstance().getItemRenderer(stack).getCorrectionMatrix(entitypatch, hand, poses)));
    }
}
