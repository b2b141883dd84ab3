/*
 * Builds the four translucent, textured render types used to draw the layered Rasengan spheres,
 * each bound to its own shader from ShaderRegistry. Each getter creates its render type on the
 * first call and caches it in a static field, but only once the matching shader field is non-null.
 * Until then the getter returns null and tries again on the next call. All four share the TEXTURE
 * image, the TRANSLUCENT_TRANSPARENCY blending shard and the same state settings, and differ only
 * in name and shader.
 */
package com.welbevo.shukakureborn.client.renderer.item;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.welbevo.shukakureborn.common.registry.ShaderRegistry;

import java.util.function.Supplier;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

public class NarutoRenderTypes {

    /**
     * Colour is blended by source alpha, and alpha by ONE over ONE_MINUS_SRC_ALPHA. For example, a
     * fragment with alpha 0.8 gives 0.8 × its colour plus 0.2 × the colour beneath it. The
     * teardown turns blending off and restores the default function so that later draws are
     * unaffected.
     */
    public static final RenderStateShard.TransparencyStateShard TRANSLUCENT_TRANSPARENCY = new RenderStateShard.TransparencyStateShard(
            "translucent_transparency",
            () -> {
                RenderSystem.enableBlend();
                RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA, GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
            },
            () -> {
                RenderSystem.disableBlend();
                RenderSystem.defaultBlendFunc();
            }
    );

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("shukakureborn", "textures/visual/rasengan.png");

    /**
     * One cached render type per sphere layer; each stays null until its getter succeeds once, and
     * after that the same instance is returned.
     */
    private static RenderType rasenganOuter;
    private static RenderType rasenganMiddle;
    private static RenderType rasenganInner;
    private static RenderType rasenganCore;

    public static RenderType getOuter() {
        // The supplier reads the ShaderRegistry field each time it is invoked instead of capturing
        // the current instance, so the cached render type sees any later reassignment of that
        // field. The other three getters follow the same pattern.
        if (rasenganOuter == null && ShaderRegistry.RASENGAN_SHADER_OUTER != null)
            rasenganOuter = createRasenganType("rasengan_outer", () -> ShaderRegistry.RASENGAN_SHADER_OUTER);
        return rasenganOuter;
    }

    public static RenderType getMiddle() {
        if (rasenganMiddle == null && ShaderRegistry.RASENGAN_SHADER_MIDDLE != null)
            rasenganMiddle = createRasenganType("rasengan_middle", () -> ShaderRegistry.RASENGAN_SHADER_MIDDLE);
        return rasenganMiddle;
    }

    public static RenderType getInner() {
        if (rasenganInner == null && ShaderRegistry.RASENGAN_SHADER_INNER != null)
            rasenganInner = createRasenganType("rasengan_inner", () -> ShaderRegistry.RASENGAN_SHADER_INNER);
        return rasenganInner;
    }

    public static RenderType getCore() {
        if (rasenganCore == null && ShaderRegistry.RASENGAN_SHADER_CORE != null)
            rasenganCore = createRasenganType("rasengan_core", () -> ShaderRegistry.RASENGAN_SHADER_CORE);
        return rasenganCore;
    }

    /**
     * Names get the mod namespace prefix. The state uses the lequal depth-test shard and a write
     * mask of (true, false). CullStateShard(false) turns culling off, so the inner faces of the
     * translucent spheres are drawn too. TRIANGLES mode matches the six vertices per grid cell
     * that RasenganRenderer emits.
     */
    private static RenderType createRasenganType(String name, Supplier<ShaderInstance> shaderSupplier) {
        return RenderType.m_173215_(
                "shukakureborn:" + name,
                DefaultVertexFormat.f_85817_,
                VertexFormat.Mode.TRIANGLES, // the spheres are drawn as triangle pairs
                256,
                false,  // affectsCrumbling
                true,   // sortOnUpload
                RenderType.CompositeState.m_110628_()
                        .m_173292_(new RenderStateShard.ShaderStateShard(shaderSupplier))
                        .m_173290_(new RenderStateShard.TextureStateShard(TEXTURE, false, false))
                        .m_110685_(TRANSLUCENT_TRANSPARENCY)
                        .m_110687_(new RenderStateShard.WriteMaskStateShard(true, false))
                        .m_110663_(new RenderStateShard.DepthTestStateShard("lequal", 515))
                        .m_110661_(new RenderStateShard.CullStateShard(false))
                        .m_110691_(false)
        );
    }
}
