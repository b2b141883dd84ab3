/*
 * Renders the bug clone as a humanoid with the wide player model, using the owner's skin when that
 * owner is loaded on this client and the default wide skin otherwise. Each frame it puts back the
 * stored model, applies a small squash-and-stretch scale driven by the tick count, and then hands
 * off to the mob renderer.
 */
package com.welbevo.shukakureborn.client.renderer.clans.aburame;

import com.mojang.blaze3d.vertex.PoseStack;
import com.welbevo.shukakureborn.common.clans.aburame.entity.MushiBunshinCloneEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

public class MushiBunshinCloneRenderer
        extends MobRenderer<MushiBunshinCloneEntity, HumanoidModel<MushiBunshinCloneEntity>> {

    private final HumanoidModel<MushiBunshinCloneEntity> wideModel;

    public MushiBunshinCloneRenderer(EntityRendererProvider.Context context) {
        super(context,
                new HumanoidModel<>(context.m_174023_(ModelLayers.f_171162_)),   // wide model only
                0.5f);
        // The constructed model is kept here so the render method can assign it back to the shared
        // model field on every frame.
        this.wideModel = this.f_115290_;
    }

    @Override
    public void m_7392_(MushiBunshinCloneEntity entity, float entityYaw,
                      float partialTicks, PoseStack poseStack,
                      MultiBufferSource buffer, int packedLight) {
        this.f_115290_ = wideModel;

        // The sine advances 0.55 rad per tick, so it cycles about every 11.4 ticks; at its peak
        // pulse is 0.012, which gives X and Z a scale of 1.012 and Y 0.994.
        float pulse = Mth.m_14031_((entity.f_19797_ + partialTicks) * 0.55f) * 0.012f;
        poseStack.m_85841_(1.0f + pulse, 1.0f - pulse * 0.5f, 1.0f + pulse);

        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(MushiBunshinCloneEntity entity) {
        // The owner is looked up by UUID among the players in the client level; a missing level, a
        // null UUID or an absent player falls through to the wide default skin.
        if (entity.getOwnerUUID() != null
                && Minecraft.m_91087_().f_91073_ != null) {
            Player owner = Minecraft.m_91087_()
                    .f_91073_.m_46003_(entity.getOwnerUUID());
            if (owner instanceof AbstractClientPlayer acp) {
                return acp.m_108560_();
            }
        }
        return new ResourceLocation("minecraft", "textures/entity/player/wide/steve.png");
    }
}
