package com.welbevo.shukakureborn.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.welbevo.shukakureborn.common.entity.EntityFuumaShuriken;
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

/**
 * Draws the fuuma shuriken OBJ model facing its flight, spinning about its own axis while airborne
 * and still once stuck.
 */
public class ThrownFuumaProjectileRenderer<T extends EntityFuumaShuriken> extends EntityRenderer<T>
{

    // ---- paths ----
    private static final ResourceLocation MODEL = new ResourceLocation("shukakureborn", "models/entity/fuumashuriken.obj");
    private static final ResourceLocation TEX = new ResourceLocation("shukakureborn", "textures/entity/fuumashuriken.png");

    // ---- render scale ----
    private static final float SCALE = 0.6f;

    // ---- optional adjusts (usually 0) ----
    private static final float ADJUST_PITCH = 0f;   // tweak if model points off-axis
    private static final float OFFSET_DEPTH = 0f;   // push along the facing axis

    // ---- pivot (model-space units). tweak if spin feels off-center ----
    private static final float PIVOT_X = 0f, PIVOT_Y = 0f, PIVOT_Z = 0f;

    public ThrownFuumaProjectileRenderer(EntityRendererProvider.Context ctx)
    {
        super(ctx);
        this.f_114477_ = 0.3f; // default shadow size
    }

    // scale and full-bright are ignored; the shadow size is always the default
    public ThrownFuumaProjectileRenderer(EntityRendererProvider.Context ctx, float scale, boolean fullBright)
    {
        super(ctx);
        this.f_114477_ = 0.3f;
    }

    @Override
    public ResourceLocation m_5478_(T entity)
    {
        return TEX;
    }

    @Override
    public void m_7392_(T entity, float entityYaw, float partialTicks, PoseStack ps, MultiBufferSource buf, int packedLight)
    {
        SimpleObjLoader.Model model = ObjModelManager.get(MODEL);
        // A missing or part-less model draws nothing. Returning before the push keeps the pose
        // stack balanced, but super is skipped on this path too.
        if (model == null || model.parts.isEmpty()) return;

        ps.m_85836_();

        // Orient to flight path (Yaw/Pitch).
        float yaw = Mth.m_14189_(partialTicks, entity.f_19859_, entity.m_146908_());
        float pitch = Mth.m_14189_(partialTicks, entity.f_19860_, entity.m_146909_());
        // The sign here is 180 - yaw, while the other OBJ renderers use yaw - 180, so the model
        // turns the opposite way as yaw changes. Keep that in mind when copying code between them.
        ps.m_252781_(Axis.f_252436_.m_252977_(180.0F - yaw));   // yaw flip
        ps.m_252781_(Axis.f_252529_.m_252977_(pitch));          // align to velocity

        // axial spin only while flying
        if (!entity.isInGround())
        {
            // 60 degrees per tick, so tick 3 at partialTicks 0.5 gives 210 degrees, about 1200
            // degrees a second at 20 ticks a second. The spin comes after yaw and pitch, so it
            // turns about the model's own axis and not the world's.
            float spin = (entity.f_19797_ + partialTicks) * 60.0f;
            ps.m_252781_(Axis.f_252392_.m_252977_(spin));
        }

        // adjust if the model’s forward axis needs alignment
        ps.m_252781_(Axis.f_252529_.m_252977_(ADJUST_PITCH));

        // push along the facing axis (usually 0)
        ps.m_252880_(0.0f, 0.0f, OFFSET_DEPTH);

        // scale the disks nicely
        ps.m_85841_(SCALE, SCALE, SCALE);

        VertexConsumer vc = buf.m_6299_(RenderType.m_110446_(m_5478_(entity)));
        ObjRenderUtil.renderPivotCentered(model, ps, vc, packedLight, OverlayTexture.f_118083_, 1f);

        ps.m_85849_();
        // Called after the pop so the base renderer sees the untouched pose.
        super.m_7392_(entity, entityYaw, partialTicks, ps, buf, packedLight);
    }
}
