/*
 * Draws the stone bullet entity as an OBJ mesh looked up by the entity's model key, pointed the
 * way the entity faces. The render method lifts the origin to the middle of the hitbox and turns
 * by interpolated yaw and pitch. It then scales by an interpolated size and shifts by a fixed
 * pivot before passing the pose and normal matrices to the shared quad drawer. Nothing is drawn
 * while the model is missing or has no parts.
 */
package com.welbevo.shukakureborn.client.renderer.elements.earth;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.welbevo.shukakureborn.common.entity.elements.earth.EntityStoneBullet;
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

public class StoneBulletRenderer extends EntityRenderer<EntityStoneBullet> {

    // ===== MODEL FIX OFFSETS =====
    private static final float MODEL_YAW_OFFSET   = -90f;
    private static final float MODEL_PITCH_OFFSET =   0f;
    private static final float MODEL_ROLL_OFFSET  =   0f;

    /**
     * Mesh point that ends up at the rotation center. The pose moves by its negation after
     * scaling, so the offset is in model units and grows or shrinks with the scale.
     */
    private static final float OBJ_CX = 0.0301075f;  // pivot
    private static final float OBJ_CY = 0.0f;
    private static final float OBJ_CZ = -0.0123550f;

    public StoneBulletRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0.3f;
    }

    @Override
    public ResourceLocation m_5478_(EntityStoneBullet entity) {
        return entity.objTexture();
    }

    @Override
    public void m_7392_(EntityStoneBullet entity, float entityYaw, float partialTicks, PoseStack ps, MultiBufferSource buf, int packedLight) {
        SimpleObjLoader.Model model = ObjModelManager.get(entity.objModel());
        // Returning here also skips the base render call at the end.
        if (model == null || model.parts.isEmpty()) return;

        ps.m_85836_();

        // Interpolated entity scale
        float s = Mth.m_14179_(partialTicks, entity.getPrevScale(), entity.getScale());

        // Half the hitbox height, so the mesh turns around the middle of the box rather than its
        // feet.
        ps.m_85837_(0.0, entity.m_20206_() * 0.5, 0.0);

        float yaw = Mth.m_14179_(partialTicks, entity.f_19859_, entity.m_146908_());
        float pitch = Mth.m_14179_(partialTicks, entity.f_19860_, entity.m_146909_());
        ps.m_252781_(Axis.f_252436_.m_252977_(-yaw));
        ps.m_252781_(Axis.f_252529_.m_252977_(pitch));


        // Example: partialTicks 0.25, previous scale 1.0 and current scale 2.0 give s = 1.25.
        ps.m_85841_(s, s, s);

        // pivot offset (center the mesh)
        ps.m_252880_(-OBJ_CX, -OBJ_CY, -OBJ_CZ);

        VertexConsumer vc = buf.m_6299_(RenderType.m_110446_(entity.objTexture()));

        Matrix4f pose = ps.m_85850_().m_252922_();
        Matrix3f nmat = ps.m_85850_().m_252943_();

        // Render WITHOUT baking base rotation/scale into mesh — we’ll use ps for that
        ObjRenderUtil.drawModelAsQuads(model, pose, nmat, vc, packedLight, OverlayTexture.f_118083_, 1.0f);

        // Popped before the base call so the base render sees the untransformed pose.
        ps.m_85849_();
        super.m_7392_(entity, entityYaw, partialTicks, ps, buf, packedLight);
    }
}
