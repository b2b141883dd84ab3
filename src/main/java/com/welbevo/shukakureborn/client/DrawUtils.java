package com.welbevo.shukakureborn.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.awt.Color;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

/**
 * Immediate-mode drawing helpers for overlays.
 */
public final class DrawUtils {
    /** The vanilla fire texture: a vertical strip of square animation frames. */
    private static final ResourceLocation FIRE = new ResourceLocation("minecraft", "textures/block/fire_0.png");
    private static final int FIRE_FRAMES = 32;

    private DrawUtils() {}

    /** Fills the rectangle from (x0, y0) to (x1, y1) with a colour, alpha included. */
    public static void fill(PoseStack pose, int x0, int y0, int x1, int y1, Color color) {
        Matrix4f m = pose.m_85850_().m_252922_();
        float r = color.getRed() / 255f, g = color.getGreen() / 255f, b = color.getBlue() / 255f, a = color.getAlpha() / 255f;
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::m_172811_);
        BufferBuilder bb = Tesselator.m_85913_().m_85915_();
        bb.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        bb.m_252986_(m, x0, y1, 0).m_85950_(r, g, b, a).m_5752_();
        bb.m_252986_(m, x1, y1, 0).m_85950_(r, g, b, a).m_5752_();
        bb.m_252986_(m, x1, y0, 0).m_85950_(r, g, b, a).m_5752_();
        bb.m_252986_(m, x0, y0, 0).m_85950_(r, g, b, a).m_5752_();
        BufferUploader.m_231202_(bb.m_231175_());
        RenderSystem.disableBlend();
    }

    /**
     * Fills the rectangle a column at a time with an alpha that runs from colorLeft's to
     * colorRight's across it (GuiGraphics' own gradient runs top to bottom only). The RGB is
     * colorLeft's.
     */
    public static void fillHorizontalGradient(GuiGraphics gg, int x0, int y0, int x1, int y1, int colorLeft, int colorRight) {
        int w = x1 - x0;
        int aL = colorLeft >>> 24, aR = colorRight >>> 24;
        for (int i = 0; i < w; i++) {
            int a = aL + (aR - aL) * i / Math.max(1, w - 1);
            gg.m_280509_(x0 + i, y0, x0 + i + 1, y1, (a << 24) | (colorLeft & 0xFFFFFF));
        }
    }

    /** Draws one frame of the fire animation, picked by time (frames per unit), tinted. */
    public static void drawFire(PoseStack pose, float x, float y, float w, float h, float time, Color tint) {
        Matrix4f m = pose.m_85850_().m_252922_();
        int frame = Math.floorMod((int) (time * FIRE_FRAMES), FIRE_FRAMES);
        float v0 = frame / (float) FIRE_FRAMES;
        float v1 = (frame + 1) / (float) FIRE_FRAMES;
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderTexture(0, FIRE);
        RenderSystem.setShader(GameRenderer::m_172817_);
        RenderSystem.setShaderColor(tint.getRed() / 255f, tint.getGreen() / 255f, tint.getBlue() / 255f, tint.getAlpha() / 255f);
        BufferBuilder bb = Tesselator.m_85913_().m_85915_();
        bb.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
        bb.m_252986_(m, x, y + h, 0).m_7421_(0, v1).m_5752_();
        bb.m_252986_(m, x + w, y + h, 0).m_7421_(1, v1).m_5752_();
        bb.m_252986_(m, x + w, y, 0).m_7421_(1, v0).m_5752_();
        bb.m_252986_(m, x, y, 0).m_7421_(0, v0).m_5752_();
        BufferUploader.m_231202_(bb.m_231175_());
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        RenderSystem.disableBlend();
    }
}
