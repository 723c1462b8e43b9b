// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.LivingEntity): health, held items and walking.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    private final Map<InteractionHand, ItemStack> hands = new EnumMap<>(InteractionHand.class);
    private float health;
    private final float maxHealth;

    protected LivingEntity(Level level, float width, float height, float maxHealth) {
        super(level, width, height);
        this.maxHealth = maxHealth;
        this.health = maxHealth;
    }

    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.max(0, Math.min(health, maxHealth)); }
    public float getMaxHealth() { return maxHealth; }
    public boolean isDeadOrDying() { return health <= 0; }
    @Override public boolean isAlive() { return super.isAlive() && !isDeadOrDying(); }

    public ItemStack getItemInHand(InteractionHand hand) { return hands.getOrDefault(hand, ItemStack.EMPTY); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { hands.put(hand, stack); }
    public ItemStack getMainHandItem() { return getItemInHand(InteractionHand.MAIN_HAND); }
    public ItemStack getOffhandItem() { return getItemInHand(InteractionHand.OFF_HAND); }

    @Override public void tick() {
        double x = getX(), z = getZ();
        super.tick();
        walkAnimation.update((float) Math.hypot(getX() - x, getZ() - z), 0.4F);
    }
}
