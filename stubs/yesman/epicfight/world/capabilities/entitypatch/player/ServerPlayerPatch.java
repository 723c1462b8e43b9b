// Stand-in for Epic Fight (yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch): the
// patch of a player on the server; it casts skills and makes the basic (combo) attacks.
package yesman.epicfight.world.capabilities.entitypatch.player;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.event.EpicFightEventHooks;
import yesman.epicfight.api.event.types.player.ComboAttackEvent;

public class ServerPlayerPatch extends PlayerPatch<ServerPlayer> {
    /** Ticks after the last basic attack within which the next one continues the combo. */
    public static final int COMBO_RESET_TICKS = 20;

    private int comboCounter;
    private long lastComboTick = Long.MIN_VALUE;

    public ServerPlayerPatch(ServerPlayer original) { super(original); }

    /**
     * A basic attack: in Epic Fight mode, when the state allows one and no COMBO_ATTACK listener cancels it, the
     * next animation of the held item's combo for its style plays (the combo starts over after COMBO_RESET_TICKS
     * ticks without an attack). Returns whether an attack was played.
     */
    public boolean performComboAttack() {
        if (getPlayerMode() != PlayerMode.EPICFIGHT || !getEntityState().canBasicAttack() || original.isSpectator()) return false;
        if (getEventListener().triggerEvents(EpicFightEventHooks.Player.COMBO_ATTACK, new ComboAttackEvent(this)).isCanceled()) return false;
        List<AnimationManager.AnimationAccessor<? extends AttackAnimation>> combo = getHoldingItemCapability(InteractionHand.MAIN_HAND).getAutoAttackMotion(this);
        if (combo == null || combo.isEmpty()) return false;
        long now = original.level().getGameTime();
        if (now - lastComboTick > COMBO_RESET_TICKS) comboCounter = 0;
        AnimationManager.AnimationAccessor<? extends AttackAnimation> next = combo.get(comboCounter % combo.size());
        comboCounter++;
        lastComboTick = now;
        playAnimationSynchronized(next, 0.0F);
        return true;
    }

    public int getComboCounter() { return comboCounter; }
}
