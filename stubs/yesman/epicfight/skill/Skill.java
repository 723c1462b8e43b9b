// Stand-in for Epic Fight (yesman.epicfight.skill.Skill): a skill a player casts from a skill container:
// its name, category, the resource it costs and how it stays active.
package yesman.epicfight.skill;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import yesman.epicfight.api.event.EntityEventListener;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

public abstract class Skill {
    /** What casting costs: nothing, a cooldown (charges refilled over time), stamina or health. */
    public enum Resource { NONE, WEAPON_CHARGE, COOLDOWN, STAMINA, HEALTH }
    /** How a cast stays active: once, for a time, until cancelled, toggled, or while held. */
    public enum ActivateType { ONE_SHOT, DURATION, DURATION_INFINITE, TOGGLE, HELD }

    protected final ResourceLocation registryName;
    protected final SkillCategory category;
    protected final Resource resource;
    protected final ActivateType activateType;
    /** Cooldown seconds, stamina or health a cast costs. */
    protected final float consumption;
    protected final int maxStackSize;
    protected final int maxDuration;

    protected Skill(Builder<?> builder) {
        this.registryName = builder.registryName;
        this.category = builder.category;
        this.resource = builder.resource;
        this.activateType = builder.activateType;
        this.consumption = builder.consumption;
        this.maxStackSize = builder.maxStackSize;
        this.maxDuration = builder.maxDuration;
    }

    public ResourceLocation getRegistryName() { return registryName; }
    public SkillCategory getCategory() { return category; }
    public Resource getResourceType() { return resource; }
    public ActivateType getActivateType() { return activateType; }
    public float getConsumption() { return consumption; }
    public int getMaxStack() { return maxStackSize; }

    public Component getDisplayName() {
        return registryName == null ? Component.literal(getClass().getSimpleName())
                : Component.translatable("skill." + registryName.getNamespace() + "." + registryName.getPath());
    }

    /** Whether the container's resource allows a cast (creative players always may). */
    public boolean canExecute(SkillContainer container) {
        PlayerPatch<?> executor = container.getExecutor();
        if (executor != null && executor.getOriginal() != null && executor.getOriginal().isCreative()) return true;
        return container.hasResource(consumption);
    }

    /** Whether the player is in a state to cast (not a spectator, and its animation allows skills). */
    public boolean isExecutableState(PlayerPatch<?> executor) {
        return executor != null && executor.getOriginal() != null && !executor.getOriginal().isSpectator()
                && executor.getEntityState().canUseSkill();
    }

    /** The cast on the server, after the container took its cost. */
    public void executeOnServer(SkillContainer container, CompoundTag args) {
        if (activateType == ActivateType.DURATION || activateType == ActivateType.DURATION_INFINITE || activateType == ActivateType.TOGGLE
                || activateType == ActivateType.HELD) {
            container.activate(activateType == ActivateType.DURATION ? maxDuration : -1);
        }
    }

    /** The cast stopped on the server (a toggled or held skill let go). */
    public void cancelOnServer(SkillContainer container, CompoundTag args) { container.deactivate(); }

    /** Called when the skill is put in a container. */
    public void onInitiate(SkillContainer container, EntityEventListener listener) {}

    /** Called when the skill leaves a container. */
    public void onRemoved(SkillContainer container) {}

    /** Called each tick of the container's executor. */
    public void updateContainer(SkillContainer container) {}

    @Override public String toString() { return String.valueOf(registryName); }

    public static class Builder<B extends Builder<B>> {
        protected ResourceLocation registryName;
        protected SkillCategory category = SkillCategories.PASSIVE;
        protected Resource resource = Resource.NONE;
        protected ActivateType activateType = ActivateType.ONE_SHOT;
        protected float consumption;
        protected int maxStackSize = 1;
        protected int maxDuration;

        @SuppressWarnings("unchecked")
        protected B self() { return (B) this; }

        public B setRegistryName(ResourceLocation registryName) { this.registryName = registryName; return self(); }
        public B setCategory(SkillCategory category) { this.category = category; return self(); }
        public B setResource(Resource resource) { this.resource = resource; return self(); }
        public B setActivateType(ActivateType activateType) { this.activateType = activateType; return self(); }
    }
}
