// Stand-in for Epic Fight (yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch): a player's
// Epic Fight state: mode, stamina, one skill container per skill slot, and the per-player event listener.
package yesman.epicfight.world.capabilities.entitypatch.player;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import yesman.epicfight.api.event.EntityEventListener;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.SkillSlot;
import yesman.epicfight.skill.SkillSlots;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class PlayerPatch<T extends Player> extends LivingEntityPatch<T> {
    /** MINING: vanilla play; EPICFIGHT: battle mode, where Epic Fight's attacks and skills are used. */
    public enum PlayerMode { MINING, EPICFIGHT }

    public static final float DEFAULT_MAX_STAMINA = 15.0F;
    /** Ticks without an action before stamina refills. */
    public static final int STAMINA_REGEN_DELAY = 30;

    private PlayerMode playerMode = PlayerMode.EPICFIGHT;
    private float maxStamina = DEFAULT_MAX_STAMINA;
    private float stamina = DEFAULT_MAX_STAMINA;
    private float staminaConsumeMultiplier = 1.0F;
    private int ticksSinceAction;
    private final Map<SkillSlot, SkillContainer> skillContainers = new LinkedHashMap<>();
    private final EntityEventListener eventListener = new EntityEventListener(this);
    private ItemStack lastMainHand, lastOffHand;

    public PlayerPatch(T original) { super(original); }

    public PlayerMode getPlayerMode() { return playerMode; }

    public float getStamina() { return stamina; }
    public void setStamina(float stamina) { this.stamina = Math.max(0.0F, Math.min(maxStamina, stamina)); }
    /** Whether the player has at least the amount of stamina. */
    public boolean hasStamina(float amount) { return stamina >= amount; }
    /** The stamina an action of the amount really costs (the amount times the consume multiplier). */
    public float getModifiedStaminaConsume(float amount) { return amount * staminaConsumeMultiplier; }

    public EntityEventListener getEventListener() { return eventListener; }

    /** The container of the slot (every registered slot has one). */
    public SkillContainer getSkill(SkillSlot slot) {
        if (slot == null) return null;
        return skillContainers.computeIfAbsent(slot, s -> new SkillContainer(this, s));
    }

    /** The container holding the skill, or null. */
    public SkillContainer getSkill(Skill skill) {
        for (SkillContainer container : getSkillContainers()) if (container.getSkill() == skill) return container;
        return null;
    }

    /** A container for every registered skill slot, in slot order. */
    public List<SkillContainer> getSkillContainers() {
        List<SkillContainer> all = new ArrayList<>();
        for (SkillSlot slot : SkillSlot.ENUM_MANAGER.universalValues()) all.add(getSkill(slot));
        return all;
    }

    /** The container of a held skill that is active now (one cast with ActivateType HELD), or null. */
    public SkillContainer getHoldingSkill() {
        for (SkillContainer container : skillContainers.values()) {
            if (container.getSkill() != null && container.isActivated() && container.getSkill().getActivateType() == Skill.ActivateType.HELD) return container;
        }
        return null;
    }

    /**
     * One game tick: the animator and state (see LivingEntityPatch); on the server, a changed held item sets the
     * movement animations and the weapon's skill anew, the skill containers tick, and stamina refills after
     * STAMINA_REGEN_DELAY ticks without an action (a hundredth of the maximum per tick).
     */
    @Override public void tick() {
        super.tick();
        if (original == null) return;
        ItemStack main = original.getMainHandItem(), off = original.getOffhandItem();
        if (main != lastMainHand || off != lastOffHand) {
            boolean first = lastMainHand == null;
            lastMainHand = main;
            lastOffHand = off;
            if (!first || !main.isEmpty() || !off.isEmpty()) onHeldItemChanged(main);
        }
        if (isLogicalClient()) return;
        for (SkillContainer container : new ArrayList<>(skillContainers.values())) container.update();
        if (getEntityState().inaction()) {
            ticksSinceAction = 0;
        } else if (++ticksSinceAction > STAMINA_REGEN_DELAY && stamina < maxStamina) {
            setStamina(stamina + maxStamina / 100.0F);
        }
    }

    /** The movement animations follow the new item; on the server the weapon's skill fills the weapon slot. */
    protected void onHeldItemChanged(ItemStack mainHand) {
        modifyLivingMotionByCurrentItem(false);
        if (isLogicalClient()) return;
        Skill innate = getHoldingItemCapability(InteractionHand.MAIN_HAND).getInnateSkill(this, mainHand);
        getSkill(SkillSlots.WEAPON_INNATE).setSkill(innate);
    }
}
