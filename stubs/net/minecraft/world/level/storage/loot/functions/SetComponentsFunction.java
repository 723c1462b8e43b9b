// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.storage.loot.functions.SetComponentsFunction): sets a
// data component on the looted stack.
package net.minecraft.world.level.storage.loot.functions;

import net.minecraft.core.component.DataComponentType;

public final class SetComponentsFunction {
    private SetComponentsFunction() {}

    public static <T> LootItemFunction.Builder setComponent(DataComponentType<T> type, T value) {
        return () -> (stack, params) -> {
            if (!stack.isEmpty()) stack.set(type, value);
            return stack;
        };
    }
}
