// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.LivingEntity): attributes (max health, speed,
// knockback resistance, armor, ...), health, hurting with hurt immunity, armor and knockback, dying, held
// items and walking.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public abstract class LivingEntity extends Entity {
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    private final AttributeMap attributes = new AttributeMap();
    private final Map<InteractionHand, ItemStack> hands = new EnumMap<>(InteractionHand.class);
    private float health;
    protected float lastHurt;
    public int hurtTime, hurtDuration = 10, deathTime;
    public float yBodyRot, yHeadRot;
    private DamageSource lastDamageSource;
    private LivingEntity lastHurtByMob;
    private boolean dead;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        registerAttributes(attributes);
        DefaultAttributes.apply(type, attributes);
        health = getMaxHealth();
    }

    /** The attributes every living entity has; subclasses add theirs. */
    protected void registerAttributes(AttributeMap map) {
        map.register(Attributes.MAX_HEALTH);
        map.register(Attributes.KNOCKBACK_RESISTANCE);
        map.register(Attributes.MOVEMENT_SPEED);
        map.register(Attributes.ARMOR);
    }

    /** Null when the entity does not have the attribute. */
    public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.getInstance(attribute); }
    public double getAttributeValue(Holder<Attribute> attribute) { return attributes.getValue(attribute); }

    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.max(0, Math.min(health, getMaxHealth())); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public boolean isDeadOrDying() { return health <= 0; }
    @Override public boolean isAlive() { return super.isAlive() && !isDeadOrDying(); }
    public int getArmorValue() { return (int) Math.floor(getAttributeValue(Attributes.ARMOR)); }

    /**
     * Hurts the entity. Refused (false) when it is invulnerable to the source, on the client, already dead,
     * or cancelled by a listener of NeoForge's LivingIncomingDamageEvent (posted on the game bus first; its
     * listeners may change the amount). Within the second half of the hurt immunity (10 of the 20
     * ticks) only the part above the last hurt lands, with no knockback; otherwise the full amount lands,
     * the immunity restarts, and the entity is knocked back from the attacker.
     */
    public boolean hurt(DamageSource source, float amount) {
        // Unlike Minecraft, there is no fire-resistance check, shield blocking, sleeping wake-up,
        // hurt sound, totem or player-kill credit here.
        if (isInvulnerableTo(source) || level().isClientSide() || isDeadOrDying()) return false;
        LivingIncomingDamageEvent incoming = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (incoming instanceof ICancellableEvent c && c.isCanceled()) return false;
        amount = incoming.getAmount();
        boolean full = true;
        if (invulnerableTime > 10.0F && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            if (amount <= lastHurt) return false;
            actuallyHurt(source, amount - lastHurt);
            lastHurt = amount;
            full = false;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            actuallyHurt(source, amount);
            hurtTime = hurtDuration;
        }
        lastDamageSource = source;
        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity living) lastHurtByMob = living;
        if (full) {
            markHurt();
            Entity pusher = source.getDirectEntity() != null ? source.getDirectEntity() : attacker;
            if (pusher != null && !source.is(DamageTypeTags.NO_KNOCKBACK)) {
                double dx = pusher.getX() - getX(), dz = pusher.getZ() - getZ();
                while (dx * dx + dz * dz < 1.0E-4) {
                    dx = (Math.random() - Math.random()) * 0.01;
                    dz = (Math.random() - Math.random()) * 0.01;
                }
                knockback(0.4, dx, dz);
            }
        }
        if (isDeadOrDying()) die(source);
        return true;
    }

    /** Armor absorbs part of the damage unless the type bypasses armor; the rest comes off the health. */
    protected void actuallyHurt(DamageSource source, float amount) {
        // Armor toughness is taken as 0, and effects, enchantments and absorption are not applied,
        // unlike Minecraft.
        if (!source.is(DamageTypeTags.BYPASSES_ARMOR)) {
            float armor = getArmorValue();
            float f = Math.max(armor / 5.0F, armor - 4.0F * amount / 8.0F);
            amount *= 1.0F - Math.min(20.0F, f) / 25.0F;
        }
        if (amount != 0.0F) setHealth(getHealth() - amount);
    }

    /** Pushes the entity away from (x, z) relative to itself, weakened by its knockback resistance. */
    public void knockback(double strength, double x, double z) {
        // Posts no LivingKnockBackEvent here, unlike NeoForge, whose listeners can change or
        // cancel the knockback.
        strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0.0) return;
        hasImpulse = true;
        Vec3 v = getDeltaMovement();
        Vec3 push = new Vec3(x, 0.0, z).normalize().scale(strength);
        setDeltaMovement(v.x / 2.0 - push.x, onGround() ? Math.min(0.4, v.y / 2.0 + strength) : v.y, v.z / 2.0 - push.z);
    }

    /**
     * Only marks the entity dead, unlike Minecraft, which also posts the death event, drops loot
     * and credits the killer.
     */
    public void die(DamageSource source) {
        if (dead) return;
        dead = true;
        lastDamageSource = source;
    }

    public ItemStack getItemInHand(InteractionHand hand) { return hands.getOrDefault(hand, ItemStack.EMPTY); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { hands.put(hand, stack); }
    public ItemStack getMainHandItem() { return getItemInHand(InteractionHand.MAIN_HAND); }
    public ItemStack getOffhandItem() { return getItemInHand(InteractionHand.OFF_HAND); }

    @Override public void setYRot(float yRot) {
        super.setYRot(yRot);
        yBodyRot = yRot;
        yHeadRot = yRot;
    }

    /** One tick: moving and walking; a dead entity lies 20 ticks and is then removed. */
    @Override public void tick() {
        double x = getX(), z = getZ();
        super.tick();
        if (hurtTime > 0) hurtTime--;
        walkAnimation.update((float) Math.hypot(getX() - x, getZ() - z), 0.4F);
        if (isDeadOrDying()) tickDeath();
    }

    protected void tickDeath() {
        // Removes with discard(), unlike Minecraft, which removes the entity with reason KILLED.
        if (++deathTime >= 20 && !isRemoved()) discard();
    }
}
