/*
 * Shows a training menu in which a scroll and a background panel animate in, then four stat
 * buttons fade in. Picking a stat asks the server to start that training, except speed, and then
 * plays the layers out in reverse before switching to the profile screen. Each frame recomputes
 * every phase from wall-clock nanoseconds stored at init and at close, so no animation state
 * builds up between frames. The render override picks renderOpening or renderClosing from
 * isClosing. The close override sets that flag once, stamps the start time and disables every
 * widget, and the input overrides swallow events while closing.
 */
package com.welbevo.shukakureborn.client.gui.training;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;
import com.welbevo.shukakureborn.client.gui.NinjaProfileScreen;
import com.welbevo.shukakureborn.client.gui.widgets.InvisibleButton;
import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.network.StartTrainingC2S;
import com.welbevo.shukakureborn.common.stats.StatType;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

public class TrainingMenuScreen extends Screen {

    private static final ResourceLocation TX_BG = new ResourceLocation("shukakureborn", "textures/gui/training/scroll_bg.png");
    private static final ResourceLocation TX_SCROLL = new ResourceLocation("shukakureborn", "textures/gui/training/scroll.png");
    private static final ResourceLocation TX_BUTTON = new ResourceLocation("shukakureborn", "textures/gui/training/button.png");

    /**
     * Fixed layout in GUI pixels: the panel spans x 270–690 and y 75–441, inside and partly left
     * of the scroll's 300–700 by 60–460 area.
     */
    private static final int BG_X = 270, BG_Y = 75, BG_W = 420, BG_H = 366;
    private static final int SCROLL_X = 300, SCROLL_Y = 60, SCROLL_W = 400, SCROLL_H = 400;
    private static final int BTN_W = 150, BTN_H = 150;

    private InvisibleButton btnStr, btnEnd, btnSpd, btnInt;

    private int strX, strY;
    private int endX, endY;
    private int spdX, spdY;
    private int intX, intY;

    /**
     * Opening timeline in seconds: scroll 0–0.80, background 0.86–1.96, buttons 2.08–2.36. Closing
     * reuses these durations: background 0–1.10, then scroll 1.16–1.96.
     */
    private static final float SCROLL_DURATION = 0.80f;
    private static final float BG_DELAY_AFTER_SCROLL = 0.06f;
    private static final float BG_DURATION = 1.10f;
    private static final float UI_DELAY_AFTER_BG = 0.12f;
    private static final float UI_REVEAL_DURATION = 0.28f;

    /**
     * Nanosecond stamps from the same clock that renderOpening and renderClosing subtract from, to
     * get elapsed seconds.
     */
    private long openedAtNanos;
    private boolean isClosing = false;
    private long closeStartNanos;

    public TrainingMenuScreen() {
        super(Component.m_237113_("Меню тренировок"));
    }

    public static void open() {
        Minecraft.m_91087_().m_91152_(new TrainingMenuScreen());
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        openedAtNanos = Util.m_137569_();

        // All four buttons share x 380 and are stacked 50 px apart, from y 116 to 266.
        strX = 380;
        strY = 116;
        endX = 380;
        endY = 166;
        spdX = 380;
        spdY = 216;
        intX = 380;
        intY = 266;

        // The four buttons are built identically; only the label and the StatType passed to
        // startTraining differ.
        btnStr = new InvisibleButton(strX, strY, BTN_W, BTN_H, 150, 30, Component.m_237113_("Сила"), b -> startTraining(StatType.STRENGTH));
        btnStr.setTextYOffset(-3);
        btnStr.setHitboxOffset(0, +50);
        m_142416_(btnStr);

        btnEnd = new InvisibleButton(endX, endY, BTN_W, BTN_H, 150, 30, Component.m_237113_("Выносливость"), b -> startTraining(StatType.ENDURANCE));
        btnEnd.setTextYOffset(-3);
        btnEnd.setHitboxOffset(0, +50);
        m_142416_(btnEnd);

        btnSpd = new InvisibleButton(spdX, spdY, BTN_W, BTN_H, 150, 30, Component.m_237113_("Скорость"), b -> startTraining(StatType.SPEED));
        btnSpd.setTextYOffset(-3);
        btnSpd.setHitboxOffset(0, +50);
        m_142416_(btnSpd);

        btnInt = new InvisibleButton(intX, intY, BTN_W, BTN_H, 150, 30, Component.m_237113_("Интеллект"), b -> startTraining(StatType.INTELLECT));
        btnInt.setTextYOffset(-3);
        btnInt.setHitboxOffset(0, +50);
        m_142416_(btnInt);

        // Init also resets openedAtNanos, so running it again restarts the opening animation from
        // zero.
        isClosing = false;
    }

    private void startTraining(StatType stat) {
        // Speed training sends nothing to the server; the menu just closes
        if (stat == StatType.SPEED) {
            m_7379_();
            return;
        }
        // Closing afterwards starts the exit animation; the screen is not replaced until
        // renderClosing finishes.
        NetworkHandler.sendServer(new StartTrainingC2S(stat));
        m_7379_();
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);

        if (!isClosing) {
            renderOpening(g);
            // Widgets are drawn only in the opening branch, so the buttons vanish as soon as
            // closing begins.
            super.m_88315_(g, mouseX, mouseY, partialTick);
        } else {
            renderClosing(g);
        }
    }

    private void renderOpening(GuiGraphics g) {
        float elapsedSec = (Util.m_137569_() - openedAtNanos) / 1_000_000_000f;

        // popScroll uses easeOutBack, which overshoots past 1 before settling, to give the
        // scroll's height a small bounce.
        float tScroll = saturate(elapsedSec / SCROLL_DURATION);
        float easeScroll = smootherstep(tScroll);
        float popScroll = easeOutBack(tScroll);

        float bgPhaseStart = SCROLL_DURATION + BG_DELAY_AFTER_SCROLL;
        float tBg = saturate((elapsedSec - bgPhaseStart) / BG_DURATION);
        float easeBg = smootherstep(tBg);

        float uiPhaseStart = bgPhaseStart + BG_DURATION + UI_DELAY_AFTER_BG;
        float tUi = saturate((elapsedSec - uiPhaseStart) / UI_REVEAL_DURATION);
        float easeUi = smootherstep(tUi);

        if (tScroll > 0f || tBg > 0f) {
            // The dim overlay is black with alpha in the top byte; at full ease it is (int)(0.35 ×
            // 255) = 89.
            int alpha = (int) (0.35f * Math.max(easeScroll, easeBg) * 255.0f) << 24;
            g.m_280509_(0, 0, this.f_96543_, this.f_96544_, alpha);
        }

        if (tBg > 0f) {
            // The panel is wiped in left to right: at easeBg 0.5 only the first 210 of 420 px pass
            // the clip rectangle.
            int revealW = (int) (BG_W * easeBg);
            if (revealW > 0) {
                int uShift = (int) ((1f - easeBg) * 8f);
                float ySlide = (1f - easeBg) * 10f;
                float scale = 0.985f + 0.015f * easeBg;

                PoseStack pose = g.m_280168_();
                pose.m_85836_();

                // Translating to the centre, scaling, then translating back scales the panel about
                // its centre; swapping the order would scale about the top-left corner. Centres
                // are snapped to half pixels.
                float cx = snap05(BG_X + BG_W / 2f);
                float cy = snap05(BG_Y + BG_H / 2f + ySlide);
                pose.m_252880_(cx, cy, 0);
                pose.m_85841_(scale, scale, 1f);

                pose.m_252880_(-BG_W / 2f, -BG_H / 2f, 0);

                g.m_280588_(BG_X, BG_Y, BG_X + revealW, BG_Y + BG_H);

                g.m_280246_(1f, 1f, 1f, 0.95f * easeBg);
                // The texture's u start slides from 8 to 0 as easeBg rises, so the art drifts into
                // place while the wipe opens.
                g.m_280163_(TX_BG, 0, 0, uShift, 0, BG_W, BG_H, BG_W + uShift, BG_H);
                g.m_280246_(1f, 1f, 1f, 1f);
                // The clip must be cleared before the pose is popped, or later drawing would stay
                // clipped.
                g.m_280618_();

                pose.m_85849_();
            }
        }

        if (tScroll > 0f) {
            float ease = easeScroll;
            float ySlide = (1f - ease) * 16f;
            float rotDeg = (1f - ease) * 2f;
            float scaleX = 1.0f - 0.04f * (1f - ease);
            // scaleY runs from 0.72 at t 0 to about 1.013 at t 0.8 (the overshoot) and ends at
            // 1.0.
            float scaleY = 0.72f + 0.28f * popScroll;

            PoseStack pose = g.m_280168_();
            pose.m_85836_();

            float cx = snap05(SCROLL_X + SCROLL_W / 2f);
            float cy = snap05(SCROLL_Y + SCROLL_H / 2f + ySlide);
            pose.m_252880_(cx, cy, 0);

            // Rotates about the scroll's centre from 2 degrees down to 0.
            pose.m_252781_(Axis.f_252403_.m_252977_(rotDeg));
            pose.m_85841_(scaleX, scaleY, 1f);
            pose.m_252880_(-SCROLL_W / 2f, -SCROLL_H / 2f, 0);

            g.m_280246_(1f, 1f, 1f, ease);
            g.m_280163_(TX_SCROLL, 0, 0, 0, 0, SCROLL_W, SCROLL_H, SCROLL_W, SCROLL_H);
            g.m_280246_(1f, 1f, 1f, 1f);

            pose.m_85849_();
        }

        boolean showUi = tUi > 0f;
        float uiAlpha = showUi ? easeUi : 0f;
        // Buttons start 6 px low and rise into place; at easeUi 0.5 the offset is 3.
        int uiSlide = showUi ? (int) ((1f - easeUi) * 6f) : 6;

        if (showUi) {
            g.m_280246_(1f, 1f, 1f, uiAlpha);
            // blitCustom takes its alpha from the shader colour set just above, so the button art
            // fades in with the labels.
            blitCustom(g.m_280168_(), TX_BUTTON, btnStr.m_252754_(), btnStr.m_252907_() + uiSlide, 150, 150);
            blitCustom(g.m_280168_(), TX_BUTTON, btnEnd.m_252754_(), btnEnd.m_252907_() + uiSlide, 150, 150);
            blitCustom(g.m_280168_(), TX_BUTTON, btnSpd.m_252754_(), btnSpd.m_252907_() + uiSlide, 150, 150);
            blitCustom(g.m_280168_(), TX_BUTTON, btnInt.m_252754_(), btnInt.m_252907_() + uiSlide, 150, 150);
            g.m_280246_(1f, 1f, 1f, 1f);
        }

        // Visibility and active flags follow showUi every frame, so the buttons cannot be clicked
        // before the UI phase starts.
        for (InvisibleButton b : new InvisibleButton[]{btnStr, btnEnd, btnSpd, btnInt}) {
            b.f_93624_ = showUi;
            b.f_93623_ = showUi;
            b.m_93650_(uiAlpha);
            b.setYOffset(uiSlide);
        }
    }

    private void renderClosing(GuiGraphics g) {
        float elapsedSec = (Util.m_137569_() - closeStartNanos) / 1_000_000_000f;

        // Closing runs in the reverse order of opening: the panel retracts first, then the scroll
        // folds away.
        float tBgClose = saturate(elapsedSec / BG_DURATION);
        float easeBgClose = smootherstep(tBgClose);
        float openBg = 1f - easeBgClose;

        float scrollPhaseStart = BG_DURATION + BG_DELAY_AFTER_SCROLL;
        float tScrollClose = saturate((elapsedSec - scrollPhaseStart) / SCROLL_DURATION);
        float easeScrollClose = smootherstep(tScrollClose);
        float openScroll = 1f - easeScrollClose;

        float overlay = Math.max(openBg, openScroll);
        if (overlay > 0f) {
            int alpha = (int) (0.35f * overlay * 255.0f) << 24;
            g.m_280509_(0, 0, this.f_96543_, this.f_96544_, alpha);
        }

        if (openBg > 0f) {
            int revealW = (int) (BG_W * openBg);
            if (revealW > 0) {
                int uShift = (int) ((1f - openBg) * 8f);
                // The panel drops only 2 px while closing, against 10 px while opening.
                float ySlide = (1f - openBg) * 2f;
                float scale = 0.985f + 0.015f * openBg;

                PoseStack pose = g.m_280168_();
                pose.m_85836_();

                float cx = snap05(BG_X + BG_W / 2f);
                float cy = snap05(BG_Y + BG_H / 2f + ySlide);
                pose.m_252880_(cx, cy, 0);
                pose.m_85841_(scale, scale, 1f);
                pose.m_252880_(-BG_W / 2f, -BG_H / 2f, 0);

                g.m_280588_(BG_X, BG_Y, BG_X + revealW, BG_Y + BG_H);
                g.m_280246_(1f, 1f, 1f, 0.95f * openBg);
                g.m_280163_(TX_BG, 0, 0, uShift, 0, BG_W, BG_H, BG_W + uShift, BG_H);
                g.m_280246_(1f, 1f, 1f, 1f);
                g.m_280618_();

                pose.m_85849_();
            }
        }

        if (openScroll > 0f) {
            float ease = openScroll;
            float ySlide = (1f - ease) * 16f;
            float rotDeg = (1f - ease) * 2f;
            float scaleX = 1.0f - 0.04f * (1f - ease);
            // Uses the plain smootherstep value here, so the scroll shrinks without the bounce it
            // had when opening.
            float scaleY = 0.72f + 0.28f * ease;

            PoseStack pose = g.m_280168_();
            pose.m_85836_();

            float cx = snap05(SCROLL_X + SCROLL_W / 2f);
            float cy = snap05(SCROLL_Y + SCROLL_H / 2f + ySlide);
            pose.m_252880_(cx, cy, 0);
            pose.m_252781_(Axis.f_252403_.m_252977_(rotDeg));
            pose.m_85841_(scaleX, scaleY, 1f);
            pose.m_252880_(-SCROLL_W / 2f, -SCROLL_H / 2f, 0);

            g.m_280246_(1f, 1f, 1f, ease);
            g.m_280163_(TX_SCROLL, 0, 0, 0, 0, SCROLL_W, SCROLL_H, SCROLL_W, SCROLL_H);
            g.m_280246_(1f, 1f, 1f, 1f);

            pose.m_85849_();
        }

        // Once both layers have faded out, return to the profile screen
        if (openBg <= 0f && openScroll <= 0f) {
            // Reached on the first frame where both layers are fully gone, 1.96 s after closing
            // started.
            Minecraft.m_91087_().m_91152_(new NinjaProfileScreen());
        }
    }


    @Override
    public void m_7379_() {
        // The guard keeps a repeated close request, such as escape and a button in the same frame,
        // from restarting the timer.
        if (!isClosing) {
            isClosing = true;
            closeStartNanos = Util.m_137569_();
            // Disables every child widget, not just the four buttons, so nothing reacts during the
            // exit animation.
            m_6702_().forEach(w -> {
                if (w instanceof AbstractWidget aw) {
                    aw.f_93623_ = false;
                    aw.f_93624_ = false;
                }
            });
        }
    }

    @Override public boolean m_6913_() { return false; }

    @Override
    public boolean m_6375_(double mx, double my, int btn) {
        // Returning true while closing marks every click as handled without passing it to the
        // widgets.
        return isClosing || super.m_6375_(mx, my, btn);
    }

    @Override
    public boolean m_7933_(int key, int scancode, int modifiers) {
        if (isClosing) return true;
        // Key code 256 is GLFW's escape key; it routes into the animated close instead of leaving
        // at once.
        if (key == 256) {
            m_7379_();
            return true;
        }
        return super.m_7933_(key, scancode, modifiers);
    }

    @Override
    public boolean m_7043_() { return false; }


    private static float saturate(float v) { return Mth.m_14036_(v, 0f, 1f); }

    private static float smootherstep(float t) {
        // Smootherstep, 6t⁵ − 15t⁴ + 10t³, has zero slope and zero second derivative at both ends;
        // for example 0.5 maps to 0.5.
        return t * t * t * (t * (t * 6f - 15f) + 10f);
    }

    private static float easeOutBack(float t) {
        float s = 1.70158f;
        float inv = t - 1f;
        // At t 0 this gives 1 + (−1)(−2.70158 + 1.70158) − 1 = 0; at t 0.8 it gives 1.0465; at t 1
        // it gives 1.
        return 1f + inv * inv * ((s + 1f) * inv + s);
    }

    // Rounds to the nearest half pixel
    private static float snap05(float v) { return Math.round(v * 2f) / 2f; }

    private static void blitCustom(PoseStack poseStack, ResourceLocation loc, float x, float y, float width, float height) {
        RenderSystem.enableBlend();
        // Vertices are transformed by the current pose matrix, so any pushed translation or scale
        // applies to this quad too.
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        RenderSystem.setShaderTexture(0, loc);
        // Keeps the alpha the caller set and forces RGB to white, so the texture is only faded,
        // never tinted.
        RenderSystem.setShaderColor(1f, 1f, 1f, RenderSystem.getShaderColor()[3]);
        RenderSystem.setShader(GameRenderer::m_172817_);

        // Multiplying width by 1/width makes the UVs span the whole texture, 0 to 1, whatever size
        // the quad is drawn at.
        float u = 1f / width;
        float v = 1f / height;

        BufferBuilder bb = Tesselator.m_85913_().m_85915_();
        bb.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);

        // Corners go bottom-left, bottom-right, top-right, top-left, one quad in the
        // position-texture format.
        bb.m_252986_(matrix, x, y + height, 0f).m_7421_(0f, height * v).m_5752_();
        bb.m_252986_(matrix, x + width, y + height, 0f).m_7421_(width * u, height * v).m_5752_();
        bb.m_252986_(matrix, x + width, y, 0f).m_7421_(width * u, 0f).m_5752_();
        bb.m_252986_(matrix, x, y, 0f).m_7421_(0f, 0f).m_5752_();

        BufferUploader.m_231202_(bb.m_231175_());
        // Blending is turned off again after the upload, so it does not carry over into later
        // drawing.
        RenderSystem.disableBlend();
    }
}
