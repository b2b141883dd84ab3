// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.client.particle;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureManager;

public interface ParticleRenderType {
    ParticleRenderType f_107430_ = new Sheet("PARTICLE_SHEET_OPAQUE", false);
    ParticleRenderType f_107431_ = new Sheet("PARTICLE_SHEET_TRANSLUCENT", true);
    ParticleRenderType f_107434_ = new ParticleRenderType() {
        @Override public void m_6505_(BufferBuilder builder, TextureManager textures) {}

        @Override public void m_6294_(Tesselator tesselator) {}

        @Override public String toString() { return "NO_RENDER"; }
    };

    void m_6505_(BufferBuilder builder, TextureManager textures);

    void m_6294_(Tesselator tesselator);

    /** The particle sheet types: quads of the particle format, opaque or blended. */
    record Sheet(String name, boolean translucent) implements ParticleRenderType {
        @Override public void m_6505_(BufferBuilder builder, TextureManager textures) {
            RenderSystem.depthMask(true);
            if (translucent) {
                RenderSystem.enableBlend();
                RenderSystem.defaultBlendFunc();
            } else {
                RenderSystem.disableBlend();
            }
            RenderSystem.setShader(GameRenderer::m_172829_);
            RenderSystem.setShaderTexture(0, TextureAtlas.f_118260_);
            builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85813_);
        }

        @Override public void m_6294_(Tesselator tesselator) { tesselator.m_85914_(); }

        @Override public String toString() { return name; }
    }
}
