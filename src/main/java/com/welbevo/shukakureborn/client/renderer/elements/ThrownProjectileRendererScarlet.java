/*
 * Renders the scarlet phoenix shuriken as its item, spinning around its pitch axis. It is hidden
 * during its first two ticks if it is still within 3.5 blocks of the camera entity.
 */
package com.welbevo.shukakureborn.client.renderer.elements;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.welbevo.shukakureborn.common.entity.elements.fire.EntityPhoenixScarletShuriken;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.item.ItemDisplayContext;

/**
 * The bound requires the entity to be both the scarlet shuriken type and an ItemSupplier, so its
 * item can be fetched.
 */
public class ThrownProjectileRendererScarlet<T extends EntityPhoenixScarletShuriken & ItemSupplier> extends ThrownItemRenderer<T> {

    private final ItemRenderer itemRenderer;

    public ThrownProjectileRendererScarlet(EntityRendererProvider.Context context, float scale, boolean fullBright) {
        super(context, scale, fullBright);
        this.itemRenderer = context.m_174025_();
    }

    public ThrownProjectileRendererScarlet(EntityRendererProvider.Context context) {
        super(context);
        this.itemRenderer = context.m_174025_();
    }

    /**
     * The projectile is drawn once it is at least 2 ticks old or is at least 3.5 blocks from the
     * camera entity, since 12.25 is 3.5 squared.
     */
    @Override
    public void m_7392_(T entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // skip the first ticks while the projectile is still right at the camera
        if (entity.f_19797_ >= 2 || !(f_114476_.f_114358_.m_90592_().m_20280_(entity) < 12.25)){
            poseStack.m_85836_();
            poseStack.m_252781_(Axis.f_252529_.m_252977_(entity.m_146909_() + 90.0F));
            // The rotation is 50 degrees per whole tick, so after 4 ticks it has turned 200
            // degrees.
            poseStack.m_252781_(Axis.f_252403_.m_252977_((float)(entity.f_19797_ * 50)));
            // The supplied item is drawn in GROUND display context using the entity's own
            // packedLight.
            this.itemRenderer.m_269128_(((ItemSupplier)entity).m_7846_(), ItemDisplayContext.GROUND, packedLight, OverlayTexture.f_118083_, poseStack, buffer, entity.m_9236_(), entity.m_19879_());
            poseStack.m_85849_();
        }
    }
}
