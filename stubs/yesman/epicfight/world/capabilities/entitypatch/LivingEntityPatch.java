// Stand-in for Epic Fight (yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch): a living
// entity's armature, animator (server or client kind, made on first use), entity state, the animations it
// uses for each movement, and its attack numbers. tick() is its game tick.
package yesman.epicfight.world.capabilities.entitypatch;

import java.util.Map;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.Animator;
import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.animation.LivingMotion;
import yesman.epicfight.api.animation.LivingMotions;
import yesman.epicfight.api.animation.ServerAnimator;
import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.animation.types.EntityState;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.client.animation.ClientAnimator;
import yesman.epicfight.api.collider.Collider;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.api.utils.math.Vec3f;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.gameasset.Armatures;
import yesman.epicfight.model.armature.HumanoidArmature;
import yesman.epicfight.network.EpicFightNetworkManager;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.item.CapabilityItem;
import yesman.epicfight.world.damagesource.StunType;

public class LivingEntityPatch<T extends LivingEntity> extends EntityPatch<T> {
    private Animator animator;
    protected EntityState state = EntityState.DEFAULT_STATE;
    private boolean mirrorMode;

    public LivingEntityPatch(T original) { super(original); }

    /** The animator: a client animator in a client level, else a server one (made on first use). */
    public Animator getAnimator() {
        if (animator == null) {
            animator = isLogicalClient() ? new ClientAnimator(this) : new ServerAnimator(this);
            if (original != null) modifyLivingMotionByCurrentItem(false);
        }
        return animator;
    }

    /** The animator when it is a server one, else null. */
    public ServerAnimator getServerAnimator() { return getAnimator() instanceof ServerAnimator server ? server : null; }

    /**
     * This stub always gives the biped armature, whatever the entity; in Epic Fight each entity
     * patch uses the armature bound to its own entity type.
     */
    public Armature getArmature() { return Armatures.BIPED.get(); }

    /** Model space to the entity's facing: a turn about Y by the body's yaw (models face -Z, +X is their right). */
    public OpenMatrix4f getModelMatrix(float partialTick) {
        return new OpenMatrix4f().rotateDeg(-original.getViewYRot(partialTick), Vec3f.Y_AXIS);
    }

    /** Where the entity was at the start of the tick. */
    public double getXOld() { return original.xo; }
    public double getYOld() { return original.yo; }
    public double getZOld() { return original.zo; }

    /** What the entity may do now, from the animation its base player plays. */
    public EntityState getEntityState() { return state; }

    /** Reads the state of the base player's animation at its time. */
    public void updateEntityState() {
        AnimationPlayer player = getAnimator().getPlayerFor(null);
        DynamicAnimation playing = player.getAnimation() == null ? null : player.getAnimation().get();
        state = playing == null || player.isEnd() || player.isEmpty() ? EntityState.DEFAULT_STATE : playing.getState(this, player.getElapsedTime());
    }

    /** Plays the animation here and, from the server, on the client's copy of the entity. */
    public void playAnimationSynchronized(AssetAccessor<? extends StaticAnimation> animation, float transitionTimeModifier) {
        getAnimator().playAnimation(animation, transitionTimeModifier);
        if (!isLogicalClient()) EpicFightNetworkManager.sendToClientCopy(original, copy -> copy.getAnimator().playAnimation(animation, transitionTimeModifier));
    }

    /**
     * Sets the movement animations anew: the biped ones, then those the main-hand item's capability replaces
     * for the style it is held in (and the off-hand item's for the off hand). From the server, the client's
     * copy of the entity does the same.
     */
    public void modifyLivingMotionByCurrentItem() { modifyLivingMotionByCurrentItem(true); }

    protected void modifyLivingMotionByCurrentItem(boolean synchronize) {
        Animator animator = getAnimator();
        animator.resetLivingAnimations();
        for (Map.Entry<LivingMotion, AnimationManager.AnimationAccessor<? extends StaticAnimation>> e : defaultLivingAnimations().entrySet()) {
            animator.addLivingAnimation(e.getKey(), e.getValue());
        }
        getHoldingItemCapability(InteractionHand.OFF_HAND).getLivingMotionModifier(this, InteractionHand.OFF_HAND).forEach(animator::addLivingAnimation);
        getHoldingItemCapability(InteractionHand.MAIN_HAND).getLivingMotionModifier(this, InteractionHand.MAIN_HAND).forEach(animator::addLivingAnimation);
        if (synchronize && !isLogicalClient()) EpicFightNetworkManager.sendToClientCopy(original, LivingEntityPatch::modifyLivingMotionByCurrentItem);
    }

    /** The biped movement animations. */
    protected Map<LivingMotion, AnimationManager.AnimationAccessor<? extends StaticAnimation>> defaultLivingAnimations() {
        return Map.of(LivingMotions.IDLE, Animations.BIPED_IDLE, LivingMotions.WALK, Animations.BIPED_WALK,
                LivingMotions.RUN, Animations.BIPED_RUN, LivingMotions.CHASE, Animations.BIPED_WALK,
                LivingMotions.SNEAK, Animations.BIPED_SNEAK, LivingMotions.JUMP, Animations.BIPED_JUMP,
                LivingMotions.FALL, Animations.BIPED_FALL, LivingMotions.KNEEL, Animations.BIPED_KNEEL,
                LivingMotions.LANDING_RECOVERY, Animations.BIPED_LANDING);
    }

    /** Whether the entity's animations are mirrored (left and right hands swap). */
    public boolean isMirrorMode() { return mirrorMode; }

    /** The joint an item held in the hand hangs on (the hands swap in mirror mode). */
    public Joint getParentJointOfHand(InteractionHand hand) {
        boolean right = (hand == InteractionHand.MAIN_HAND) != mirrorMode;
        if (getArmature() instanceof HumanoidArmature humanoid) return right ? humanoid.toolR : humanoid.toolL;
        Joint joint = getArmature().searchJointByName(right ? "Tool_R" : "Tool_L");
        return joint != null ? joint : getArmature().rootJoint;
    }

    /** Plays the sound at the entity, its pitch 1 plus a random amount between the two modifiers. */
    public void playSound(SoundEvent sound, float pitchModifierMin, float pitchModifierMax) {
        if (sound == null || original == null) return;
        float pitch = 1.0F + pitchModifierMin + original.getRandom().nextFloat() * (pitchModifierMax - pitchModifierMin);
        Player except = isLogicalClient() && original instanceof Player player ? player : null;
        original.level().playSound(except, original.getX(), original.getY(), original.getZ(), sound, original instanceof Player ? SoundSource.PLAYERS : SoundSource.NEUTRAL, 1.0F, pitch);
    }

    /** The capability of the item in the hand (CapabilityItem.EMPTY for none). */
    public CapabilityItem getHoldingItemCapability(InteractionHand hand) {
        return original == null ? CapabilityItem.EMPTY : EpicFightCapabilities.getItemStackCapability(original.getItemInHand(hand));
    }

    /** The entity's attack speed (the attribute's value, or its default when the entity has none). */
    public float getAttackSpeed(InteractionHand hand) {
        AttributeInstance speed = original.getAttribute(Attributes.ATTACK_SPEED);
        return (float) (speed == null ? Attributes.ATTACK_SPEED.value().getDefaultValue() : speed.getValue());
    }

    /** The entity's attack damage (the attribute's value, or 1 when the entity has none). */
    public float getAttackDamage(InteractionHand hand) {
        AttributeInstance damage = original.getAttribute(Attributes.ATTACK_DAMAGE);
        return damage == null ? 1.0F : (float) damage.getValue();
    }

    /** The collider of the item in the hand. */
    public Collider getColliderMatching(InteractionHand hand) { return getHoldingItemCapability(hand).getWeaponCollider(); }
    public SoundEvent getSwingSound(InteractionHand hand) { return getHoldingItemCapability(hand).getSwingSound(hand); }
    public SoundEvent getHitSound(InteractionHand hand) { return getHoldingItemCapability(hand).getHitSound(); }

    /** On the server, a hit's stun makes the entity play the hit animation of its kind. */
    public void applyStun(StunType stunType, LivingEntity attacker) {
        if (stunType == null || original == null || isLogicalClient() || !original.isAlive()) return;
        AssetAccessor<? extends StaticAnimation> animation = switch (stunType) {
            case SHORT -> Animations.BIPED_HIT_SHORT;
            case LONG, HOLD -> Animations.BIPED_HIT_LONG;
            case KNOCKDOWN, NEUTRALIZE, FALL -> Animations.BIPED_KNOCKDOWN;
            case NONE -> null;
        };
        if (animation != null) playAnimationSynchronized(animation, 0.0F);
    }

    /** One game tick: the animator advances (firing the animations' events), then the entity state is read. */
    @Override public void tick() {
        if (original == null) return;
        getAnimator().tick();
        updateEntityState();
    }
}
