/*
 * Draws the kunai from its OBJ model and texture, lined up with the interpolated flight path.
 * After yaw and pitch are applied, the pose is shifted 0.65 up and 0.10 along the rotated Z axis.
 * Three trim rotations, all set to zero, follow before ObjRenderUtil draws the model at scale 0.5.
 * The push and pop bracket all of this, so the base render call that comes after sees the original
 * pose.
 */
package com.welbevo.shukakureborn.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.welbevo.shukakureborn.common.entity.EntityKunai;
import com.welbevo.shukakureborn.common.objloader.ObjModelManager;
import com.welbevo.shukakureborn.common.objloader.ObjRenderUtil;
import com.welbevo.shukakureborn.common.objloader.SimpleObjLoader;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class ThrownProjectileRendererKunai extends EntityRenderer<EntityKunai> {
    private static final ResourceLocation MODEL =
            new ResourceLocation("shukakureborn", "models/entity/kunai.obj");
    private static final ResourceLocation TEX =
            new ResourceLocation("shukakureborn", "textures/entity/kunai.png");
    private static final float SCALE = 0.5f;
    /**
     * Both offsets are applied after the rotations, so they follow the kunai's orientation rather
     * than the world axes. At pitch 0 the height offset points straight up, but a steep pitch
     * tilts it along with the model.
     */
    private static final float OFFSET_BACKWARDS = 0.10f;
    private static final float OFFSET_HEIGHT = 0.65f;
    // If anything needs flipping/alignment, tweak these (degrees)
    private static final float ADJUST_PITCH = 0f;
    private static final float ADJUST_YAW   = 0f;
    private static final float ADJUST_ROLL  = 0f;

    public ThrownProjectileRendererKunai(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public ResourceLocation m_5478_(EntityKunai entity) {
        return TEX;
    }

    @Override
    public void m_7392_(EntityKunai entity, float entityYaw, float partialTicks,
                        PoseStack poseStack, MultiBufferSource buffer, int packedLight) {

        var model = ObjModelManager.get(MODEL);
        // Returning before the push keeps the stack balanced and skips the base render while the
        // model is unavailable.
        if (model == null) return;

        poseStack.m_85836_();

        // Smooth lerp (note the 180 yaw offset used by ThrownProjectileRenderer)
        float yaw = Mth.m_14189_(partialTicks, entity.f_19859_, entity.m_146908_());
        float pitch = Mth.m_14189_(partialTicks, entity.f_19860_, entity.m_146909_());

        // Align to flight path: yaw then pitch
        poseStack.m_252781_(Axis.f_252436_.m_252977_(yaw - 180F));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(pitch));

        poseStack.m_85837_(0.0, OFFSET_HEIGHT, OFFSET_BACKWARDS);

        if (!entity.isInGround())
        {
        }

        // tiny trims if needed
        poseStack.m_252781_(Axis.f_252529_.m_252977_(ADJUST_PITCH));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(ADJUST_YAW));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(ADJUST_ROLL));

        ObjRenderUtil.renderPivotCentered(
                model, poseStack, buffer, this.m_5478_(entity),
                true,
                packedLight,
                OverlayTexture.f_118083_,
                SCALE
        );

        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }
}
