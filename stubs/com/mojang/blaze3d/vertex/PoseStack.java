// Stand-in for Minecraft 1.21.1 (com.mojang.blaze3d.vertex.PoseStack): a stack of model transforms
// (position matrix and normal matrix) that renderers push, transform and pop.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() { poses.addLast(new Pose(new Matrix4f(), new Matrix3f())); }

    public void translate(double x, double y, double z) { translate((float) x, (float) y, (float) z); }

    public void translate(float x, float y, float z) { last().pose.translate(x, y, z); }

    public void scale(float x, float y, float z) {
        Pose pose = last();
        pose.pose.scale(x, y, z);
        // Normals take the inverse scale; a uniform scale only flips them when negative.
        if (x == y && y == z) {
            if (x < 0.0F) pose.normal.scale(-1.0F);
            return;
        }
        float ix = 1.0F / x, iy = 1.0F / y, iz = 1.0F / z;
        float cube = (float) Math.cbrt(ix * iy * iz);
        pose.normal.scale(cube * ix, cube * iy, cube * iz);
    }

    public void mulPose(Quaternionf rotation) {
        Pose pose = last();
        pose.pose.rotate(rotation);
        pose.normal.rotate(rotation);
    }

    /** Multiplies the top pose by a whole matrix; normals get its inverse transpose. */
    public void mulPose(Matrix4f matrix) {
        Pose pose = last();
        pose.pose.mul(matrix);
        Matrix3f linear = new Matrix3f(matrix);
        if (Math.abs(linear.determinant()) > 1.0E-12F) pose.normal.mul(linear.invert().transpose());
    }

    public void pushPose() {
        Pose top = last();
        poses.addLast(new Pose(new Matrix4f(top.pose), new Matrix3f(top.normal)));
    }

    public void popPose() {
        // Throws here on the last pose; Minecraft's PoseStack removes it, and the next last() call
        // fails instead.
        if (poses.size() == 1) throw new IllegalStateException("popPose without a matching pushPose");
        poses.removeLast();
    }

    public Pose last() { return poses.getLast(); }

    public static final class Pose {
        final Matrix4f pose;
        final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f pose() { return pose; }
        public Matrix3f normal() { return normal; }
    }
}
