// Stand-in for Epic Fight (yesman.epicfight.model.armature.HumanoidArmature): the biped joint tree with named hand tool joints.
package yesman.epicfight.model.armature;

import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.OpenMatrix4f;

/**
 * Model space: y up, feet at y = 0, lengths in blocks. The body faces -z and its right side is +x, so the
 * 180 degree Y turn that callers put before the model matrix brings it to the entity's facing.
 */
public class HumanoidArmature extends Armature {
    public final Joint toolR, toolL;

    private HumanoidArmature(Joint root) {
        super(root);
        toolR = searchJointByName("Tool_R");
        toolL = searchJointByName("Tool_L");
    }

    /**
     * A new biped (16 joints, ids in this order): Root (pelvis, 0.75 up) with Thigh_R/Leg_R/Knee_R and
     * Thigh_L/Leg_L/Knee_L, and Torso/Chest/Head with Arm_R/Hand_R/Tool_R and Arm_L/Hand_L/Tool_L on the Chest.
     */
    public static HumanoidArmature biped() {
        Joint root = joint("Root", 0, 0, 0.75F, 0,
                joint("Thigh_R", 1, 0.125F, 0, 0, joint("Leg_R", 2, 0, -0.375F, 0, joint("Knee_R", 3, 0, -0.1875F, 0))),
                joint("Thigh_L", 4, -0.125F, 0, 0, joint("Leg_L", 5, 0, -0.375F, 0, joint("Knee_L", 6, 0, -0.1875F, 0))),
                joint("Torso", 7, 0, 0, 0, joint("Chest", 8, 0, 0.375F, 0,
                        joint("Head", 9, 0, 0.375F, 0),
                        joint("Arm_R", 10, 0.3125F, 0.25F, 0, joint("Hand_R", 11, 0, -0.5F, 0, joint("Tool_R", 12, 0, -0.125F, 0))),
                        joint("Arm_L", 13, -0.3125F, 0.25F, 0, joint("Hand_L", 14, 0, -0.5F, 0, joint("Tool_L", 15, 0, -0.125F, 0))))));
        return new HumanoidArmature(root);
    }

    /** A joint whose local transform is the translation (x, y, z) from its parent. */
    private static Joint joint(String name, int id, float x, float y, float z, Joint... children) {
        OpenMatrix4f local = new OpenMatrix4f();
        local.m30 = x; local.m31 = y; local.m32 = z;
        return new Joint(name, id, local, children);
    }
}
