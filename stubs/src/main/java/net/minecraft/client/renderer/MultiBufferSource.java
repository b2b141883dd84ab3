// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    /** Hands out one recording buffer per render type; ending a batch "draws" it with the type's state set up. */
    public static class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> builders = new LinkedHashMap<>();
        private final List<Draw> drawn = new ArrayList<>();

        @Override public VertexConsumer m_6299_(RenderType type) {
            BufferBuilder b = builders.computeIfAbsent(type, t -> new BufferBuilder(t.bufferSize()));
            if (!b.m_85732_()) b.m_166779_(type.mode(), type.format());
            return b;
        }

        public void m_109912_(RenderType type) {
            BufferBuilder b = builders.get(type);
            if (b == null || !b.m_85732_()) return;
            BufferBuilder.RenderedBuffer r = b.m_231175_();
            type.m_110185_();
            BufferUploader.m_231202_(r);
            type.m_110188_();
            drawn.add(new Draw(type, r));
        }

        public void m_109911_() { new ArrayList<>(builders.keySet()).forEach(this::m_109912_); }

        /** What was drawn through this source since the last clearDrawn(). */
        public List<Draw> drawn() { return drawn; }

        public void clearDrawn() { drawn.clear(); }

        public record Draw(RenderType type, BufferBuilder.RenderedBuffer buffer) {}
    }
}
