/*
 * Draws the explosive kunai as its item stack through the item renderer, using the GROUND display
 * context, instead of an OBJ model. The stack is turned to the entity's yaw minus 90 degrees and
 * given a fixed -35 degree tilt. An extra pose is then added when it sits in the ground or has hit
 * a wall. Unlike the other projectile renderers here, its render method never calls the base
 * render.
 */
package com.welbevo.shukakureborn.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.welbevo.shukakureborn.common.entity.EntityExplosionKunai;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ThrownProjectileRendererExplosionKunai<T extends EntityExplosionKunai> extends ThrownItemRenderer<T>
{
    /**
     * Taken from the context in both constructors so the render method can draw the stack itself.
     */
    private final ItemRenderer itemRenderer;

    public ThrownProjectileRendererExplosionKunai(EntityRendererProvider.Context ctx, float shadowSize, boolean fullBright)
    {
        super(ctx, shadowSize, fullBright);
        this.itemRenderer = ctx.m_174025_();
    }

    public ThrownProjectileRendererExplosionKunai(EntityRendererProvider.Context context)
    {
        super(context);
        this.itemRenderer = context.m_174025_();
    }

    @Override
    public void m_7392_(T entity, float entityYaw, float partialTicks, PoseStack poseStack,
                        MultiBufferSource buffer, int packedLight)
    {
        poseStack.m_85836_();

        // Align the flight direction with the entity’s rotation
        float rotationYaw = entity.m_146908_() - 90.0F;
        float rotationPitch = entity.m_146909_();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(rotationYaw));
        // This base tilt applies in every state and the branches below add to it. A kunai in the
        // ground ends at -35 + -50 = -85 degrees about the same axis.
        poseStack.m_252781_(Axis.f_252403_.m_252977_(-35.0F));

        if (entity.isInGround()) {
            // Tilt further when embedded in the ground
            poseStack.m_252781_(Axis.f_252403_.m_252977_(-50.0F));
        } else if (entity.f_19862_) { // horizontal collision
            // Only reached when the kunai is not in the ground. The -0.5 shift along Z comes
            // before the +90 rotation, so it moves along the yawed and tilted axes. The net tilt
            // then becomes -35 + 90 = 55 degrees.
            poseStack.m_85837_(0, 0, -0.5);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(90.0F));
        }

        ItemStack stack = ((ItemSupplier) entity).m_7846_();
        this.itemRenderer.m_269128_(
                stack,
                ItemDisplayContext.GROUND,
                packedLight,
                OverlayTexture.f_118083_, // no overlay
                poseStack,
                buffer,
                entity.m_9236_(),
                entity.m_19879_()
        );

        // Every path reaches this pop, which matches the single push at the start.
        poseStack.m_85849_();
    }
}
