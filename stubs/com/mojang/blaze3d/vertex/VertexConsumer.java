// Stand-in for Minecraft 1.21.1 (com.mojang.blaze3d.vertex.VertexConsumer): takes vertices one by one,
// each started by addVertex and filled in by the setters that follow it.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    VertexConsumer setColor(int red, int green, int blue, int alpha);

    VertexConsumer setUv(float u, float v);

    /** Overlay coordinates (hurt flash and white flash). */
    VertexConsumer setUv1(int u, int v);

    /** Light coordinates: block light and sky light. */
    VertexConsumer setUv2(int u, int v);

    VertexConsumer setNormal(float x, float y, float z);

    default VertexConsumer setColor(float red, float green, float blue, float alpha) {
        return setColor((int) (red * 255.0F), (int) (green * 255.0F), (int) (blue * 255.0F), (int) (alpha * 255.0F));
    }

    /** A packed light value: block light in the low 16 bits, sky light in the high 16 bits. */
    default VertexConsumer setLight(int packedLight) { return setUv2(packedLight & 0xFFFF, packedLight >> 16 & 0xFFFF); }

    default VertexConsumer setOverlay(int packedOverlay) { return setUv1(packedOverlay & 0xFFFF, packedOverlay >> 16 & 0xFFFF); }

    default VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        Vector3f at = pose.transformPosition(x, y, z, new Vector3f());
        return addVertex(at.x, at.y, at.z);
    }

    default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) { return addVertex(pose.pose(), x, y, z); }

    default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
        Vector3f n = pose.normal().transform(x, y, z, new Vector3f());
        if (n.lengthSquared() > 0.0F) n.normalize();
        return setNormal(n.x, n.y, n.z);
    }
}
