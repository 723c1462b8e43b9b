// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.ai.attributes.AttributeModifier): an id'd
// change to an attribute's value, applied by its operation.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.resources.ResourceLocation;

public record AttributeModifier(ResourceLocation id, double amount, Operation operation) {
    /** In the order they apply: added to the base; base times the sum; the total times (1 + each). */
    public enum Operation {
        ADD_VALUE, ADD_MULTIPLIED_BASE, ADD_MULTIPLIED_TOTAL;
    }
}
