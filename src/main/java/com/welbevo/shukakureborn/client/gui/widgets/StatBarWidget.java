/*
 * Draws one player stat as a bar whose filled part is the stat value out of 100, green up to 50
 * and red above, read every frame from the local player's stats capability. Hovering shows a
 * tooltip with value, progress percent and today's points, and drives a per-widget animation value
 * that pops up a ruler-and-fill progress overlay. The overlay layout is static and shared by every
 * bar, so it must be set with one of the configure methods before any overlay appears, and
 * clearing it hides the overlay on all bars. Bounds are kept in step with length, thickness and
 * scale by recalcBounds.
 */
package com.welbevo.shukakureborn.client.gui.widgets;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.welbevo.shukakureborn.common.stats.IPlayerStats;
import com.welbevo.shukakureborn.common.stats.PlayerStatsProvider;
import com.welbevo.shukakureborn.common.stats.ProgressMethod;
import com.welbevo.shukakureborn.common.stats.StatProgress;
import com.welbevo.shukakureborn.common.stats.StatType;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import java.util.List;

public class StatBarWidget extends AbstractWidget {
    public enum Orientation { HORIZONTAL, VERTICAL }

    public record DailyInfo(int used, int limit) {}
    @FunctionalInterface
    public interface DailyInfoResolver {
        DailyInfo resolve(StatType stat, ProgressMethod method);
    }

    private final StatType stat;
    private final ProgressMethod methodForTooltip;
    /**
     * Length runs along the bar and thickness across it, both in unscaled units and at least 1.
     */
    private int length;
    private int thickness;
    private Orientation orientation;
    private float scale;

    /**
     * Alpha byte 0x66 makes the background track translucent.
     */
    private static final int COL_BG = 0x66000000;
    private static final int COL_GREEN = 0xFF46C07A;
    private static final int COL_RED = 0xFFC04946;

    // ---------- Progress Overlay ----------
    public record OverlayCfg(
            net.minecraft.resources.ResourceLocation fillTex, int fillTexW, int fillTexH,
            int fillU, int fillV, int fillW, int fillH,

            net.minecraft.resources.ResourceLocation rulerTex, int rulerTexW, int rulerTexH,
            int rulerU, int rulerV, int rulerW, int rulerH,

            int insetLeft, int insetRight, int insetTop, int insetBottom,

            int x, int y, float scale
    ) {}
    /**
     * Shared by all instances; null means no overlay is drawn.
     */
    private static OverlayCfg OVERLAY = null;

    private static final float OVERLAY_ANIM_SPEED_IN  = 6.0f;
    private static final float OVERLAY_ANIM_SPEED_OUT = 6.0f;
    /**
     * The overlay grows from 85% of its configured scale.
     */
    private static final float OVERLAY_MIN_SCALE = 0.85f;
    private static final float OVERLAY_RULER_MAX_ALPHA = 1.00f;
    private static final float OVERLAY_FILL_BASE_ALPHA = 0.60f;
    private static final float OVERLAY_POPUP_Y_OFFSET = 6f;

    /**
     * Per-widget animation value in 0..1, stepped once per draw call.
     */
    private float overlayAnim = 0f;

    /**
     * Both textures are used whole at the same size, with no insets; scale is kept at 0.1 or more.
     */
    public static void configureProgressOverlay(
            net.minecraft.resources.ResourceLocation fillTex,
            net.minecraft.resources.ResourceLocation rulerTex, int texW, int texH,
            int x, int y, float scale
    ) {
        int w = texW, h = texH;
        OVERLAY = new OverlayCfg(
                fillTex, texW, texH, 0, 0, w, h,
                rulerTex, texW, texH, 0, 0, w, h,
                0,0,0,0,
                x, y, Math.max(0.1f, scale)
        );
    }
    public static void configureProgressOverlayUV(
            net.minecraft.resources.ResourceLocation fillTex, int fillTexW, int fillTexH,
            int fillU, int fillV, int fillW, int fillH,
            net.minecraft.resources.ResourceLocation rulerTex, int rulerTexW, int rulerTexH,
            int rulerU, int rulerV, int rulerW, int rulerH,
            int insetLeft, int insetRight, int insetTop, int insetBottom,
            int x, int y, float scale
    ) {
        // Negative insets are raised to 0 so the inner area never grows past the ruler.
        OVERLAY = new OverlayCfg(
                fillTex, fillTexW, fillTexH, fillU, fillV, fillW, fillH,
                rulerTex, rulerTexW, rulerTexH, rulerU, rulerV, rulerW, rulerH,
                Math.max(0, insetLeft), Math.max(0, insetRight),
                Math.max(0, insetTop),  Math.max(0, insetBottom),
                x, y, Math.max(0.1f, scale)
        );
    }
    public static void clearProgressOverlay() { OVERLAY = null; }

    private static DailyInfoResolver DAILY_INFO_RESOLVER = null;
    public static void setDailyInfoResolver(DailyInfoResolver r) { DAILY_INFO_RESOLVER = r; }

    public StatBarWidget(int x, int y, StatType stat, ProgressMethod methodForTooltip,
                         int length, int thickness, Orientation orientation, float scale) {
        // Example: HORIZONTAL with length 100, thickness 6 and scale 1.5 gives bounds 150 by 9.
        super(x, y,
                (int) Math.ceil((orientation == Orientation.HORIZONTAL ? length : thickness) * scale),
                (int) Math.ceil((orientation == Orientation.HORIZONTAL ? thickness : length) * scale),
                Component.m_237119_());
        this.stat = stat; this.methodForTooltip = methodForTooltip;
        this.length = Math.max(1, length); this.thickness = Math.max(1, thickness);
        this.orientation = orientation; this.scale = Math.max(0.1f, scale);
    }
    public static StatBarWidget horizontal(int x, int y, StatType s, ProgressMethod m, int w, int h, float sc) { return new StatBarWidget(x,y,s,m,w,h,Orientation.HORIZONTAL,sc); }
    /**
     * Here h is the length and w the thickness, so the bar runs upward.
     */
    public static StatBarWidget vertical  (int x, int y, StatType s, ProgressMethod m, int h, int w, float sc) { return new StatBarWidget(x,y,s,m,h,w,Orientation.VERTICAL,sc); }
    /**
     * Unlike the constructor, this also caps scale at 100, then refreshes the bounds.
     */
    public StatBarWidget setScale(float s) { this.scale = Mth.m_14036_(s, 0.1f, 100f); recalcBounds(); return this; }
    public StatBarWidget setSize(int len, int thick) { this.length = Math.max(1, len); this.thickness = Math.max(1, thick); recalcBounds(); return this; }
    public StatBarWidget moveTo(int x, int y) { this.m_252865_(x); this.m_253211_(y); return this; }
    private void recalcBounds() {
        int localW = orientation == Orientation.HORIZONTAL ? length : thickness;
        int localH = orientation == Orientation.HORIZONTAL ? thickness : length;
        this.f_93618_ = (int) Math.ceil(localW * scale);
        this.f_93619_ = (int) Math.ceil(localH * scale);
    }

    @Override
    protected void m_87963_(GuiGraphics g, int mx, int my, float partialTick) {
        Minecraft mc = Minecraft.m_91087_();
        // Without a player nothing is drawn and the animation value does not move.
        LocalPlayer player = mc.f_91074_; if (player == null) return;
        player.getCapability(PlayerStatsProvider.CAPABILITY).ifPresent(cap -> {
            IPlayerStats stats = cap;
            int val = stats.get(stat);
            // Example: length 80 and value 37 give 29.6, truncated to 29.
            int filled = (int) (length * (val / 100f));
            int col = val <= 50 ? COL_GREEN : COL_RED;

            PoseStack pose = g.m_280168_();
            pose.m_85836_();
            // Translate then scale, so the rectangles below are given in unscaled local units; the
            // pop at the end undoes both.
            pose.m_252880_(m_252754_(), m_252907_(), 0);
            pose.m_85841_(scale, scale, 1f);

            if (orientation == Orientation.HORIZONTAL) {
                g.m_280509_(0, 0, length, thickness, COL_BG);
                g.m_280509_(0, 0, filled, thickness, col);
            } else {
                g.m_280509_(0, 0, thickness, length, COL_BG);
                // Vertical bars fill from the bottom: length 80 and filled 29 cover y 51 to 80.
                int y0 = length - filled;
                g.m_280509_(0, y0, thickness, length, col);
            }
            pose.m_85849_();

            boolean hovered = this.m_5953_(mx, my);

            if (hovered) {
                StatProgress prog = stats.getProgress().get(methodForTooltip).get(stat);
                // Example: a progress scale of 0.456 shows as 46%.
                int pctProgress = Mth.m_14045_(Math.round(prog.getScale() * 100f), 0, 100);
                int gainedToday = prog.getGainedToday();

                // gameplay speed has no daily cap
                boolean gameplaySpeed = (methodForTooltip == ProgressMethod.GAMEPLAY && stat == StatType.SPEED);
                // Only the limit picks the tooltip wording; 0 marks the uncapped gameplay speed
                // case.
                int limit = gameplaySpeed ? 0 : 3;

                List<Component> tip;
                if (limit > 0) {
                    tip = List.of(
                            Component.m_237113_(displayName(stat)),
                            Component.m_237113_("Значение: " + val + "/100"),
                            Component.m_237113_("Прогресс: " + pctProgress + "%"),
                            Component.m_237113_("Очки сегодня: " + gainedToday + "/" + limit)
                    );
                } else {
                    tip = List.of(
                            Component.m_237113_(displayName(stat)),
                            Component.m_237113_("Значение: " + val + "/100"),
                            Component.m_237113_("Прогресс: " + pctProgress + "%"),
                            Component.m_237113_("Очки сегодня: " + gainedToday + " (без лимита)")
                    );
                }

                g.m_280666_(mc.f_91062_, tip, mx, my);
            }

            // Eases toward 1 while hovered and toward 0 otherwise, slightly faster on the way in;
            // from 0 one hovered frame gives 0.22 and the next 0.3916. The step is per frame, so
            // the speed depends on frame rate.
            float target = hovered ? 1f : 0f;
            float factor = hovered ? 0.22f : 0.18f;
            overlayAnim += (target - overlayAnim) * factor;
            // Snapping at the ends lets the value reach exactly 0, which stops overlay drawing,
            // and exactly 1.
            if (overlayAnim < 0.001f) overlayAnim = 0f;
            if (overlayAnim > 0.999f) overlayAnim = 1f;

            // Tested on the animation value rather than hover, so the overlay keeps fading out
            // after the mouse leaves.
            if (OVERLAY != null && overlayAnim > 0f) {
                StatProgress prog = stats.getProgress().get(methodForTooltip).get(stat);
                float progress01 = Mth.m_14036_(prog.getScale(), 0f, 1f);

                drawProgressOverlayAnimated(g, OVERLAY, progress01, overlayAnim);
            }
        });
    }

    private static void drawProgressOverlayAnimated(GuiGraphics g, OverlayCfg cfg, float progress01, float anim01) {
        // Example at anim 0.5: eased is about 1.088, so scale is about 1.013 times the configured
        // one, and the slide is 0.25 * 6 = 1.5 units.
        float eased = easeOutBack(anim01);
        float easedAlpha = anim01;
        float localScale = cfg.scale() * (OVERLAY_MIN_SCALE + (1f - OVERLAY_MIN_SCALE) * eased);
        float ySlide = (1f - easeOutQuad(anim01)) * OVERLAY_POPUP_Y_OFFSET;

        PoseStack pose = g.m_280168_();
        pose.m_85836_();
        pose.m_252880_(cfg.x(), cfg.y() + ySlide, 0f);
        pose.m_85841_(localScale, localScale, 1f);

        // Shader colour is reset to opaque after each textured draw so later drawing is not tinted
        // by the fade.
        RenderSystem.enableBlend();

        // ruler
        RenderSystem.setShaderColor(1f, 1f, 1f, OVERLAY_RULER_MAX_ALPHA * easedAlpha);
        g.m_280163_(cfg.rulerTex(), 0, 0, cfg.rulerU(), cfg.rulerV(), cfg.rulerW(), cfg.rulerH(),
                cfg.rulerTexW(), cfg.rulerTexH());
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);

        // fill
        int innerX = cfg.insetLeft();
        int innerY = cfg.insetTop();
        // Inner area is the ruler minus its insets; the fill is placed inside it.
        int innerW = cfg.rulerW() - cfg.insetLeft() - cfg.insetRight();
        int innerH = cfg.rulerH() - cfg.insetTop()  - cfg.insetBottom();

        // Example: innerH 40 at progress 0.456 gives 18.24, rounded to 18 rows.
        int filledH = Mth.m_14045_(Math.round(innerH * Mth.m_14036_(progress01, 0f, 1f)), 0, innerH);
        if (filledH > 0) {
            // The fill rises from the bottom, so with innerH 40 and 18 rows it starts 22 rows
            // below innerY.
            int yDest = innerY + (innerH - filledH);
            // Centred across: innerW 20 and fillW 10 put it at innerX + 5.
            int xDest = innerX + (innerW - cfg.fillW()) / 2;
            // Reads the bottom rows of the fill region, so it is revealed from the bottom up;
            // fillH 40 and 18 rows give fillV + 22.
            int vSrc = cfg.fillV() + (cfg.fillH() - filledH);
            RenderSystem.setShaderColor(1f, 1f, 1f, OVERLAY_FILL_BASE_ALPHA * easedAlpha);
            g.m_280163_(cfg.fillTex(), xDest, yDest, cfg.fillU(), vSrc, cfg.fillW(), filledH,
                    cfg.fillTexW(), cfg.fillTexH());
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        }

        pose.m_85849_();
    }

    private static float easeOutQuad(float t) { return 1f - (1f - t) * (1f - t); }
    /**
     * Passes 1 before settling, so the overlay briefly grows past its configured scale.
     */
    private static float easeOutBack(float t) { float s = 1.70158f; float u = t - 1f; return 1f + (u * u * ((s + 1f) * u + s)); }
    /**
     * The switch has no default, so every StatType constant must be listed for this to compile.
     */
    private static String displayName(StatType t) { return switch (t) {
        case STRENGTH -> "Сила";
        case ENDURANCE -> "Выносливость";
        case SPEED -> "Скорость";
        case INTELLECT -> "Интеллект";
    }; }
    @Override protected void m_168797_(NarrationElementOutput e) { this.m_168802_(e); }
}
