/*
 * Draws the fire dragon entity from an OBJ model found through the entity's own model key, and
 * skips the frame when that model is missing or has no parts. The pose is lifted to the middle of
 * the entity's box, turned by interpolated yaw, a fixed 90° tilt and interpolated pitch, and
 * scaled by the entity's base scale. The model is then drawn as quads with the resulting pose and
 * normal matrices.
 */
package com.welbevo.shukakureborn.client.renderer.elements.fire;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.welbevo.shukakureborn.common.entity.elements.fire.GreatDragonEntity;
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

public class GreatDragonRenderer extends EntityRenderer<GreatDragonEntity> {
    private static final float MODEL_PITCH_OFFSET = 90.0f;

    public GreatDragonRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        // Radius of the ground shadow drawn under the dragon.
        this.f_114477_ = 0.4f;
    }

    @Override
    public ResourceLocation m_5478_(GreatDragonEntity e) { return e.objTexture(); }

    @Override
    public void m_7392_(GreatDragonEntity e, float entityYaw, float pt, PoseStack ps, MultiBufferSource buf, int light) {
        SimpleObjLoader.Model model = ObjModelManager.get(e.objModel());
        if (model == null || model.parts.isEmpty()) return;

        ps.m_85836_();
        // Rotations applied after this translate pivot about the middle of the box rather than the
        // feet.
        ps.m_85837_(0.0D, e.m_20206_() * 0.5D, 0.0D); // Move Center to middle

        // Interpolates between last tick's and this tick's angles by the partial tick, so the turn
        // stays smooth between ticks.
        float yaw = Mth.m_14179_(pt, e.f_19859_, e.m_146908_());
        float pitch = Mth.m_14179_(pt, e.f_19860_, e.m_146909_());
        // 180 − yaw turns the model to the entity's heading. The fixed 90° offset is applied
        // before the live pitch, so the model's axis is lined up before it tilts.
        ps.m_252781_(Axis.f_252436_.m_252977_(180.0F - yaw));
        ps.m_252781_(Axis.f_252529_.m_252977_(MODEL_PITCH_OFFSET));
        ps.m_252781_(Axis.f_252529_.m_252977_(pitch));

        float s = e.baseScale();
        ps.m_85841_(s, s, s);

        VertexConsumer vc = buf.m_6299_(RenderType.m_110452_(e.objTexture()));
        ObjRenderUtil.drawModelAsQuads(model, ps.m_85850_().m_252922_(), ps.m_85850_().m_252943_(), vc, light, OverlayTexture.f_118083_, 1.0F);

        ps.m_85849_();
        // Called after the pop, so the base renderer works in the untransformed pose.
        super.m_7392_(e, entityYaw, pt, ps, buf, light);
    }
}
