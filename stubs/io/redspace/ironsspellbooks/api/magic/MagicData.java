// Stand-in for Iron's Spells (io.redspace.ironsspellbooks.api.magic.MagicData): a player's magic data, here
// its mana, read and set. Each entity has its own, as Iron's keeps it attached to the entity.
package io.redspace.ironsspellbooks.api.magic;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;

public class MagicData {
    private static final Map<LivingEntity, MagicData> DATA = new WeakHashMap<>();
    /**
     * Only mana is kept, where Iron's data also holds cooldowns and casting state.
     */
    private float mana;

    public static synchronized MagicData getPlayerMagicData(LivingEntity entity) {
        return DATA.computeIfAbsent(entity, e -> new MagicData());
    }

    public float getMana() { return mana; }
    public void setMana(float mana) { this.mana = mana; }
}
