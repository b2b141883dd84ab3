/*
 * Draws the wind bullet from its OBJ model, aimed by the entity's interpolated yaw and pitch and
 * spinning fast about its long Z axis. It pops in over its first 2.5 ticks, using the same
 * progress value for scale and alpha.
 */
package com.welbevo.shukakureborn.client.renderer.elements.wind;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.welbevo.shukakureborn.common.entity.elements.wind.WindBulletEntity;
import com.welbevo.shukakureborn.common.objloader.ObjModelManager;
import com.welbevo.shukakureborn.common.objloader.ObjRenderUtil;
import com.welbevo.shukakureborn.common.objloader.SimpleObjLoader;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class WindBulletRenderer extends EntityRenderer<WindBulletEntity> {
    public WindBulletRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0f;
    }

    @Override
    public ResourceLocation m_5478_(WindBulletEntity e) { return e.objTexture(); }

    @Override
    public void m_7392_(WindBulletEntity e, float entityYaw, float pt, PoseStack ps, MultiBufferSource buf, int light) {
        SimpleObjLoader.Model model = ObjModelManager.get(e.objModel());
        if (model == null || model.parts.isEmpty()) return;

        ps.m_85836_();
        float yaw   = Mth.m_14189_(pt, e.f_19859_, e.m_146908_());
        float pitch = Mth.m_14189_(pt, e.f_19860_, e.m_146909_());
        ps.m_252781_(Axis.f_252436_.m_252977_(-yaw));
        ps.m_252781_(Axis.f_252529_.m_252977_(pitch));
        // A half turn about Y, applied after aiming, reverses the model along its axis.
        ps.m_252781_(Axis.f_252436_.m_252977_(-180.0f));

        // Spin the bullet on the Z-axis (Longitudinal Spin)
        float spinSpeed = 45.0f;
        // At 45° per tick the bullet makes a full turn every 8 ticks.
        float spin = (e.f_19797_ + pt) * spinSpeed;
        ps.m_252781_(Axis.f_252403_.m_252977_(spin));

        float age = e.f_19797_ + pt;
        float popInDuration = 2.5f;
        // At age 1.0 progress is 0.4, so the model is drawn at 40% size and 0.4 alpha. From age
        // 2.5 both stay at 1.
        float progress = Mth.m_14036_(age / popInDuration, 0.0f, 1.0f);
        float scaleAnim = progress;
        float s = e.baseScale() * scaleAnim;
        ps.m_85841_(s, s, s);

        VertexConsumer vc = buf.m_6299_(RenderType.m_110473_(e.objTexture()));
        ObjRenderUtil.renderPivotCentered(model, ps, vc, light, OverlayTexture.f_118083_, progress); // Progress doubles as alpha for the fade-in
        ps.m_85849_();
        // Called after the pop, so the base renderer sees the unrotated pose.
        super.m_7392_(e, entityYaw, pt, ps, buf, light);
    }
}
