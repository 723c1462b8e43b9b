// Stand-in for Epic Fight (yesman.epicfight.world.damagesource.EpicFightDamageSource): a damage source of
// an Epic Fight attack, with the animation that dealt it, the hand, the stun it gives and its modifiers.
package yesman.epicfight.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.utils.math.ValueModifier;

public class EpicFightDamageSource extends DamageSource {
    private AnimationManager.AnimationAccessor<? extends StaticAnimation> animation;
    private StunType stunType = StunType.SHORT;
    private InteractionHand hand = InteractionHand.MAIN_HAND;
    private ValueModifier damageModifier;
    private float impact = 0.5F;
    private float armorNegation;

    public EpicFightDamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity) {
        super(type, directEntity, causingEntity);
    }

    /** The attacker's plain melee source (player or mob attack), as an Epic Fight source of the animation. */
    public static EpicFightDamageSource of(LivingEntity attacker, AnimationManager.AnimationAccessor<? extends StaticAnimation> animation) {
        DamageSource base = attacker instanceof Player player ? attacker.damageSources().playerAttack(player) : attacker.damageSources().mobAttack(attacker);
        EpicFightDamageSource source = new EpicFightDamageSource(base.typeHolder(), attacker, attacker);
        source.animation = animation;
        return source;
    }

    public AnimationManager.AnimationAccessor<? extends StaticAnimation> getAnimation() { return animation; }
    /**
     * This stub stores the stun type but has no getter for it, unlike Epic Fight's source, whose
     * getStunType lets hit handling read it.
     */
    public EpicFightDamageSource setStunType(StunType stunType) { this.stunType = stunType == null ? StunType.NONE : stunType; return this; }
    public EpicFightDamageSource setHand(InteractionHand hand) { this.hand = hand; return this; }
    public EpicFightDamageSource setDamageModifier(ValueModifier modifier) { this.damageModifier = modifier; return this; }
    public float getImpact() { return impact; }
    public EpicFightDamageSource setImpact(float impact) { this.impact = impact; return this; }
    public float getArmorNegation() { return armorNegation; }
    public EpicFightDamageSource setArmorNegation(float armorNegation) { this.armorNegation = armorNegation; return this; }

    @Override public String toString() { return "EpicFightDamageSource (" + getMsgId() + ", " + animation + ", " + stunType + ")"; }
}
