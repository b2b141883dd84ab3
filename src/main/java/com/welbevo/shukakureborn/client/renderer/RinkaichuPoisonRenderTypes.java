/*
 * Builds render types for a poison effect drawn over players, combining a base texture with two
 * bug textures and a clock value fed to a custom shader. playerPoison creates a new RenderType on
 * each call, and its shader supplier rewrites the uniforms every time the shader is fetched.
 * epicFightPlayerPoison wraps that same type for Epic Fight. getTime supplies the clock, and
 * POISON_TRANSPARENCY holds the shared blending setup.
 */
package com.welbevo.shukakureborn.client.renderer;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.welbevo.shukakureborn.common.registry.ShaderRegistry;

import java.util.function.IntSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

import yesman.epicfight.client.renderer.EpicFightRenderTypes;

public final class RinkaichuPoisonRenderTypes {
	private static final ResourceLocation DOKUMUSHI_BUGS_4 = new ResourceLocation("shukakureborn", "effeks/aburame/dokumushi_hands_4.png");
	private static final ResourceLocation DOKUMUSHI_BUGS_6 = new ResourceLocation("shukakureborn", "effeks/aburame/dokumushi_hands_6.png");

	/**
	 * While the type is active this enables standard alpha blending (source alpha, one minus
	 * source alpha); afterwards it disables blending and restores the default blend function.
	 */
	private static final RenderStateShard.TransparencyStateShard POISON_TRANSPARENCY = new RenderStateShard.TransparencyStateShard(
			"shukaku_rinkaichu_poison_transparency",
			() -> {
				RenderSystem.enableBlend();
				RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
			},
			() -> {
				RenderSystem.disableBlend();
				RenderSystem.defaultBlendFunc();
			});

	private RinkaichuPoisonRenderTypes() {
	}

	public static RenderType playerPoison(ResourceLocation texture) {
		return RenderType.m_173215_(
				"shukaku_rinkaichu_poison_player",
				DefaultVertexFormat.f_85812_,
				VertexFormat.Mode.QUADS,
				256,
				false,
				true,
				RenderType.CompositeState.m_110628_()
						.m_173292_(new RenderStateShard.ShaderStateShard(() -> {
							// Values are written only when the shader field is set, but the
							// supplier returns the field either way, even when it is null. Each
							// sampler gets an IntSupplier, so its texture lookup runs when the
							// supplier is called, not here.
							if (ShaderRegistry.RINKAICHU_POISON_PLAYER != null) {
								ShaderInstance shader = ShaderRegistry.RINKAICHU_POISON_PLAYER;
								shader.m_173356_("Time").m_5985_(getTime());
								shader.m_173350_("BugSampler4", (IntSupplier) () -> Minecraft.m_91087_().m_91097_().m_118506_(DOKUMUSHI_BUGS_4).m_117963_());
								shader.m_173350_("BugSampler6", (IntSupplier) () -> Minecraft.m_91087_().m_91097_().m_118506_(DOKUMUSHI_BUGS_6).m_117963_());
							}
							return ShaderRegistry.RINKAICHU_POISON_PLAYER;
						}))
						.m_173290_(new RenderStateShard.TextureStateShard(texture, false, false))
						.m_110685_(POISON_TRANSPARENCY)
						.m_110661_(new RenderStateShard.CullStateShard(false))
						.m_110671_(new RenderStateShard.LightmapStateShard(true))
						.m_110677_(new RenderStateShard.OverlayStateShard(true))
						.m_110687_(new RenderStateShard.WriteMaskStateShard(true, false))
						.m_110691_(true));
	}

	public static RenderType epicFightPlayerPoison(ResourceLocation texture) {
		return EpicFightRenderTypes.triangles(playerPoison(texture));
	}

	/**
	 * With no f_91073_, the clock is wall time in seconds modulo 100; 1234567 ms gives 34.567.
	 * Otherwise it is the m_46467_ value plus m_91296_.
	 */
	private static float getTime() {
		var mc = Minecraft.m_91087_();
		if (mc.f_91073_ == null) return (System.currentTimeMillis() % 100000) / 1000.0F;
		return mc.f_91073_.m_46467_() + mc.m_91296_();
	}
}
