package com.welbevo.shukakureborn.client.renderer.elements.earth;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.welbevo.shukakureborn.common.entity.elements.earth.EntityStoneSpike;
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

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Draws the OBJ spike turned by the interpolated yaw and shifted by its emerge offsets, then
 * oriented by the fixed pitch and roll offsets.
 */
public class StoneSpikeRenderer extends EntityRenderer<EntityStoneSpike> {

    // Render-time transform for OBJ mesh
    private static final float MODEL_YAW_OFFSET = 0f;
    private static final float MODEL_PITCH_OFFSET = 90f;
    private static final float MODEL_ROLL_OFFSET = 90f;

    // Render-time anchor: move the model up from the entity origin
    private static final float RENDER_ANCHOR_Y = 0f; // blocks

    // Pivot of your OBJ (to spin around visual center). Set to your mesh's visual center.
    private static final float OBJ_CX = 0.0f;
    private static final float OBJ_CY = 0.0f;
    private static final float OBJ_CZ = 0.0f;


    public StoneSpikeRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0.0f;
    }

    @Override
    public ResourceLocation m_5478_(EntityStoneSpike e) {
        return e.objTexture();
    }

    @Override
    public void m_7392_(EntityStoneSpike e, float entityYaw, float pt, PoseStack ps, MultiBufferSource buf, int light) {
        SimpleObjLoader.Model model = ObjModelManager.get(e.objModel());
        // Returns before the matrix state is saved, so nothing has to be restored. A model with no
        // parts is skipped as well.
        if (model == null || model.parts.isEmpty()) return;

        ps.m_85836_();

        // 1) Render anchor (currently the entity origin)
        ps.m_85837_(0.0, 0.0, 0.0);

        float yaw = Mth.m_14179_(pt, e.f_19859_, e.m_146908_());
        ps.m_252781_(Axis.f_252436_.m_252977_(-yaw));

        float side = e.emergeOffsetSide(pt);
        float y = e.emergeOffsetY(pt);
        // This comes after the yaw and before the pitch and roll, so the side offset follows the
        // spike's facing along local Z. The pitch and roll do not tilt it. Positive values move
        // the spike down and back.
        ps.m_85837_(0.0, -y, -side);

        // 2) Orient the OBJ first (rotate around OBJ local origin)
        ps.m_252781_(Axis.f_252529_.m_252977_(MODEL_PITCH_OFFSET));
        ps.m_252781_(Axis.f_252403_.m_252977_(MODEL_ROLL_OFFSET));

        // 3) Base scale
        float s = e.baseScale();
        // Scale comes after orientation, so the emerge offsets above stay in blocks whatever
        // baseScale is.
        ps.m_85841_(s, s, s);

        // With all pivot values at 0 this translation does not move the mesh.
        ps.m_252880_(-OBJ_CX, -OBJ_CY, -OBJ_CZ);

        VertexConsumer vc = buf.m_6299_(RenderType.m_110446_(e.objTexture()));

        // The OBJ is rendered in its native space; ps transforms handle rotate/scale/anchor.
        Matrix4f pose = ps.m_85850_().m_252922_();
        Matrix3f nmat = ps.m_85850_().m_252943_();

        ObjRenderUtil.drawModelAsQuads(model, pose, nmat, vc, light, OverlayTexture.f_118083_, 1.0f);

        ps.m_85849_();
        super.m_7392_(e, entityYaw, pt, ps, buf, light);
    }
}
