// Stand-in for Epic Fight (yesman.epicfight.api.utils.math.MathUtils): math helpers.
package yesman.epicfight.api.utils.math;

import com.mojang.blaze3d.vertex.PoseStack;
import org.joml.Matrix4f;

public final class MathUtils {
    private MathUtils() {}

    /** Multiplies the pose stack's top matrix by m on the right (m applies first), as PoseStack.mulPose does. */
    public static void mulStack(PoseStack pose, OpenMatrix4f m) {
        pose.mulPose(new Matrix4f(m.m00, m.m01, m.m02, m.m03, m.m10, m.m11, m.m12, m.m13,
                m.m20, m.m21, m.m22, m.m23, m.m30, m.m31, m.m32, m.m33));
    }
}
