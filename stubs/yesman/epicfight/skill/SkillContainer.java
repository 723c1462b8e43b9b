// Stand-in for Epic Fight (yesman.epicfight.skill.SkillContainer): one skill slot of a player: the skill in
// it, its resource (cooldown charges), whether it is active, and the cast request.
package yesman.epicfight.skill;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import yesman.epicfight.api.event.EpicFightEventHooks;
import yesman.epicfight.api.event.types.player.SkillCastEvent;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

public class SkillContainer {
    private final PlayerPatch<?> executor;
    private final SkillSlot slot;
    private Skill skill;
    /** Seconds of cooldown recovered toward the next charge. */
    private float resource;
    /** Charges ready to cast. */
    private int stack;
    private boolean activated;
    private int remainDuration;

    public SkillContainer(PlayerPatch<?> executor, SkillSlot slot) {
        this.executor = executor;
        this.slot = slot;
    }

    public PlayerPatch<?> getExecutor() { return executor; }
    public SkillSlot getSlot() { return slot; }
    public Skill getSkill() { return skill; }

    /** Puts the skill in (null empties the slot): the old one is told it left, the new one starts ready. */
    public boolean setSkill(Skill skill) {
        if (this.skill == skill) return false;
        Skill old = this.skill;
        if (old != null) old.onRemoved(this);
        this.skill = skill;
        this.resource = 0.0F;
        this.stack = skill == null ? 0 : skill.getMaxStack();
        this.activated = false;
        this.remainDuration = 0;
        if (skill != null) skill.onInitiate(this, executor.getEventListener());
        return true;
    }

    /** Whether the skill's resource allows a cast costing the amount. */
    public boolean hasResource(float consumption) {
        if (skill == null) return false;
        return switch (skill.getResourceType()) {
            case NONE -> true;
            case COOLDOWN, WEAPON_CHARGE -> consumption <= 0.0F || stack > 0;
            case STAMINA -> executor.hasStamina(consumption);
            case HEALTH -> executor.getOriginal() != null && executor.getOriginal().getHealth() > consumption;
        };
    }

    /** Takes the skill's cost (creative players pay nothing). */
    public void consumeResource() {
        if (skill == null) return;
        Player player = executor.getOriginal();
        if (player != null && player.isCreative()) return;
        float cost = skill.getConsumption();
        switch (skill.getResourceType()) {
            case COOLDOWN, WEAPON_CHARGE -> { if (cost > 0.0F) stack = Math.max(0, stack - 1); }
            case STAMINA -> executor.setStamina(executor.getStamina() - executor.getModifiedStaminaConsume(cost));
            case HEALTH -> { if (player != null) player.setHealth(player.getHealth() - cost); }
            case NONE -> {}
        }
    }

    /**
     * A cast on the server: the CAST_SKILL hook runs on the executor's listener (cancelling stops the cast),
     * then the skill must find the player in a state to cast and its resource sufficient; the cost is taken and
     * the skill runs. Returns whether it was cast.
     */
    public boolean requestCasting(ServerPlayerPatch executor, CompoundTag args) {
        if (skill == null || executor == null) return false;
        CompoundTag arguments = args == null ? new CompoundTag() : args;
        SkillCastEvent event = executor.getEventListener().triggerEvents(EpicFightEventHooks.Player.CAST_SKILL,
                new SkillCastEvent(executor, this, arguments));
        if (event.isCanceled()) return false;
        Skill casting = skill;
        if (!casting.isExecutableState(executor) || !casting.canExecute(this)) return false;
        consumeResource();
        casting.executeOnServer(this, arguments);
        return true;
    }

    /** One tick: the skill's own update, the cooldown refill, the active time running down. */
    public void update() {
        if (skill == null) return;
        skill.updateContainer(this);
        if ((skill.getResourceType() == Skill.Resource.COOLDOWN) && stack < skill.getMaxStack() && skill.getConsumption() > 0.0F) {
            resource += 0.05F;
            if (resource >= skill.getConsumption()) {
                resource = 0.0F;
                stack++;
            }
        }
        if (activated && remainDuration > 0 && --remainDuration == 0) deactivate();
    }

    public boolean isActivated() { return activated; }
    /** Activates for the ticks given (negative: until deactivated). */
    public void activate(int durationTicks) {
        activated = true;
        remainDuration = durationTicks;
    }
    public void deactivate() {
        activated = false;
        remainDuration = 0;
    }

    @Override public String toString() { return "SkillContainer[" + slot + ": " + skill + "]"; }
}
