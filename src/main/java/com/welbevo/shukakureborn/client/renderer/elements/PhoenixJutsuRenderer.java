/*
 * Draws the phoenix fire entity as a flat textured square that faces the camera, cycles through
 * six animation frames and pulses in size. It is drawn twice: once at full colour, and once
 * enlarged, tinted warm and at half alpha. The render method picks the frame and scale from the
 * entity's tick counter, then orients and scales the pose. It hands each pass to drawQuad, which
 * writes a unit quad into a buffer chosen by the frame texture.
 */
package com.welbevo.shukakureborn.client.renderer.elements;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.welbevo.shukakureborn.common.entity.elements.fire.EntityPhoenixJutsu;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

public class PhoenixJutsuRenderer extends EntityRenderer<EntityPhoenixJutsu> {

    private static final ResourceLocation[] FRAMES;
    private static final ResourceLocation STABLE;

    static {
        // The frame count sets both the array size and the texture paths, fire_new_0.png to
        // fire_new_5.png, so each of those files must exist.
        int frames = 6; // <—— falls du mehr hast, erhöhen
        FRAMES = new ResourceLocation[frames];
        for (int i = 0; i < frames; i++) {
            FRAMES[i] = new ResourceLocation("shukakureborn", "textures/entity/fire_new_" + i + ".png");
        }
        // The first frame doubles as the texture reported for the entity as a whole.
        STABLE = FRAMES[0];
    }

    public PhoenixJutsuRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void m_7392_(EntityPhoenixJutsu entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.m_85836_();

        // sanfter Flackereffekt über Ticks
        int speed = 2; // niedriger = schneller
        // Each frame is held for speed ticks and the cycle wraps with the modulo. For example,
        // tick 7 gives 7 / 2 = 3, and 3 % 6 = 3; the full cycle lasts 12 ticks.
        int frameIndex = (entity.f_19797_ / speed) % FRAMES.length;
        ResourceLocation frameTex = FRAMES[frameIndex];

        // The size swings between 0.9 and 1.1 over about 31 ticks (2π / 0.2). Adding partialTicks
        // keeps the pulse smooth between ticks.
        float scale = 1.0F + (float)Math.sin((entity.f_19797_+partialTicks) * 0.2F) * 0.10F;

        // feste Flächenorientierung: nach Kamera, Face-On
        poseStack.m_252781_(f_114476_.m_253208_());
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
        poseStack.m_85841_(scale, scale, scale);

        // Pass A – normaler Glow (voll)
        drawQuad(poseStack, buffer, frameTex, 1f, 1f, 1f, 1.0f, packedLight);

        // Pass B – größerer, schwächerer Warm-Glow
        poseStack.m_85836_();
        // Scaling inside its own nested pose enlarges only this second pass by 20% and leaves the
        // first pass untouched.
        poseStack.m_85841_(1.20F, 1.20F, 1.20F);
        drawQuad(poseStack, buffer, frameTex, 1f, 0.8f, 0.6f, 0.5f, packedLight);
        poseStack.m_85849_();

        // This closes the pose opened at the top of the method, so the rotations and scale do not
        // carry over to later rendering.
        poseStack.m_85849_();
    }

    @Override
    public ResourceLocation m_5478_(EntityPhoenixJutsu entity) {
        return STABLE;
    }

    /**
     * The quad spans -0.5 to 0.5 in X and Y at z = 0. V is flipped, so the bottom vertices take v
     * = 1 and the texture shows upright. The r, g, b and a values tint every vertex equally, and
     * the normal is fixed at straight up.
     */
    private static void drawQuad(PoseStack poseStack, MultiBufferSource buffer, ResourceLocation tex, float r, float g, float b, float a, int light) {
        VertexConsumer vc = buffer.m_6299_(RenderType.m_234338_(tex));
        Matrix4f m = poseStack.m_85850_().m_252922_();

        vc.m_252986_(m, -0.5f, -0.5f, 0f).m_85950_(r, g, b, a).m_7421_(0f, 1f).m_86008_(OverlayTexture.f_118083_).m_85969_(light)
                .m_5601_(0f, 1f, 0f).m_5752_();
        vc.m_252986_(m, 0.5f, -0.5f, 0f).m_85950_(r, g, b, a).m_7421_(1f, 1f).m_86008_(OverlayTexture.f_118083_).m_85969_(light)
                .m_5601_(0f, 1f, 0f).m_5752_();
        vc.m_252986_(m, 0.5f,  0.5f, 0f).m_85950_(r, g, b, a).m_7421_(1f, 0f).m_86008_(OverlayTexture.f_118083_).m_85969_(light)
                .m_5601_(0f, 1f, 0f).m_5752_();
        vc.m_252986_(m, -0.5f,  0.5f, 0f).m_85950_(r, g, b, a).m_7421_(0f, 0f).m_86008_(OverlayTexture.f_118083_).m_85969_(light)
                .m_5601_(0f, 1f, 0f).m_5752_();
    }
}
