package com.welbevo.shukakureborn.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.welbevo.shukakureborn.client.clans.aburame.RinkaichuPoisonVfxTracker;
import com.welbevo.shukakureborn.client.renderer.RinkaichuPoisonRenderTypes;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * Renders the RinkaichuPoison poison shader effect on a player model.
 *
 * <p>Fill and release progress are driven by
 * {@link RinkaichuPoisonVfxTracker} and interpolated with the partial tick.
 * Renders by calling the model's own {@code m_7695_} with the poison
 * {@link RinkaichuPoisonRenderTypes#playerPoison} RenderType, same alpha-fade
 * technique as {@link KagemaneControlledLayer}.
 */
public class RinkaichuPoisonLayer
        extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    public RinkaichuPoisonLayer(
            RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight,
            AbstractClientPlayer player,
            float limbSwing,
            float limbSwingAmount,
            float partialTick,
            float ageInTicks,
            float netHeadYaw,
            float headPitch) {

        // Fade is checked first, so players with no poison skip the Epic Fight lookup and the
        // other tracker calls.
        float fade = RinkaichuPoisonVfxTracker.fade(player.m_19879_(), partialTick);
        if (fade <= 0.01f || player.m_20145_()) return;

        // Only draw while Epic Fight is NOT rendering the entity with its own model.
        if (isEpicFightRendering(player)) return;

        // Fill and release go into the slots where the other layers pass 1.0 colour values, so the
        // poison render type gets them per draw.
        float fill = RinkaichuPoisonVfxTracker.fill(player.m_19879_(), partialTick);
        float release = RinkaichuPoisonVfxTracker.release(player.m_19879_(), partialTick);
        ResourceLocation skin = player.m_108560_();

        VertexConsumer vc = buffer.m_6299_(
                RinkaichuPoisonRenderTypes.playerPoison(skin));

        // 0xF000F0 replaces the packedLight this layer receives, so the poison draws at a fixed
        // light value whatever the surroundings.
        this.m_117386_().m_7695_(
                poseStack, vc, 0xF000F0, OverlayTexture.f_118083_,
                fill, release, 1.0f, fade);
    }

    /** True while Epic Fight is rendering this entity with its own model. */
    private static boolean isEpicFightRendering(AbstractClientPlayer player) {
        net.minecraft.world.entity.LivingEntity living = player;
        var patch = EpicFightCapabilities
                .getEntityPatch(living,
                        LivingEntityPatch.class);
        return patch != null && patch.overrideRender();
    }
}
