/*
 * Draws one fixed 522x226 texture centred on the window over the standard background, then lets
 * the base screen draw its own content on top; nothing in it changes after construction.
 */
package com.welbevo.shukakureborn.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class TestGui extends Screen {

    // 裸 ResourceLocation（含 "textures/" 前綴）
    private static final ResourceLocation TEXTURE = new ResourceLocation("shukakureborn", "textures/gui/test.png");

    // 原始圖片大小（像素）
    private final int textureWidth = 522;
    private final int textureHeight = 226;

    // 縮放係數（0.5 = 一半；1 = 原尺寸；2 = 兩倍）
    private final float scale = 1.0f;

    // 沿用傳入的標題
    public TestGui(Component component) {
        super(component);
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
        // 渲染上游背景（必要）
        this.m_280273_(guiGraphics);

        // 讀取目前的 GUI 縮放係數（結果未使用）
        Minecraft.m_91087_().m_91268_().m_85449_();

        // 計算縮放後尺寸（整數像素，避免模糊）
        int scaledWidth = 522;
        int scaledHeight = 226;

        // 以螢幕中心為基準將圖片置中
        int screenWidth = Minecraft.m_91087_().m_91268_().m_85445_();
        int screenHeight = Minecraft.m_91087_().m_91268_().m_85446_();
        // Integer centring: sizes of 854 and 480 give x = 166 and y = 127, the odd pixel dropped
        // by the division.
        int x = (screenWidth - scaledWidth) / 2;
        int y = (screenHeight - scaledHeight) / 2;

        // 使用 PoseStack 以絕對單位做縮放，避免累積轉換
        PoseStack poseStack = guiGraphics.m_280168_();
        poseStack.m_85836_();
        // A factor of 1 leaves the pose unchanged, so the image draws at its own 522x226 size.
        poseStack.m_85841_(1.0f, 1.0f, 1.0f);

        // 用 blit 畫出「縮放後的」圖片（明確指定源紋理大小）
        guiGraphics.m_280163_(TEXTURE, (int) (x / 1.0f), (int) (y / 1.0f),
                0.0f, 0.0f,
                522, 226,
                522, 226);

        // 復原 pose
        poseStack.m_85849_();

        // 最後渲染 super（按鈕等 widget）
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTicks);
    }
}
