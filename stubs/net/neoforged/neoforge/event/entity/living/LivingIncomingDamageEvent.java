// Stand-in for NeoForge (net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent): posted on the
// game bus when a living entity is about to take damage, before armor and resistances; listeners may change
// the amount, and the entity takes what is left once every listener has run.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;

/**
 * This event cannot be canceled, while NeoForge's can be canceled to stop the damage.
 */
public class LivingIncomingDamageEvent extends Event {
    private final LivingEntity entity;
    private final DamageSource source;
    private float amount;

    public LivingIncomingDamageEvent(LivingEntity entity, DamageSource source, float amount) {
        this.entity = entity;
        this.source = source;
        this.amount = amount;
    }

    /** The entity being hurt. */
    public LivingEntity getEntity() { return entity; }
    public DamageSource getSource() { return source; }
    public float getAmount() { return amount; }
    public void setAmount(float amount) { this.amount = Math.max(0, amount); }
}
