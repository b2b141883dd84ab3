/*
 * Draws a stone projectile as a tumbling OBJ mesh. The render method centers on the hitbox, aims
 * along interpolated yaw and pitch, and adds a time-driven spin on all three axes in that aimed
 * frame. It then passes the texture, cutout flag and base scale to the shared pivot-centered
 * renderer. Only a missing model stops drawing, and the pose is restored before the base render
 * runs.
 */
package com.welbevo.shukakureborn.client.renderer.elements.earth;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.welbevo.shukakureborn.common.entity.elements.earth.StoneProjectileEntity;
import com.welbevo.shukakureborn.common.objloader.ObjModelManager;
import com.welbevo.shukakureborn.common.objloader.ObjRenderUtil;
import com.welbevo.shukakureborn.common.objloader.SimpleObjLoader;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class StoneProjectileRenderer extends EntityRenderer<StoneProjectileEntity> {

    public StoneProjectileRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0.2f;
    }

    @Override
    public ResourceLocation m_5478_(StoneProjectileEntity entity) {
        return entity.objTexture();
    }

    @Override
    public void m_7392_(StoneProjectileEntity entity,
                       float entityYaw,
                       float partialTicks,
                       PoseStack ps,
                       MultiBufferSource buf,
                       int packedLight) {
        SimpleObjLoader.Model model = ObjModelManager.get(entity.objModel());
        if (model == null) return;

        ps.m_85836_();

        // Move the renderer origin to center the model on the entity's bounding box.
        ps.m_85837_(0.0D, entity.m_20206_() / 2.0D, 0.0D);

        // --- 1) ROTATE TOWARD FACE DIRECTION (yaw/pitch) ---
        float yaw = Mth.m_14179_(partialTicks, entity.f_19859_, entity.m_146908_());
        float pitch = Mth.m_14179_(partialTicks, entity.f_19860_, entity.m_146909_());

        ps.m_252781_(Axis.f_252436_.m_252977_(-yaw));
        ps.m_252781_(Axis.f_252529_.m_252977_(pitch));

        // --- 2) EXTRA ROTATION (model aesthetics on all axes) ---
        float rotSpeed = entity.getRandomRotationSpeed(); // degrees per tick-ish
        // Age plus partial tick keeps the spin smooth between ticks. For example, age 10, partial
        // 0.5 and speed 4 give 42 degrees about Y, 25.2 about X and 12.6 about Z.
        float spin = (entity.f_19797_ + partialTicks) * rotSpeed;

        // These come after the aiming rotations, so the tumble happens in the projectile's own
        // frame and does not change its heading.
        ps.m_252781_(Axis.f_252436_.m_252977_(spin));
        ps.m_252781_(Axis.f_252529_.m_252977_(spin * 0.6f));
        ps.m_252781_(Axis.f_252403_.m_252977_(spin * 0.3f));

        // --- 3) Render centered model ---
        ObjRenderUtil.renderPivotCentered(
                model,
                ps,
                buf,
                m_5478_(entity),
                entity.useCutout(),
                packedLight,
                OverlayTexture.f_118083_,
                entity.baseScale()
        );

        // Restores the pose pushed above so the base render is unaffected.
        ps.m_85849_();
        super.m_7392_(entity, entityYaw, partialTicks, ps, buf, packedLight);
    }
}
