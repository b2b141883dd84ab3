/*
 * Provides a translucent quad render type for the shadow needles and feeds three uniforms to the
 * ModShaders.KAGE_NUI_NEEDLE shader each time that shader is supplied. Alpha and Phase come from
 * public static fields that drawing code sets. Blending is on, culling off, and only colour is
 * written.
 */
package com.welbevo.shukakureborn.client.renderer.nara;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.welbevo.shukakureborn.client.renderer.shader.ModShaders;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;

/**
 * Custom RenderType for shadow needle rendering.
 * Binds the kage_nui_needle shader and disables backface culling
 * so thin 2D planes render from all angles.
 */
public final class KageNuiNeedleRenderType {

    /**
     * The fields are shared mutable state, read inside the shader supplier below; a value takes
     * effect when that supplier runs, not when vertices are added.
     */
    public static float needleTime  = 0f;
    public static float needleAlpha = 1.0f;
    public static float needlePhase = 1.0f;

    private static final RenderStateShard.TransparencyStateShard NEEDLE_TRANSPARENCY =
        new RenderStateShard.TransparencyStateShard("kage_nui_needle_trans",
            () -> {
                RenderSystem.enableBlend();
                RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA,
                    GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
            },
            () -> {
                RenderSystem.disableBlend();
                RenderSystem.defaultBlendFunc();
            });

    public static final RenderType NEEDLE = RenderType.m_173215_(
        "shukaku_kage_nui_needle",
        DefaultVertexFormat.f_85817_,
        VertexFormat.Mode.QUADS,
        256, false, false,
        RenderType.CompositeState.m_110628_()
            .m_173292_(new RenderStateShard.ShaderStateShard(() -> {
                // If the shader is not loaded, no uniform is set and the supplier returns null.
                if (ModShaders.KAGE_NUI_NEEDLE != null) {
                    // Wall-clock milliseconds modulo 100000, in seconds, so Time wraps to 0 every
                    // 100 s: 1234567 ms gives 34.567.
                    float t = (System.currentTimeMillis() % 100000L) / 1000.0f;
                    ModShaders.KAGE_NUI_NEEDLE.m_173356_("Time").m_5985_(t);
                    ModShaders.KAGE_NUI_NEEDLE.m_173356_("Alpha").m_5985_(needleAlpha);
                    ModShaders.KAGE_NUI_NEEDLE.m_173356_("Phase").m_5985_(needlePhase);
                }
                return ModShaders.KAGE_NUI_NEEDLE;
            }))
            .m_110685_(NEEDLE_TRANSPARENCY)
            .m_110661_(new RenderStateShard.CullStateShard(false))
            .m_110687_(new RenderStateShard.WriteMaskStateShard(true, false))
            .m_110691_(false));

    /**
     * A static holder that is never instantiated.
     */
    private KageNuiNeedleRenderType() {}
}
