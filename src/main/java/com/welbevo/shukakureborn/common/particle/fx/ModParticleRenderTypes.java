/*
 * Defines two particle render types that share one setup: they draw quads from the particle atlas
 * with depth writes off and blending on. They differ only in the blend destination factor, and
 * both restore the default state after drawing.
 */
package com.welbevo.shukakureborn.common.particle.fx;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureManager;

/**
 * Particle render types drawn from the particle atlas without depth writes, as
 * KikaiSwarmParticle.KIKAI_CUTOUT is: ADDITIVE adds light (fire, glow), SOFT_TRANSLUCENT blends
 * by alpha (smoke, wind).
 */
public final class ModParticleRenderTypes {
    private ModParticleRenderTypes() {}

    public static final ParticleRenderType ADDITIVE = blended("ADDITIVE", GlStateManager.DestFactor.ONE);
    public static final ParticleRenderType SOFT_TRANSLUCENT = blended("SOFT_TRANSLUCENT", GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);

    /**
     * Each call builds a separate anonymous type, and name is kept only for toString.
     */
    private static ParticleRenderType blended(String name, GlStateManager.DestFactor dest) {
        return new ParticleRenderType() {
            @Override public void m_6505_(BufferBuilder builder, TextureManager textureManager) {
                // Depth writes are off so that overlapping translucent particles do not hide one
                // another by depth.
                RenderSystem.depthMask(false);
                RenderSystem.setShader(GameRenderer::m_172829_);
                RenderSystem.setShaderTexture(0, TextureAtlas.f_118260_);
                RenderSystem.enableBlend();
                // With ONE the colour is added to what is behind. With ONE_MINUS_SRC_ALPHA, a
                // pixel at alpha 0.4 gives 40% particle and 60% background.
                RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, dest);
                builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85813_);
            }

            @Override public void m_6294_(Tesselator tesselator) {
                // The batch is drawn before blend and depth mask are reset, so it renders with the
                // state set in the setup method and later passes get the defaults back.
                tesselator.m_85914_();
                RenderSystem.defaultBlendFunc();
                RenderSystem.depthMask(true);
                RenderSystem.disableBlend();
            }

            @Override public String toString() {
                return name;
            }
        };
    }
}
