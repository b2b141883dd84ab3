package com.welbevo.shukakureborn.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.welbevo.shukakureborn.common.entity.EntityControlledShuriken;
import com.welbevo.shukakureborn.common.registry.ItemRegistry;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Draws the controlled shuriken as a large item that spins in flight, plus a line back to its
 * owner.
 */
public class ControlledThrownFuumaProjectileRenderer<T extends EntityControlledShuriken> extends ThrownItemRenderer<T> {
    private final ItemRenderer itemRenderer;

    /**
     * Both constructors keep their own reference to the context's item renderer for drawing the
     * shuriken stack.
     */
    public ControlledThrownFuumaProjectileRenderer(EntityRendererProvider.Context pContext, float pScale, boolean pFullBright) {
        super(pContext, pScale, pFullBright);
        this.itemRenderer = pContext.m_174025_();
    }
    public ControlledThrownFuumaProjectileRenderer(EntityRendererProvider.Context pContext) {
        super(pContext);
        this.itemRenderer = pContext.m_174025_();
    }
    @Override
    public void m_7392_(T entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Don't render for the first 2 ticks while still close to the camera
        if (entity.f_19797_ < 2 && this.f_114476_.f_114358_.m_90592_().m_20280_(entity) < 12.25D) {
            return;
        }

        // Every transform below is undone by the pop at the end, so any early return must stay
        // above this push.
        poseStack.m_85836_();

        // Set proper rotation based on entity pitch
        poseStack.m_252781_(Axis.f_252529_.m_252977_(entity.m_146909_() + 90.0F));

        if (!entity.isInGround()) {
            // Flying state - custom throwing animation
            float rotationDegrees = ((float)entity.f_19797_ + partialTicks) * 30.0F;
            // At 30 degrees per tick the shuriken makes one full turn every 12 ticks. Adding
            // partialTicks keeps the spin smooth between ticks.
            poseStack.m_252781_(Axis.f_252403_.m_252977_(rotationDegrees));
            // The scale pulses between 3.5 and 4.5 with the spin. At 90 degrees sin is 1, so the
            // scale is 4.5.
            float scale = 4.0F + (float)Math.sin(Math.toRadians(rotationDegrees)) * 0.5F;
            poseStack.m_85841_(scale, scale, scale);
            // Add a slight z-offset for a more dynamic throwing effect
            poseStack.m_85837_(0, 0, 0.05 * Math.sin(Math.toRadians(rotationDegrees)));
        } else {
            // In-ground state - fixed scale
            float scale = 4.0F;
            // A landed shuriken keeps a fixed scale of 4.0, the middle of the flying range.
            poseStack.m_85841_(scale, scale, scale);
            // No rotation animation when in ground
        }

        // Render the item
        this.itemRenderer.m_269128_(
                new ItemStack(ItemRegistry.fuumashuriken),
                ItemDisplayContext.GROUND,
                packedLight,
                OverlayTexture.f_118083_,
                poseStack,
                buffer,
                entity.m_9236_(),
                entity.m_19879_());


        poseStack.m_85849_();
        // This runs after the pop, so its vertices go through the entity's unrotated, unscaled
        // matrix.
        renderLine(poseStack, buffer, entity, partialTicks);
    }

    /**
     * Draws nothing when the entity reports no owner.
     */
    public void renderLine(PoseStack poseStack, MultiBufferSource buffer, T entity, float partialTicks) {
        if(entity.m_19749_() == null) {
            return;  // Owner has disconnected or is otherwise invalid
        }

        // The pose is already at the entity's position, so the owner's eye position is made
        // relative to it
        Vec3 start = Vec3.f_82478_;
        Vec3 end = entity.m_19749_().m_20299_(partialTicks).m_82546_(entity.m_20318_(partialTicks));

        // Draw the line using a line primitive
        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110504_());
        // The two vertices form one opaque black segment. Texture, overlay and light are zero and
        // the normal points up.
        consumer.m_252986_(poseStack.m_85850_().m_252922_(), (float) start.f_82479_, (float) start.f_82480_, (float) start.f_82481_)
                .m_6122_(0, 0, 0, 255)
                .m_7421_(0, 0)
                .m_86008_(0)
                .m_85969_(0)
                .m_5601_(0, 1, 0)
                .m_5752_();

        consumer.m_252986_(poseStack.m_85850_().m_252922_(), (float) end.f_82479_, (float) end.f_82480_, (float) end.f_82481_)
                .m_6122_(0, 0, 0, 255)
                .m_7421_(0, 0)
                .m_86008_(0)
                .m_85969_(0)
                .m_5601_(0, 1, 0)
                .m_5752_();
    }
}
