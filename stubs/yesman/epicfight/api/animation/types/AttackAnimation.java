// Stand-in for Epic Fight (yesman.epicfight.api.animation.types.AttackAnimation): an action made of attack
// phases. On the server, while a phase's window [preDelay, contact) passes, the colliders on its joints hit
// the entities they overlap (once each per phase) with an Epic Fight damage source.
package yesman.epicfight.api.animation.types;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.animation.property.AnimationProperty.AttackAnimationProperty;
import yesman.epicfight.api.animation.property.AnimationProperty.AttackPhaseProperty;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.collider.Collider;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.ValueModifier;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.damagesource.EpicFightDamageSource;
import yesman.epicfight.world.damagesource.StunType;

/**
 * Builds on ActionAnimation with attack phases. The constructor marks each phase's [preDelay,
 * contact) as ATTACKING and sets the length to the latest phase end. It also re-adds the action
 * locks over [0, latest recovery). On the server, tick passes the previous and current elapsed
 * times to attackTick for each phase. attackTick plays the swing sound when the window is entered,
 * clips the tick to the window, and lets each joint collider hit the entities it overlaps.
 * hitEntities records, per attacker and phase, who was already hit, so a target is struck once per
 * phase and at most MAX_STRIKES targets are hit; it is cleared at begin and end. hurt applies the
 * phase modifiers to the hand's damage and stuns the target only when the hurt succeeds.
 */
public class AttackAnimation extends ActionAnimation {
    public final Phase[] phases;
    /** Per attacker, the entities each phase already hit in the current play. */
    private final Map<LivingEntity, List<Set<Entity>>> hitEntities = new WeakHashMap<>();

    public AttackAnimation(float transitionTime, AnimationManager.AnimationAccessor<? extends AttackAnimation> accessor,
            AssetAccessor<? extends Armature> armature, Phase... phases) {
        super(transitionTime, accessor, armature);
        this.phases = phases;
        float recovery = 0.0F, end = 0.0F;
        for (Phase phase : phases) {
            recovery = Math.max(recovery, phase.recovery);
            end = Math.max(end, phase.end);
            newTimePair(phase.preDelay, phase.contact).addState(EntityState.ATTACKING, true);
        }
        totalTime = end;
        newTimePair(0.0F, recovery).addStateRemoveOld(EntityState.MOVEMENT_LOCKED, true);
        newTimePair(0.0F, recovery).addStateRemoveOld(EntityState.TURNING_LOCKED, true);
        newTimePair(0.0F, recovery).addStateRemoveOld(EntityState.UPDATE_LIVING_MOTION, false);
        newTimePair(0.0F, recovery).addStateRemoveOld(EntityState.COMBO_ATTACKS_DOABLE, false);
        newTimePair(0.0F, recovery).addStateRemoveOld(EntityState.SKILL_EXECUTABLE, false);
        newTimePair(0.0F, recovery).addStateRemoveOld(EntityState.INACTION, true);
    }

    /** A phase setting given to the animation applies to every phase. */
    public <V> AttackAnimation addProperty(AttackPhaseProperty<V> property, V value) {
        for (Phase phase : phases) phase.addProperty(property, value);
        super.addProperty(property, value);
        return this;
    }

    /** The phase whose [start, end) holds the time (the last one past its end), or null without phases. */
    public Phase getPhaseByTime(float time) {
        for (Phase phase : phases) if (phase.start <= time && time < phase.end) return phase;
        return phases.length == 0 ? null : phases[phases.length - 1];
    }

    /**
     * The play speed follows the holder's attack speed: speed * (1 + (attack speed / basis - 1) * factor), where
     * the factor is ATTACK_SPEED_FACTOR (1 when absent) and the basis BASIS_ATTACK_SPEED (without one, 1).
     */
    @Override public float getPlaySpeed(LivingEntityPatch<?> entitypatch, DynamicAnimation animation) {
        float speed = super.getPlaySpeed(entitypatch, animation);
        Optional<Float> basis = getProperty(AttackAnimationProperty.BASIS_ATTACK_SPEED);
        float factor = getProperty(AttackAnimationProperty.ATTACK_SPEED_FACTOR).orElse(1.0F);
        if (entitypatch == null || entitypatch.getOriginal() == null || basis.isEmpty() || basis.get() <= 0.0F || factor == 0.0F) return speed;
        float attackSpeed = entitypatch.getAttackSpeed(InteractionHand.MAIN_HAND);
        return Math.max(0.1F, speed * (1.0F + (attackSpeed / basis.get() - 1.0F) * factor));
    }

    @Override public void begin(LivingEntityPatch<?> entitypatch) {
        super.begin(entitypatch);
        if (entitypatch != null && entitypatch.getOriginal() != null) hitEntities.remove(entitypatch.getOriginal());
    }

    @Override public void tick(LivingEntityPatch<?> entitypatch) {
        super.tick(entitypatch);
        if (entitypatch.getOriginal() == null || entitypatch.isLogicalClient()) return;
        AnimationPlayer player = entitypatch.getAnimator().getPlayerFor(getAccessor());
        if (player.getRealAnimation() == null || player.getRealAnimation().get() != this) return;
        float prev = player.getPrevElapsedTime(), now = player.getElapsedTime();
        for (int i = 0; i < phases.length; i++) attackTick(entitypatch, i, phases[i], prev, now);
    }

    @Override public void end(LivingEntityPatch<?> entitypatch, AssetAccessor<? extends DynamicAnimation> nextAnimation, boolean isEnd) {
        if (entitypatch != null && entitypatch.getOriginal() != null) hitEntities.remove(entitypatch.getOriginal());
        super.end(entitypatch, nextAnimation, isEnd);
    }

    /** The phase's hits for the tick from prev to now (only the part inside [preDelay, contact)). */
    protected void attackTick(LivingEntityPatch<?> entitypatch, int index, Phase phase, float prev, float now) {
        if (now < phase.preDelay || prev >= phase.contact || now <= prev) return;
        LivingEntity attacker = entitypatch.getOriginal();
        if (prev <= phase.preDelay) {
            SoundEvent swing = phase.getProperty(AttackPhaseProperty.SWING_SOUND).orElse(entitypatch.getSwingSound(phase.hand));
            if (swing != null) entitypatch.playSound(swing, 0.0F, 0.0F);
        }
        float from = Math.max(prev, phase.preDelay), to = Math.min(now, phase.contact);
        List<Set<Entity>> perPhase = hitEntities.computeIfAbsent(attacker, a -> new ArrayList<>());
        while (perPhase.size() <= index) perPhase.add(new HashSet<>());
        Set<Entity> hit = perPhase.get(index);
        int maxStrikes = phase.getProperty(AttackPhaseProperty.MAX_STRIKES).orElse(Integer.MAX_VALUE);
        for (JointColliderPair pair : phase.colliders) {
            Collider collider = pair.collider() != null ? pair.collider() : entitypatch.getColliderMatching(phase.hand);
            if (collider == null) continue;
            for (LivingEntity target : collider.getCollideEntities(entitypatch, this, from, to, pair.joint())) {
                if (hit.size() >= maxStrikes || !hit.add(target)) continue;
                hurt(entitypatch, phase, target);
            }
        }
    }

    /** Deals the phase's damage: the attacker's damage for the hand through the phase's DAMAGE_MODIFIER. */
    protected void hurt(LivingEntityPatch<?> entitypatch, Phase phase, LivingEntity target) {
        LivingEntity attacker = entitypatch.getOriginal();
        ValueModifier modifier = phase.getProperty(AttackPhaseProperty.DAMAGE_MODIFIER).orElse(null);
        float damage = entitypatch.getAttackDamage(phase.hand);
        if (modifier != null) damage = modifier.getTotalValue(damage);
        StunType stun = phase.getProperty(AttackPhaseProperty.STUN_TYPE).orElse(StunType.SHORT);
        EpicFightDamageSource source = EpicFightDamageSource.of(attacker, getAccessor()).setStunType(stun).setHand(phase.hand).setDamageModifier(modifier);
        phase.getProperty(AttackPhaseProperty.IMPACT_MODIFIER).ifPresent(m -> source.setImpact(m.getTotalValue(source.getImpact())));
        phase.getProperty(AttackPhaseProperty.ARMOR_NEGATION_MODIFIER).ifPresent(m -> source.setArmorNegation(m.getTotalValue(source.getArmorNegation())));
        if (target.hurt(source, damage)) {
            SoundEvent hitSound = phase.getProperty(AttackPhaseProperty.HIT_SOUND).orElse(entitypatch.getHitSound(phase.hand));
            if (hitSound != null) entitypatch.playSound(hitSound, 0.0F, 0.0F);
            LivingEntityPatch<?> targetPatch = EpicFightCapabilities.getEntityPatch(target, LivingEntityPatch.class);
            if (targetPatch != null) targetPatch.applyStun(stun, attacker);
        }
    }

    /** A joint and the collider on it (null: the collider of the item in the phase's hand). */
    public record JointColliderPair(Joint joint, Collider collider) {
        public static JointColliderPair of(Joint joint, Collider collider) { return new JointColliderPair(joint, collider); }
    }

    /** One swing: [start, end) of the animation, hits in [preDelay, contact), may be cancelled after recovery. */
    public static class Phase {
        public final float start, antic, preDelay, contact, recovery, end;
        public final InteractionHand hand;
        public final JointColliderPair[] colliders;
        private final Map<AttackPhaseProperty<?>, Object> properties = new HashMap<>();

        public Phase(float start, float antic, float preDelay, float contact, float recovery, float end,
                InteractionHand hand, Joint joint, Collider collider) {
            this(start, antic, preDelay, contact, recovery, end, hand, JointColliderPair.of(joint, collider));
        }

        public Phase(float start, float antic, float preDelay, float contact, float recovery, float end,
                InteractionHand hand, JointColliderPair... colliders) {
            this.start = start;
            this.antic = antic;
            this.preDelay = preDelay;
            this.contact = contact;
            this.recovery = recovery;
            this.end = end;
            this.hand = hand == null ? InteractionHand.MAIN_HAND : hand;
            this.colliders = colliders;
        }

        public <V> Phase addProperty(AttackPhaseProperty<V> property, V value) {
            properties.put(property, value);
            return this;
        }

        @SuppressWarnings("unchecked")
        public <V> Optional<V> getProperty(AttackPhaseProperty<V> property) { return Optional.ofNullable((V) properties.get(property)); }

        @Override public String toString() {
            return "Phase[" + start + ", " + antic + ", " + preDelay + ", " + contact + ", " + recovery + ", " + end + ", " + hand + "]";
        }
    }
}
