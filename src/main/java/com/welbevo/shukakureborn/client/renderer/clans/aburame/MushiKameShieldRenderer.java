/*
 * Keeps the shield entity out of sight by doing nothing in its render pass and reporting no
 * texture; the constructor's only extra work is setting the shadow radius to zero.
 */
package com.welbevo.shukakureborn.client.renderer.clans.aburame;

import com.mojang.blaze3d.vertex.PoseStack;
import com.welbevo.shukakureborn.common.clans.aburame.entity.MushiKameShieldEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/**
 * Invisible entity — no shadow, no texture, no geometry.
 */
public class MushiKameShieldRenderer extends EntityRenderer<MushiKameShieldEntity> {

    /**
     * A shadow radius of 0 stops a shadow from being drawn beneath the entity.
     */
    public MushiKameShieldRenderer(EntityRendererProvider.Context ctx) {
        super(ctx); f_114477_ = 0f;
    }

    @Override public ResourceLocation m_5478_(MushiKameShieldEntity e) { return null; }
    @Override public void m_7392_(MushiKameShieldEntity e, float yaw, float pt,
                                   PoseStack ps, MultiBufferSource buf, int light) { /* invisible */ }
}
