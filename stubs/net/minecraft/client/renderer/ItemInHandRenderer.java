// Stand-in for Minecraft 1.21.1 (net.minecraft.client.renderer.ItemInHandRenderer): draws an item held by
// an entity. There are no item models: each draw is recorded in `rendered` with the transform it had.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

public class ItemInHandRenderer {
    /** One item drawn: who held it, the stack, the display context, the hand side, the pose at the time. */
    public record RenderedItem(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand, Matrix4f pose,
                               int packedLight) {}

    public final List<RenderedItem> rendered = new ArrayList<>();

    public void renderItem(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack poseStack,
                           MultiBufferSource buffers, int packedLight) {
        if (stack.isEmpty()) return;
        // No vertices are written, unlike Minecraft, which draws the item; the pose is copied so
        // that later pushes and pops leave the record unchanged.
        rendered.add(new RenderedItem(entity, stack, context, leftHand, new Matrix4f(poseStack.last().pose()), packedLight));
    }

    public void clearRecord() { rendered.clear(); }
}
