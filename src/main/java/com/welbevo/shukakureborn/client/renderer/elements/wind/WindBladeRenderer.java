/*
 * Draws a wind blade as five copies of one OBJ model, all under a shared pose. That pose follows
 * the entity's interpolated yaw and pitch, spins about Z and grows in over the first 15 ticks.
 * Each copy then takes its offset, rotations and scale from one row of the formation table, plus
 * sine and cosine wobble with a per-copy phase. Each copy is drawn inside its own pushed pose, so
 * one copy's wobble never carries into the next.
 */
package com.welbevo.shukakureborn.client.renderer.elements.wind;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.welbevo.shukakureborn.common.entity.elements.wind.WindBladeEntity;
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

public class WindBladeRenderer extends EntityRenderer<WindBladeEntity> {
    public WindBladeRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0f;
    }
    @Override
    public ResourceLocation m_5478_(WindBladeEntity e) { return e.objTexture(); }

    @Override
    public void m_7392_(WindBladeEntity e, float entityYaw, float pt, PoseStack ps, MultiBufferSource buf, int light) {
        SimpleObjLoader.Model model = ObjModelManager.get(e.objModel());
        if (model == null || model.parts.isEmpty()) return;
        ps.m_85836_();
        float yaw = Mth.m_14189_(pt, e.f_19859_, e.m_146908_());
        float pitch = Mth.m_14189_(pt, e.f_19860_, e.m_146909_());
        ps.m_252781_(Axis.f_252436_.m_252977_(-yaw));
        ps.m_252781_(Axis.f_252529_.m_252977_(pitch));
        float currentAge = e.f_19797_ + pt;
        float rotationSpeed = 3.0f;
        // The blade spins 3° per tick about Z.
        float currentSpin = currentAge * rotationSpeed;
        ps.m_252781_(Axis.f_252403_.m_252977_(currentSpin));
        float growthDuration = 15.0f;
        float targetScale = 0.60f;
        float growProgress = Mth.m_14036_(currentAge / growthDuration, 0.0f, 1.0f);
        // Ease-out growth maps clamp(age / 15) through 1 − (1 − p)². At age 7.5, p = 0.5 becomes
        // 0.75, giving a global scale of 0.75 × 0.6 = 0.45. From age 15 on the scale stays at 0.6.
        growProgress = 1.0f - (1.0f - growProgress) * (1.0f - growProgress);
        float currentGlobalScale = growProgress * targetScale;
        ps.m_85841_(currentGlobalScale, currentGlobalScale, currentGlobalScale);
        // These fixed turns come after the growth scale, so they only reorient the model and do
        // not change its size.
        ps.m_252781_(Axis.f_252436_.m_252977_(180.0F));
        ps.m_252781_(Axis.f_252529_.m_252977_(90.0F));
        float s = e.baseScale();
        VertexConsumer vc = buf.m_6299_(RenderType.m_110473_(e.objTexture()));
        float time = currentAge * 0.2f;
        // Each row is offX, offY, offZ, roll, rotY, scaleMult. Rows with equal values draw
        // overlapping copies that differ only through their wobble phase.
        float[][] formation = {
                { 0.0f, 0.0f, -0.0f,     0.0f, 0.0f, 1.4f },
                { 0.0f, 0.0f,  -0.0f, 0.0f, 90.0f, 1.4f },
                { 0.0f, 0.0f, -0.0f, 0.0f, -55.0f, 1.4f },
                { 0.0f, 0.0f,  -0.0f, 0.0f, 0.0f, 1.4f },
                { 0.0f, 0.0f,  -0.0f, 0.0f, 0.0f, 1.4f }
        };
        for (int i = 0; i < formation.length; i++) {
            float[] data = formation[i];
            float offX = data[0];
            float offY = data[1];
            float offZ = data[2];
            float roll = data[3];
            float rotY = data[4];
            float scaleMult = data[5];
            ps.m_85836_();
            // A phase of i × 132 radians desynchronises the copies. Each copy wobbles by ±0.15 in
            // X and Y offset, ±8° roll, ±10° pitch and ±5% scale.
            float phase = i * 132f;
            float jitterX = Mth.m_14031_(time + phase) * 0.15f;
            float jitterY = Mth.m_14089_(time * 1.3f + phase) * 0.15f;
            float jitterRoll = Mth.m_14031_(time * 0.8f + phase) * 8f;
            ps.m_252880_(offX + jitterX, offY + jitterY, offZ);
            ps.m_252781_(Axis.f_252436_.m_252977_(rotY));
            ps.m_252781_(Axis.f_252403_.m_252977_(roll + jitterRoll));
            float pitchWobble = Mth.m_14089_(time + phase * 0.5f) * 10f;
            ps.m_252781_(Axis.f_252529_.m_252977_(pitchWobble));
            // Base scale times the row multiplier: with 1.4, a base scale of 1 gives 1.4 before
            // the ±5% pulse and the global growth scale.
            float finalScale = s * scaleMult;
            finalScale *= (1.0f + Mth.m_14031_(time * 2.0f + phase) * 0.05f);
            ps.m_85841_(finalScale, finalScale, finalScale);
            ObjRenderUtil.renderPivotCentered(model, ps, vc, light, OverlayTexture.f_118083_, 1.0f);
            ps.m_85849_();
        }
        ps.m_85849_();
    }
}
