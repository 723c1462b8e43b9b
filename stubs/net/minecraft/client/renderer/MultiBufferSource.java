// Stand-in for Minecraft 1.21.1 (net.minecraft.client.renderer.MultiBufferSource): hands out the vertex
// buffer of each render type. BufferSource keeps them, recorded, for a test to read.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        /** The buffers of this frame, per render type, in first-use order. */
        public final Map<RenderType, BufferBuilder> buffers = new LinkedHashMap<>();
        /** The render types whose batches were ended (drawn), in order. */
        public final List<RenderType> drawn = new ArrayList<>();

        @Override public VertexConsumer getBuffer(RenderType type) {
            return buffers.computeIfAbsent(type, t -> new BufferBuilder());
        }

        /**
         * The vertices are kept and only the types are noted, unlike Minecraft, which draws and
         * clears each batch.
         */
        public void endBatch() { for (RenderType type : buffers.keySet()) if (!drawn.contains(type)) drawn.add(type); }
    }
}
