/*
 * Defines the render type used to draw sand streams and auras: translucent, double-sided quads
 * whose growth and fade come from shader uniforms rather than vertex data. The renderer writes the
 * static progress and alpha fields just before requesting this type, and the shader supplier
 * copies them into the uniforms each time the type is set up.
 */
package com.welbevo.shukakureborn.client.renderer.sand;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.welbevo.shukakureborn.client.renderer.shader.ModShaders;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;

public final class SandStreamRenderType {
    /**
     * Read by the shader supplier at setup time, so a value written after the batch is drawn has
     * no effect on it.
     */
    public static float progress = 1.0F;
    public static float alpha = 1.0F;

    private static final RenderStateShard.TransparencyStateShard SAND_TRANSPARENCY =
            new RenderStateShard.TransparencyStateShard("shukaku_sand_stream_trans", () -> {
                // Standard alpha blending while drawing; clearing disables blend and restores the
                // default function so later render types are unaffected.
                RenderSystem.enableBlend();
                RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
            }, () -> {
                RenderSystem.disableBlend();
                RenderSystem.defaultBlendFunc();
            });

    public static final RenderType SAND_STREAM = RenderType.m_173215_(
            "shukaku_sand_stream",
            DefaultVertexFormat.f_85817_,
            VertexFormat.Mode.QUADS,
            2048,
            false,
            false,
            RenderType.CompositeState.m_110628_()
                    .m_173292_(new RenderStateShard.ShaderStateShard(() -> {
                        ShaderInstance shader = ModShaders.SAND_STREAM;
                        if (shader != null) {
                            // Wraps every 100 seconds so the float keeps millisecond precision;
                            // for example 123456789 ms becomes 56789 ms, giving 56.789 seconds.
                            float t = (System.currentTimeMillis() % 100000L) / 1000.0F;
                            shader.m_173356_("Time").m_5985_(t);
                            shader.m_173356_("Progress").m_5985_(progress);
                            shader.m_173356_("Alpha").m_5985_(alpha);
                        }
                        // When the shader is not loaded yet, no uniforms are set and the null
                        // shader is returned as-is.
                        return shader;
                    }))
                    .m_110685_(SAND_TRANSPARENCY)
                    .m_110661_(new RenderStateShard.CullStateShard(false))
                    // Writes color only; the translucent stream does not write depth.
                    .m_110687_(new RenderStateShard.WriteMaskStateShard(true, false))
                    .m_110691_(false)
    );

    private SandStreamRenderType() {
    }
}
