// Stand-in for Minecraft 1.21.1 (net.minecraft.world.InteractionResultHolder): a use's result and the stack
// left in the hand.
package net.minecraft.world;

/**
 * Lacks Minecraft's sidedSuccess(value, isClientSide).
 */
public record InteractionResultHolder<T>(InteractionResult result, T object) {
    public InteractionResult getResult() { return result; }
    public T getObject() { return object; }

    public static <T> InteractionResultHolder<T> success(T value) { return new InteractionResultHolder<>(InteractionResult.SUCCESS, value); }
    public static <T> InteractionResultHolder<T> consume(T value) { return new InteractionResultHolder<>(InteractionResult.CONSUME, value); }
    public static <T> InteractionResultHolder<T> pass(T value) { return new InteractionResultHolder<>(InteractionResult.PASS, value); }
    public static <T> InteractionResultHolder<T> fail(T value) { return new InteractionResultHolder<>(InteractionResult.FAIL, value); }
}
