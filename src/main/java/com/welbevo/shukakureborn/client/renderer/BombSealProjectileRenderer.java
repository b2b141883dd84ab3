/*
 * Renders a BombSealProjectile as a bomb seal item laid flat, drawn by the item renderer in the
 * FIXED context. Unlike the attached renderer, it uses one stack built from ItemRegistry instead
 * of asking the entity for one. It also looks up the ItemRenderer once in the constructor.
 * Finally, it adds a 90 degree tilt after the yaw turn before scaling to 0.6.
 */
package com.welbevo.shukakureborn.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.welbevo.shukakureborn.common.entity.BombSealProjectile;
import com.welbevo.shukakureborn.common.registry.ItemRegistry;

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
import net.minecraft.world.item.ItemStack;

public class BombSealProjectileRenderer extends EntityRenderer<BombSealProjectile> {

    private final ItemRenderer itemRenderer;
    // Created once and reused for every frame
    private final ItemStack renderStack = new ItemStack(ItemRegistry.ItemBombSeal);

    public BombSealProjectileRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        // Looked up once here and reused on every frame, instead of being fetched on each render
        // call.
        this.itemRenderer = Minecraft.m_91087_().m_91291_();
    }

    @Override
    public void m_7392_(BombSealProjectile entity, float entityYaw, float partialTicks,
                        PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.m_85836_();
        try {
            float yaw = Mth.m_14189_(partialTicks, entity.f_19859_, entity.m_146908_());
            // The yaw rotation comes first, so the tilt below turns about the already-yawed X
            // axis; swapping the two would tip the item about the world X axis instead.
            poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - yaw));
            // Lay the seal flat
            poseStack.m_252781_(Axis.f_252529_.m_252977_(90.0F));
            poseStack.m_85841_(0.6F, 0.6F, 0.6F);
            itemRenderer.m_269128_(renderStack,
                    ItemDisplayContext.FIXED, packedLight,
                    OverlayTexture.f_118083_, poseStack, buffer, entity.m_9236_(), entity.m_19879_());
        } finally {
            // The pop in finally keeps the pose stack balanced even if rendering the item throws.
            poseStack.m_85849_();
        }
    }

    @Override
    public ResourceLocation m_5478_(BombSealProjectile entity) {
        // Not read by the item draw above, which picks its textures from the item model.
        return InventoryMenu.f_39692_;
    }
}
