package com.welbevo.shukakureborn.client.renderer.nara;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.welbevo.shukakureborn.client.renderer.shader.ModShaders;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;

/**
 * Кастомный RenderType тени Кагемане с шейдером.
 *
 * <p>RenderState:
 * <ul>
 *   <li>Режим: QUADS</li>
 *   <li>Shader: {@link ModShaders#KAGEMANE_SHADOW}</li>
 *   <li>Blend: стандартный SRC_ALPHA / ONE_MINUS_SRC_ALPHA</li>
 *   <li>Cull: выключен</li>
 *   <li>DepthWrite: выключен</li>
 * </ul>
 */
public final class KagemaneShadowRenderType {

    /**
     * Holder for static state only. It is never instantiated.
     */
    private KagemaneShadowRenderType() {}

    // ── Мутабельные поля ──────────────────────────────────────────────────────
    // Передаются в шейдер как uniform'ы при установке шейдера.

    /** Значение uniform'а Progress. */
    public static float shadowProgress = 1.0f;

    /** Значение uniform'а Phase. */
    public static float shadowPhase = 0.0f;

    /** Значение uniform'а Alpha. */
    public static float shadowAlpha = 1.0f;

    // ── Transparency shard ─────────────────────────────────────────────────────
    private static final RenderStateShard.TransparencyStateShard SHADOW_TRANSPARENCY =
            new RenderStateShard.TransparencyStateShard(
                    "shukaku_kagemane_shadow_trans",
                    () -> {
                        // Blending must be on for Alpha and the colour alpha to show through. The
                        // clear step below restores the default.
                        RenderSystem.enableBlend();
                        // Стандартный альфа-блендинг.
                        RenderSystem.blendFunc(
                                GlStateManager.SourceFactor.SRC_ALPHA,
                                GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
                    },
                    () -> {
                        RenderSystem.disableBlend();
                        // Resets the blend function as well as disabling blend, so later draws do
                        // not inherit this state.
                        RenderSystem.defaultBlendFunc();
                    }
            );

    // ── CompositeRenderType ────────────────────────────────────────────────────
    /**
     * Полный RenderType тени Кагемане.
     */
    public static final RenderType SHADOW = RenderType.m_173215_(
            "shukaku_kagemane_shadow",
            DefaultVertexFormat.f_85817_,
            VertexFormat.Mode.QUADS,
            512,                          // initialCapacity
            false,                        // affectsCrumbling
            false,                        // sortOnUpload
            RenderType.CompositeState.m_110628_()
                    // ── Шейдер: перед возвратом выставляем uniform'ы ──
                    .m_173292_(new RenderStateShard.ShaderStateShard(() -> {
                        // With no shader, uniforms are skipped and null is returned as the shader.
                        if (ModShaders.KAGEMANE_SHADOW != null) {
                            // Time wraps every 100 000 ms, running 0..99.999 s, to keep float
                            // precision. The animation jumps back once per wrap.
                            float t = (System.currentTimeMillis() % 100_000L) / 1000.0f;
                            ModShaders.KAGEMANE_SHADOW.m_173356_("Time").m_5985_(t);
                            // These static fields are read at setup, so every draw using SHADOW
                            // sees the values set last before it. The strings must match the
                            // uniform names declared in the shader.
                            ModShaders.KAGEMANE_SHADOW.m_173356_("Progress").m_5985_(shadowProgress);
                            ModShaders.KAGEMANE_SHADOW.m_173356_("Phase").m_5985_(shadowPhase);
                            ModShaders.KAGEMANE_SHADOW.m_173356_("Alpha").m_5985_(shadowAlpha);
                        }
                        return ModShaders.KAGEMANE_SHADOW;
                    }))

                    .m_110685_(SHADOW_TRANSPARENCY)
                            // Cull: выключен — рисуется с обеих сторон.
                            .m_110661_(new RenderStateShard.CullStateShard(false))
                                    // Запись цвета включена, запись глубины выключена.
                                    .m_110687_(new RenderStateShard.WriteMaskStateShard(true, false))
                                            // Без контура (outline).
                                            .m_110691_(false)
            );
}
