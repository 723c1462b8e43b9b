// Stand-in for Epic Fight (yesman.epicfight.api.animation.LivingMotion): a kind of movement an entity
// has an animation for.
package yesman.epicfight.api.animation;

/**
 * Declares nothing in this stub; Epic Fight's LivingMotion is an extendable enum with members of
 * its own.
 */
public interface LivingMotion {
}
