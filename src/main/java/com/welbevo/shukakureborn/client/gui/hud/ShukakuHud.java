/*
 * Draws a custom player HUD panel each frame in place of the game's health and food overlays,
 * which killVanilla cancels. render reads health and food from the player and chakra and stamina
 * from the stats capability. It eases static shown and trail values toward them using the frame
 * time, turns them into pixel widths, and draws everything as textured quads through
 * blitCustomRegion. The animation fields and lastNs persist between frames, and NaN marks a value
 * not yet seen, so the first frame snaps instead of animating. Food is drawn by blitFoodTiled as
 * up to nine 7-pixel segments.
 */
package com.welbevo.shukakureborn.client.gui.hud;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.welbevo.shukakureborn.common.stats.IPlayerStats;
import com.welbevo.shukakureborn.common.stats.PlayerStatsProvider;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * ShukakuHud — Vanilla Replacement Overlay
 */
@Mod.EventBusSubscriber(modid = "shukakureborn", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ShukakuHud {

    // === TEXTURES ===
    private static final ResourceLocation TEX_MAIN     = new ResourceLocation("shukakureborn", "textures/gui/main.png");
    private static final ResourceLocation TEX_HP     = new ResourceLocation("shukakureborn", "textures/gui/hp.png");
    private static final ResourceLocation TEX_CHAKRA = new ResourceLocation("shukakureborn", "textures/gui/chakra.png");
    private static final ResourceLocation TEX_STAMINA= new ResourceLocation("shukakureborn", "textures/gui/stamina.png");
    private static final ResourceLocation TEX_FOODBAR  = new ResourceLocation("shukakureborn", "textures/gui/foodbar.png");
    private static final ResourceLocation TEX_FOODLINE = new ResourceLocation("shukakureborn", "textures/gui/foodline.png");

    // Atlas dims
    private static final int ATLAS_W = 1024;
    /**
     * Every source rectangle is divided by these sizes to get UVs, so each texture is addressed as
     * a 1024x1024 image.
     */
    private static final int ATLAS_H = 1024;

    // === COORD HUD ===
    private static final int MAIN_U = 197, MAIN_V = 31, MAIN_W = 217, MAIN_H = 74;

    /**
     * Source rectangles in texture pixels. The widths are the full bar widths that fill widths
     * scale against; for example, HP at 75% draws 92 of 123 pixels.
     */
    private static final int HP_U = 289, HP_V = 44, HP_W = 123, HP_H = 10;
    private static final int CH_U = 289, CH_V = 56, CH_W = 123, CH_H = 10;
    private static final int ST_U = 289, ST_V = 68, ST_W = 112, ST_H = 10;

    private static final int FDB_U = 277, FDB_V = 82, FDB_W = 92, FDB_H = 14;   // foodbar.png
    private static final int FDL_U = 290, FDL_V = 84, FDL_W = 71, FDL_H = 10;   // foodline.png

    /**
     * Destination offsets are relative to the panel's top-left corner after the base translation.
     * Stamina has no X offset of its own and is drawn at CH_OFF_X.
     */
    private static final int HP_OFF_X = 92, HP_OFF_Y = 13;
    private static final int CH_OFF_X = 92, CH_OFF_Y = 25;
    private static final int ST_OFF_Y = 37;
    private static final int FDB_OFF_X = 80, FDB_OFF_Y = 51;
    private static final int FDL_OFF_X = 93, FDL_OFF_Y = 53;

    // === FOOD ===
    private static final int FOOD_SEG_W    = 7;
    /**
     * Each segment is 7 pixels wide and starts 8 pixels after the previous one, so nine segments
     * span 72 screen pixels while representing 63 content pixels.
     */
    private static final int FOOD_SEG_STEP = 8;
    private static final int FOOD_SEG_COUNT= 9;
    private static final int FOOD_CONTENT_W= FOOD_SEG_COUNT * FOOD_SEG_W; // 63
    private static final int FDL_SEG_U = 290, FDL_SEG_V = 84;

    // === SMOOTHING / ANIMATION ===
    private static final float SPEED_UP = 6.0f;

    /**
     * Shown values chase the real value, and trail values chase the shown value at half speed.
     * They stay NaN until the first rendered frame, which copies the current value into both.
     */
    private static float shownHp  = Float.NaN;
    private static float trailHp  = Float.NaN;
    private static float shownCh  = Float.NaN;
    private static float trailCh  = Float.NaN;
    private static float shownSt  = Float.NaN;
    private static float trailSt  = Float.NaN;
    private static float shownFoodContentPx = Float.NaN;  // animate in px
    private static float trailFoodContentPx = Float.NaN;

    private static final int FOOD_MAX = 20;
    private static final int[] FOOD_CONTENT_WIDTHS = new int[FOOD_MAX + 1];
    static {
        for (int i = 0; i <= FOOD_MAX; i++) {
            // Maps food level to content pixels with rounding: level 1 gives round(3.15) = 3,
            // level 10 gives round(31.5) = 32 and level 20 gives 63.
            FOOD_CONTENT_WIDTHS[i] = Math.round(i * (float) FOOD_CONTENT_W / FOOD_MAX);
        }
    }

    /**
     * Holds the time of the previous rendered frame. Zero means no frame yet, which makes the
     * first dt zero.
     */
    private static long lastNs = 0L;

    // === COMPENSATION ===
    private static float uiScale() { return 1.0f; }                // lasciare 1.0f
    private static int absX() { return 20; }                       // << metti X/Y “assoluti”
    private static int absY() { return 20; }
    private static int offsetX() { return 10; }
    private static int offsetY() { return 5; }
    /**
     * While this returns false, the panel origin is offsetX/offsetY, i.e. (10, 5), and absX/absY
     * are not read.
     */
    private static boolean useAbsolute() { return false; }
    private static boolean hpTrailEnabled() { return true; }
    private static boolean chakraTrailEnabled() { return false; }
    private enum Anchor { TOP_LEFT }
    private static Anchor anchor() { return Anchor.TOP_LEFT; }

    @SubscribeEvent
    public static void killVanilla(RenderGuiOverlayEvent.Pre e) {
        // Cancelling the Pre event for these two overlay ids keeps them from drawing, so health
        // and food appear only in this HUD.
        if (e.getOverlay().id().equals(VanillaGuiOverlay.PLAYER_HEALTH.id())) {
            e.setCanceled(true);
        }
        if (e.getOverlay().id().equals(VanillaGuiOverlay.FOOD_LEVEL.id())) {
            e.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void render(RenderGuiEvent.Post e) {
        Minecraft mc = Minecraft.m_91087_();
        // This return happens before lastNs is updated, so the next drawn frame's dt spans the
        // whole skipped time. approach then simply jumps to the target if the step is large
        // enough.
        if (mc.f_91066_.f_92062_) return;

        LocalPlayer p = mc.f_91074_;
        if (p == null) return;

        // ===== DT =====
        long now = Util.m_137569_();
        if (lastNs == 0L) lastNs = now;
        // The difference is divided by 1e9 to get seconds; every speed below is in units per
        // second and is multiplied by this.
        float dt = (now - lastNs) / 1_000_000_000f;
        lastNs = now;

        // === DATA ===
        float maxHp = Math.max(1f, p.m_21233_());
        float curHp = Mth.m_14036_(p.m_21223_(), 0f, maxHp);

        // Without the capability, both bars show empty with the text "0 / 100".
        int maxCh = 100, curCh = 0, maxSt = 100, curSt = 0;
        IPlayerStats statsCap = p.getCapability(PlayerStatsProvider.CAPABILITY).orElse(null);
        if (statsCap != null) {
            maxCh = statsCap.getMaxChakra();
            curCh = statsCap.getChakra();
            maxSt = statsCap.getMaxStamina();
            curSt = statsCap.getStamina();
        }

        // === HP ===
        if (Float.isNaN(shownHp)) { shownHp = curHp; trailHp = curHp; }
        // The speed is at least 6 per second and otherwise equals maxHp, so a full bar drains in
        // about one second. For example, maxHp 20 gives 20/s for the fill and 10/s for the trail.
        float hpSpeed = Math.max(SPEED_UP, maxHp / 1.0f);
        shownHp = approach(shownHp, curHp, hpSpeed * dt);
        // After damage the fill drops at full speed while the trail lags behind, leaving a tinted
        // strip for the lost amount. While healing, the lagging trail stays under the fill and is
        // hidden.
        trailHp = approach(trailHp, shownHp, hpSpeed * 0.5f * dt);

        // The cast truncates before bounding; for example, 123 * (15 / 20) = 92.25 becomes 92
        // pixels.
        int hpFillW  = Mth.m_14045_((int)(HP_W * (shownHp / maxHp)), 0, HP_W);
        int hpTrailW = hpTrailEnabled()
                ? Mth.m_14045_((int)(HP_W * (trailHp  / maxHp)), 0, HP_W)
                : 0;

        // === CHAKRA ===
        if (Float.isNaN(shownCh)) { shownCh = curCh; trailCh = curCh; }
        float chSpeed = Math.max(SPEED_UP, maxCh / 1.0f);
        shownCh = approach(shownCh, curCh, chSpeed * dt);
        trailCh = approach(trailCh, shownCh, chSpeed * 0.5f * dt);

        int chFillW  = Mth.m_14045_((int)(CH_W * (shownCh / maxCh)), 0, CH_W);
        // chakraTrailEnabled returns false, so chTrailW is 0 and the chakra trail is never drawn.
        int chTrailW = chakraTrailEnabled()
                ? Mth.m_14045_((int)(CH_W * (trailCh  / maxCh)), 0, CH_W)
                : 0;

        // === STAMINA ===
        if (Float.isNaN(shownSt)) { shownSt = curSt; trailSt = curSt; }
        // Dividing by 0.5 doubles the speed; maxSt 100 gives 200/s, which empties a full bar in
        // half a second.
        float stSpeed = Math.max(SPEED_UP, maxSt / 0.5f);
        shownSt = approach(shownSt, curSt, stSpeed * dt);
        trailSt = approach(trailSt, shownSt, stSpeed * 0.5f * dt);

        int stFillW  = Mth.m_14045_((int)(ST_W * (shownSt / maxSt)), 0, ST_W);
        int stTrailW = Mth.m_14045_((int)(ST_W * (trailSt  / maxSt)), 0, ST_W);

        // === FOOD ===
        int foodLevel = Mth.m_14045_(p.m_36324_().m_38702_(), 0, FOOD_MAX);
        // foodLevel was bounded to 0..20, so it always indexes the 21-entry table safely.
        float targetFoodContent = FOOD_CONTENT_WIDTHS[foodLevel];
        if (Float.isNaN(shownFoodContentPx)) {
            shownFoodContentPx = targetFoodContent;
            trailFoodContentPx = targetFoodContent;
        }
        // Food moves 30 content pixels per second, so an empty-to-full change of 63 pixels takes
        // about 2.1 seconds.
        shownFoodContentPx = approach(shownFoodContentPx, targetFoodContent, 30f * dt);

        // === DRAW ===
        GuiGraphics g = e.getGuiGraphics();
        PoseStack ps = g.m_280168_();
        // The m_85836_ call here and m_85849_ at the end bracket the translation and scale below,
        // so they do not carry over to other GUI rendering.
        ps.m_85836_();

        float baseX, baseY;
        if (useAbsolute()) { baseX = absX(); baseY = absY(); }
        else               { baseX = offsetX(); baseY = offsetY(); }
        ps.m_252880_(baseX, baseY, 0f);
        ps.m_85841_(uiScale(), uiScale(), 1f);

        // pannello
        blitCustomRegion(ps, TEX_MAIN, 0, 0, MAIN_U, MAIN_V, MAIN_W, MAIN_H, MAIN_W, MAIN_H, ATLAS_W, ATLAS_H);

        //HP
        if (hpTrailW > 0) {
            // The trail is drawn first, tinted, and the fill is drawn over it; only the part of
            // the trail beyond the fill stays visible.
            RenderSystem.setShaderColor(0.55f, 0.15f, 0.15f, 1f);
            blitCustomRegion(ps, TEX_HP, HP_OFF_X, HP_OFF_Y, HP_U, HP_V, hpTrailW, HP_H, hpTrailW, HP_H, ATLAS_W, ATLAS_H);
            // The color is reset to white right away, otherwise the tint would apply to every
            // later blit, including the fill.
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        }
        if (hpFillW > 0) {
            blitCustomRegion(ps, TEX_HP, HP_OFF_X, HP_OFF_Y, HP_U, HP_V, hpFillW, HP_H, hpFillW, HP_H, ATLAS_W, ATLAS_H);
        }
        // The text shows the real, truncated values, not the animated ones, so the numbers change
        // immediately while the bar eases.
        String hpText = (int) curHp + " / " + (int) maxHp;
        drawCenteredText(g, mc, hpText, HP_OFF_X, HP_OFF_Y, HP_W);

        //CHAKRA
        if (chTrailW > 0) {
            RenderSystem.setShaderColor(0.25f, 0.45f, 0.95f, 1f);
            blitCustomRegion(ps, TEX_CHAKRA, CH_OFF_X, CH_OFF_Y, CH_U, CH_V, chTrailW, CH_H, chTrailW, CH_H, ATLAS_W, ATLAS_H);
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        }
        if (chFillW > 0) {
            blitCustomRegion(ps, TEX_CHAKRA, CH_OFF_X, CH_OFF_Y, CH_U, CH_V, chFillW, CH_H, chFillW, CH_H, ATLAS_W, ATLAS_H);
        }
        String chText = curCh + " / " + maxCh;
        drawCenteredText(g, mc, chText, CH_OFF_X, CH_OFF_Y, CH_W);

        //STAMINA
        if (stTrailW > 0) {
            RenderSystem.setShaderColor(0.60f, 0.60f, 0.60f, 1f);
            blitCustomRegion(ps, TEX_STAMINA, CH_OFF_X, ST_OFF_Y, ST_U, ST_V, stTrailW, ST_H, stTrailW, ST_H, ATLAS_W, ATLAS_H);
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        }
        if (stFillW > 0) {
            blitCustomRegion(ps, TEX_STAMINA, CH_OFF_X, ST_OFF_Y, ST_U, ST_V, stFillW, ST_H, stFillW, ST_H, ATLAS_W, ATLAS_H);
        }
        String stText = curSt + " / " + maxSt;
        drawCenteredText(g, mc, stText, CH_OFF_X, ST_OFF_Y, ST_W);

        //FOOD
        blitCustomRegion(ps, TEX_FOODBAR, FDB_OFF_X, FDB_OFF_Y, FDB_U, FDB_V, FDB_W, FDB_H, FDB_W, FDB_H,ATLAS_W, ATLAS_H);
        blitFoodTiled(ps, shownFoodContentPx);

        ps.m_85849_();
    }

    // ---- Helpers ----
    private static void drawCenteredText(GuiGraphics g, Minecraft mc, String text, int offX, int offY, int width) {
        // Centers using integer halves: with offX 92 and width 123, the center is 153, and a
        // 40-pixel text starts at x 133.
        int cx = offX + width / 2 - mc.f_91062_.m_92895_(text) / 2;
        int cy = offY + 1;
        g.m_280056_(mc.f_91062_, text, cx, cy, -1, true);
    }

    private static void blitFoodTiled(PoseStack ps, float contentPx) {
        if (contentPx <= 0f) return;

        int full = (int)(contentPx / FOOD_SEG_W);
        // For example, 32 content pixels give full = 4 and part = ceil(3.9999) = 4, drawing
        // segments at x 93, 101, 109 and 117 plus a 4-pixel piece at 125. The epsilon keeps float
        // noise just above a whole segment from producing a 1-pixel piece.
        int part = Mth.m_14045_((int)Math.ceil((contentPx - full * FOOD_SEG_W) - 1e-4f), 0, FOOD_SEG_W);

        for (int i = 0; i < Math.min(full, FOOD_SEG_COUNT); i++) {
            int dstX = FDL_OFF_X + i * FOOD_SEG_STEP;
            blitCustomRegion(ps, TEX_FOODLINE, dstX, FDL_OFF_Y, FDL_SEG_U, FDL_SEG_V, FOOD_SEG_W, FDL_H, FOOD_SEG_W, FDL_H, ATLAS_W, ATLAS_H);
        }
        // Once all nine segments are full there is no slot left for a partial piece.
        if (full < FOOD_SEG_COUNT && part > 0) {
            int dstX = FDL_OFF_X + full * FOOD_SEG_STEP;
            blitCustomRegion(ps, TEX_FOODLINE, dstX, FDL_OFF_Y, FDL_SEG_U, FDL_SEG_V, part, FDL_H, part, FDL_H, ATLAS_W, ATLAS_H);
        }
    }

    private static float approach(float cur, float target, float step) {
        // The move is bounded to plus or minus step, so it never overshoots; cur 10, target 4 and
        // step 2 give 8.
        if (cur == target) return cur;
        float diff = target - cur;
        float move = Mth.m_14036_(diff, -step, step);
        return cur + move;
    }

    /** Blit con UV per-pixel, quad disegnato a drawW×drawH. */
    private static void blitCustomRegion(PoseStack poseStack, ResourceLocation loc,
                                         float x, float y,
                                         float srcU, float srcV,
                                         float srcW, float srcH,
                                         float drawW, float drawH,
                                         float texW, float texH) {
        // Blend, texture and shader are set on every call, so each blit is independent of any
        // state left by the previous one.
        RenderSystem.enableBlend();
        Matrix4f m = poseStack.m_85850_().m_252922_();
        RenderSystem.setShaderTexture(0, loc);
        RenderSystem.setShader(GameRenderer::m_172817_);

        // Pixel rectangles become 0..1 coordinates, e.g. the 92-pixel HP fill spans u from
        // 289/1024 to 381/1024. Because drawW equals srcW in every call here, texels map 1:1 to
        // GUI pixels.
        float u0 = srcU / texW;
        float v0 = srcV / texH;
        float u1 = (srcU + srcW) / texW;
        float v1 = (srcV + srcH) / texH;

        BufferBuilder bb = Tesselator.m_85913_().m_85915_();
        bb.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);

        // The four corners are emitted as bottom-left, bottom-right, top-right, top-left, each
        // transformed by the current pose matrix.
        bb.m_252986_(m, x,          y + drawH, 0).m_7421_(u0, v1).m_5752_();
        bb.m_252986_(m, x + drawW,  y + drawH, 0).m_7421_(u1, v1).m_5752_();
        bb.m_252986_(m, x + drawW,  y,         0).m_7421_(u1, v0).m_5752_();
        bb.m_252986_(m, x,          y,         0).m_7421_(u0, v0).m_5752_();

        // Uploads and draws this single quad immediately, before blending is turned off again.
        BufferUploader.m_231202_(bb.m_231175_());
        RenderSystem.disableBlend();
    }
}
