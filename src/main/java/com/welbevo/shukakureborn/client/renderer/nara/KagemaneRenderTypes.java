/*
 * Builds the RenderType used to draw a model with the KAGEMANE_CONTROLLED shader, using alpha
 * blending, no face culling, lightmap and overlay enabled and a write mask of (true, false). The
 * shader shard reads the shader from ShaderRegistry each time it is applied and first pushes a
 * fresh "Time" uniform from getTime. controlledEpicFight wraps the same type through
 * EpicFightRenderTypes.triangles.
 */
package com.welbevo.shukakureborn.client.renderer.nara;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.welbevo.shukakureborn.common.registry.ShaderRegistry;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import yesman.epicfight.client.renderer.EpicFightRenderTypes;

/**
 * Общая фабрика RenderType для визуальных слоёв Kagemane.
 *
 * STATE: альфа-смешивание, шейдер KAGEMANE_CONTROLLED с uniform Time.
 */
public final class KagemaneRenderTypes {
    private KagemaneRenderTypes() {}

    /**
     * Setup enables blending with source-alpha factors, and teardown restores the default blend
     * function so later RenderTypes start from the usual state.
     */
    private static final RenderStateShard.TransparencyStateShard CONTROLLED_TRANSPARENCY =
        new RenderStateShard.TransparencyStateShard("shukaku_kagemane_controlled_trans",
            () -> {
                RenderSystem.enableBlend();
                // Source alpha blending
                RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA,
                                       GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
            },
            () -> {
                RenderSystem.disableBlend();
                RenderSystem.defaultBlendFunc();
            });

    /** Базовый RenderType для обычной модели контролируемого игрока. */
    public static RenderType controlledPlayer(ResourceLocation texture) {
        // A new RenderType is built on every call, one per texture passed in.
        return RenderType.m_173215_(
            "shukaku_kagemane_controlled",
            DefaultVertexFormat.f_85812_,
            VertexFormat.Mode.QUADS,
            256,
            false,
            true,
            RenderType.CompositeState.m_110628_()
                .m_173292_(new RenderStateShard.ShaderStateShard(() -> {
                    // The uniform is written only when the shader exists; while it is null the
                    // shard hands back null.
                    if (ShaderRegistry.KAGEMANE_CONTROLLED != null) {
                        float t = getTime();
                        ShaderRegistry.KAGEMANE_CONTROLLED.m_173356_("Time").m_5985_(t);
                    }
                    return ShaderRegistry.KAGEMANE_CONTROLLED;
                }))
                .m_173290_(new RenderStateShard.TextureStateShard(texture, false, false))
                .m_110685_(CONTROLLED_TRANSPARENCY)
                .m_110661_(new RenderStateShard.CullStateShard(false))
                .m_110671_(new RenderStateShard.LightmapStateShard(true))
                .m_110677_(new RenderStateShard.OverlayStateShard(true))
                .m_110687_(new RenderStateShard.WriteMaskStateShard(true, false))
                .m_110691_(true)
        );
    }

    /**
     * Triangle-вариант для моделей Epic Fight — {@code EpicFightRenderTypes.triangles(player)}.
     */
    public static RenderType controlledEpicFight(ResourceLocation texture) {
        return EpicFightRenderTypes.triangles(controlledPlayer(texture));
    }

    private static float getTime() {
        Minecraft mc = Minecraft.m_91087_();
        // Without a level the time falls back to the wall clock, wrapped to 0 to 99.999 seconds.
        // Example: a millisecond clock ending in 12345 gives 12.345.
        if (mc.f_91073_ == null) return System.currentTimeMillis() % 100000 / 1000.0f;
        // The two values are summed into one float, so the Time uniform keeps counting within a
        // tick.
        return mc.f_91073_.m_46467_() + mc.m_91296_();
    }
}
