/*
 * Marks a hold animation as a composite-layer animation at middle priority, with its joint mask
 * set to the biped's torso subtree. The mask is built on the first apply and then shared by every
 * animation passed to apply.
 */
package com.bk.arts.client;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.Set;

import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.client.animation.Layer;
import yesman.epicfight.api.client.animation.property.ClientAnimationProperties;
import yesman.epicfight.gameasset.Armatures;

/**
 * Client only. Turns a hold pose into an upper-body layer: it plays on a composite layer over the
 * base one and drives only the torso and what hangs from it (head, arms, hands, tools), so the
 * legs keep walking, jumping or falling underneath.
 */
public final class UpperHoldLayer {
    /** The biped's upper joints: "Torso" and every joint below it, read once from the armature. */
    private static Set<String> upperJoints;

    private UpperHoldLayer() {
    }

    public static void apply(StaticAnimation animation) {
        animation.addProperty(ClientAnimationProperties.LAYER_TYPE, Layer.LayerType.COMPOSITE_LAYER);
        animation.addProperty(ClientAnimationProperties.PRIORITY, Layer.Priority.MIDDLE);
        // Every animation receives the same set instance, which the immutable copy below allows.
        animation.addProperty(ClientAnimationProperties.JOINT_MASK, upperJoints());
    }

    private static synchronized Set<String> upperJoints() {
        if (upperJoints == null) {
            Joint torso = Armatures.BIPED.get().searchJointByName("Torso");
            // Throwing leaves upperJoints null, so the next call tries the armature again.
            if (torso == null) throw new IllegalStateException("The biped armature has no Torso joint");
            Set<String> joints = new LinkedHashSet<>();
            Deque<Joint> open = new ArrayDeque<>();
            // A stack walk: each popped joint is recorded and its children pushed, so every joint
            // under the torso is reached; the LinkedHashSet keeps any name met twice only once.
            open.push(torso);
            while (!open.isEmpty()) {
                Joint joint = open.pop();
                joints.add(joint.getName());
                joint.getSubJoints().forEach(open::push);
            }
            // Set.copyOf makes the cached mask unmodifiable; its iteration order is not the walk
            // order.
            upperJoints = Set.copyOf(joints);
        }
        return upperJoints;
    }
}
