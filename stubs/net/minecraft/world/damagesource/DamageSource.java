// Stand-in for Minecraft 1.21.1 (net.minecraft.world.damagesource.DamageSource): one hurt's type (with its
// tags), the entity that caused it and the one that dealt it (a projectile, or the same).
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class DamageSource {
    private final Holder<DamageType> type;
    private final Entity causingEntity;
    private final Entity directEntity;
    /**
     * Nothing reads this; Minecraft's getSourcePosition falls back to the direct entity's position
     * when it is null.
     */
    private final Vec3 damageSourcePosition;

    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity, Vec3 position) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
        this.damageSourcePosition = position;
    }
    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity) { this(type, directEntity, causingEntity, null); }
    public DamageSource(Holder<DamageType> type, Entity entity) { this(type, entity, entity); }

    /** The entity responsible (the shooter of an arrow, the attacker). */
    public Entity getEntity() { return causingEntity; }
    /** The entity that touched the target (the arrow itself, or the attacker). */
    public Entity getDirectEntity() { return directEntity; }
    public Holder<DamageType> typeHolder() { return type; }
    public String getMsgId() { return type.value().msgId(); }
    public boolean is(TagKey<DamageType> tag) { return type.is(tag); }
    @Override public String toString() { return "DamageSource (" + getMsgId() + ")"; }
}
