// Stand-in for Epic Fight (yesman.epicfight.api.animation.ServerAnimator): the animator of an entity on the
// logical server: one base player; after an animation ends it plays nothing (the empty animation).
package yesman.epicfight.api.animation;

import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * Adds nothing to Animator in this stub, unlike Epic Fight's ServerAnimator, which has its own
 * playing and ticking.
 */
public class ServerAnimator extends Animator {
    public ServerAnimator(LivingEntityPatch<?> entityPatch) { super(entityPatch); }
}
