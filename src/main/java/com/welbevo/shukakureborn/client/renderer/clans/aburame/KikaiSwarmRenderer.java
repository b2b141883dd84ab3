package com.welbevo.shukakureborn.client.renderer.clans.aburame;

import com.mojang.blaze3d.vertex.PoseStack;
import com.welbevo.shukakureborn.common.clans.aburame.entity.KikaiSwarmEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/**
 * Invisible entity — no shadow, no texture.
 * Renderer is a no-op so the base class contract is satisfied.
 */
public class KikaiSwarmRenderer extends EntityRenderer<KikaiSwarmEntity> {

    public KikaiSwarmRenderer(EntityRendererProvider.Context ctx) {
        // The field is set to 0 after super, replacing the value the superclass gave it.
        super(ctx); f_114477_ = 0f;
    }

    /**
     * Returns null; the render method below draws nothing.
     */
    @Override public ResourceLocation m_5478_(KikaiSwarmEntity e) { return null; }
    @Override public void m_7392_(KikaiSwarmEntity e, float yaw, float pt,
                                   PoseStack ps, MultiBufferSource buf, int light) { /* invisible */ }
}
