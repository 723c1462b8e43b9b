// Stand-in for Minecraft 1.21.1 (com.mojang.blaze3d.vertex.BufferBuilder): the vertex sink of one render
// type. There is no GPU: the vertices are kept in a plain list that a test can read.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class BufferBuilder implements VertexConsumer {
    /** Every vertex submitted, in order. */
    public final List<Vertex> vertices = new ArrayList<>();

    private Vertex current() {
        // Throws with no vertex started; Minecraft's BufferBuilder instead ignores any setter for
        // an element it is not waiting on.
        if (vertices.isEmpty()) throw new IllegalStateException("No vertex started: call addVertex first");
        return vertices.get(vertices.size() - 1);
    }

    @Override public VertexConsumer addVertex(float x, float y, float z) {
        // Unset fields keep their defaults here, while Minecraft throws when the previous vertex
        // lacks an element of its vertex format.
        vertices.add(new Vertex(x, y, z));
        return this;
    }

    @Override public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        Vertex v = current();
        v.red = red; v.green = green; v.blue = blue; v.alpha = alpha;
        return this;
    }

    @Override public VertexConsumer setUv(float u, float v) {
        Vertex vertex = current();
        vertex.u = u; vertex.v = v;
        return this;
    }

    @Override public VertexConsumer setUv1(int u, int v) {
        current().overlay = u | v << 16;
        return this;
    }

    @Override public VertexConsumer setUv2(int u, int v) {
        current().light = u | v << 16;
        return this;
    }

    @Override public VertexConsumer setNormal(float x, float y, float z) {
        Vertex v = current();
        v.normalX = x; v.normalY = y; v.normalZ = z;
        return this;
    }

    /** One submitted vertex: position, colour (0-255 each), texture uv, packed overlay and light, normal. */
    public static final class Vertex {
        public final float x, y, z;
        public int red = 255, green = 255, blue = 255, alpha = 255;
        public float u, v;
        public int overlay, light;
        public float normalX, normalY = 1.0F, normalZ;

        Vertex(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        @Override public String toString() {
            return String.format("(%.3f, %.3f, %.3f) rgba(%d,%d,%d,%d) uv(%.3f,%.3f) light %x", x, y, z, red, green, blue, alpha, u, v, light);
        }
    }
}
