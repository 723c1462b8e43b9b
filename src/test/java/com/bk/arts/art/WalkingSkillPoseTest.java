/*
 * Checks WalkingSkillPose.blend, which mixes a walk pose into a skill pose by a speed factor. A
 * null or empty torso joint, or zero speed, must leave the pose untouched. With a real torso and
 * 0.5, Root and the lower limbs move halfway toward the walk, while upper-body joints keep their
 * own transform objects. Joints missing from the walk are not added, and Root's translation must
 * not be applied twice to joints below it.
 */
package com.bk.arts.art;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;
import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.animation.JointTransform;
import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.api.utils.math.Vec3f;

class WalkingSkillPoseTest {
    private static final Joint TORSO = new Joint("Torso", 2, new OpenMatrix4f());
    private static final OpenMatrix4f THIGH_BIND = new OpenMatrix4f();
    /**
     * The static block gives this bind matrix a nonzero offset, so Thigh_R does not rest at the
     * origin and a wrongly shifted thigh would show.
     */
    private static final Joint THIGH = new Joint("Thigh_R", 1, THIGH_BIND);
    /**
     * Root has Thigh_R as its child, giving blend a hierarchy below Root to walk.
     */
    private static final Joint ROOT = new Joint("Root", 0, new OpenMatrix4f(), THIGH);

    static { THIGH_BIND.m30 = 0.1F; THIGH_BIND.m31 = -0.2F; }

    private static JointTransform at(float x, float y, float z) { return JointTransform.translation(new Vec3f(x, y, z)); }

    private static Pose pose(Object... namesAndTransforms) {
        Pose p = new Pose();
        for (int i = 0; i < namesAndTransforms.length; i += 2)
            p.getJointTransformData().put((String) namesAndTransforms[i], (JointTransform) namesAndTransforms[i + 1]);
        return p;
    }

    @Test
    void blendsRootTranslationOnceAndOnlyLowerLimbs() {
        JointTransform arm = at(1, 1, 1);
        Pose pose = pose("Root", at(0, 0, 0), "Leg_R", at(0, 0, 0), "Arm_R", arm);
        Pose walk = pose("Root", at(0, 2, 0), "Leg_R", at(0, 0, 1), "Arm_R", at(5, 5, 5));
        WalkingSkillPose.blend(pose, walk, ROOT, null, 0.5F);
        WalkingSkillPose.blend(pose, walk, ROOT, Joint.EMPTY, 0.5F);
        WalkingSkillPose.blend(pose, walk, ROOT, TORSO, 0.0F);
        assertEquals(0F, pose.orElseEmpty("Root").translation().y, "no torso or no speed leaves the pose alone");
        WalkingSkillPose.blend(pose, walk, ROOT, TORSO, 0.5F);
        // Root's y goes from 0 toward the walk's 2 at factor 0.5, giving 1. Leg_R's z likewise
        // goes from 0 toward 1, giving 0.5.
        assertEquals(new Vec3f(0, 1, 0), pose.orElseEmpty("Root").translation());
        assertEquals(new Vec3f(0, 0, 0.5F), pose.orElseEmpty("Leg_R").translation());
        // assertSame, not assertEquals: the arm must keep the very object it had, not a blended
        // copy.
        assertSame(arm, pose.getJointTransformData().get("Arm_R"));
        assertFalse(pose.getJointTransformData().containsKey("Knee_L"), "joints missing from the walk are not added");
        // Both thighs rest under their own Root, so under the blended Root they stay at rest.
        assertEquals(0F, pose.orElseEmpty("Thigh_R").translation().y, 1e-6F, "Root translation applied twice");
    }
}
