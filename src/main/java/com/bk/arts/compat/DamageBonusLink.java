/*
 * Applies one damage bonus per call to the amount of a LivingIncomingDamageEvent. For each event
 * it remembers the amount seen by the event's first bonus, so later ADD_MULTIPLIED_BASE bonuses
 * scale from that amount rather than from the growing total. Callers pass the current amount and
 * use the returned value. The order of mixed operations matters: from 10, adding 2 and then
 * multiplying the total by 1.5 gives 18, while the reverse order gives 17.
 */
package com.bk.arts.compat;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Damage bonuses on an incoming hit, combined the way attribute modifiers combine: the operation
 * is an AttributeModifier.Operation id. Several bonuses of one hit that add a share of the base add
 * up on the same base (the amount the first of them saw), rather than compounding.
 */
public final class DamageBonusLink {
    /**
     * The amount each event had when its first bonus was applied. Weak keys: an event is dropped
     * with its last reference once it has been posted.
     */
    private static final Map<LivingIncomingDamageEvent, Float> BASES = new WeakHashMap<>();

    private DamageBonusLink() {
    }

    /**
     * The amount after the bonus: ADD_VALUE adds the bonus, ADD_MULTIPLIED_BASE adds bonus times
     * the event's base amount (with base 10 and 0.2 that is +2, however many bonuses came first),
     * ADD_MULTIPLIED_TOTAL multiplies by 1 + bonus. A non-finite bonus or an unknown operation
     * leaves the amount as it is.
     */
    public static float apply(LivingIncomingDamageEvent event, float amount, int operation, float bonus) {
        if (event == null || !Float.isFinite(bonus) || !Float.isFinite(amount)) return amount;
        float base;
        synchronized (BASES) {
            // The first call for an event records the amount it passes; later calls get that
            // stored value back, whatever amount they pass.
            base = BASES.computeIfAbsent(event, e -> amount);
        }
        AttributeModifier.Operation[] operations = AttributeModifier.Operation.values();
        if (operation < 0 || operation >= operations.length) return amount;
        float result = switch (operations[operation]) {
            case ADD_VALUE -> amount + bonus;
            case ADD_MULTIPLIED_BASE -> amount + base * bonus;
            // With amount 12 and bonus 0.5 this gives 18.
            case ADD_MULTIPLIED_TOTAL -> amount * (1.0F + bonus);
        };
        // A negative bonus can push the result below zero, so damage is floored at 0.
        return Math.max(0.0F, result);
    }
}
