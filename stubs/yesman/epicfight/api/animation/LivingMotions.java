// Stand-in for Epic Fight (yesman.epicfight.api.animation.LivingMotions): the stock movements.
package yesman.epicfight.api.animation;

/**
 * Only nine motions here; Epic Fight's LivingMotions has more, such as swimming and death.
 */
public enum LivingMotions implements LivingMotion {
    IDLE, WALK, RUN, CHASE, SNEAK, JUMP, FALL, KNEEL, LANDING_RECOVERY
}
