/*
 * Renders a BombSealAttachedEntity as the item stack returned by its getRenderStack, drawn by the
 * item renderer in the FIXED display context. The stack is turned to the entity's interpolated yaw
 * and scaled to 0.55 inside a pushed pose.
 */
package com.welbevo.shukakureborn.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.welbevo.shukakureborn.common.entity.BombSealAttachedEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemDisplayContext;

public class BombSealAttachedRenderer extends EntityRenderer<BombSealAttachedEntity> {

    public BombSealAttachedRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void m_7392_(BombSealAttachedEntity entity, float entityYaw, float partialTicks,
                        PoseStack pose, MultiBufferSource buffer, int packedLight) {
        ItemRenderer ir = Minecraft.m_91087_().m_91291_();
        pose.m_85836_();
        try {
            // Blends the two yaw values by partialTicks so the turn stays smooth between ticks: 10
            // and 30 at 0.5 give 20, which yields a 160 degree rotation.
            float yaw = Mth.m_14189_(partialTicks, entity.f_19859_, entity.m_146908_());
            pose.m_252781_(Axis.f_252436_.m_252977_(180.0F - yaw));
            pose.m_85841_(0.55F, 0.55F, 0.55F);
            ir.m_269128_(entity.getRenderStack(),
                    ItemDisplayContext.FIXED, packedLight,
                    OverlayTexture.f_118083_, pose, buffer, entity.m_9236_(),
                    entity.m_19879_());
        } finally {
            // Popping in finally keeps the shared pose stack balanced even if the item draw
            // throws.
            pose.m_85849_();
        }
    }

    @Override
    public ResourceLocation m_5478_(BombSealAttachedEntity e) {
        // The item draw above takes its textures from the item's own model, not from this
        // location.
        return InventoryMenu.f_39692_;
    }
}
