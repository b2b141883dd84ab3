/*
 * Draws clone entities with a humanoid model baked from a player model layer and a 0.5 shadow
 * size, textured with the owner's skin when the client can find that owner. The constructor keeps
 * the model handed to the superclass in wideModel. Each render puts that model back into the
 * inherited model field before delegating, so it is the one drawn.
 */
package com.welbevo.shukakureborn.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.welbevo.shukakureborn.common.entity.PlayerCloneEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public class PlayerCloneRenderer extends MobRenderer<PlayerCloneEntity, HumanoidModel<PlayerCloneEntity>> {
    private final HumanoidModel<PlayerCloneEntity> wideModel;

    public PlayerCloneRenderer(EntityRendererProvider.Context context) {
        super(context, new HumanoidModel<>(context.m_174023_(ModelLayers.f_171162_)), 0.5f);
        this.wideModel = (HumanoidModel<PlayerCloneEntity>) this.f_115290_;
    }

    @Override
    public void m_7392_(PlayerCloneEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        this.f_115290_ = wideModel;
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(PlayerCloneEntity entity) {
        // Both an owner UUID and a loaded client level are needed to look the owner up; if the
        // owner is absent or not a client player, the default wide skin is used.
        if (entity.getOwnerUUID() != null && Minecraft.m_91087_().f_91073_ != null) {
            Player owner = Minecraft.m_91087_().f_91073_.m_46003_(entity.getOwnerUUID());
            if (owner instanceof AbstractClientPlayer abstractClientPlayer) {
                return abstractClientPlayer.m_108560_();
            }
        }
        return new ResourceLocation("minecraft", "textures/entity/player/wide/steve.png");
    }
}
