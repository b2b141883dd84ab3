package com.welbevo.shukakureborn.client.renderer.nara;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.welbevo.shukakureborn.client.clans.nara.KokaKumoYuriResistTracker;
import com.welbevo.shukakureborn.client.clans.nara.KokaKumoYuriVfxTracker;
import com.welbevo.shukakureborn.common.network.C2SKokaKumoYuriResistKey;
import com.welbevo.shukakureborn.common.network.NetworkHandler;

import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.lwjgl.glfw.GLFW;

/**
 * Client renderer for Кока Кумо Юри.
 *
 * <p>Caster:
 * <ul>
 *   <li>HUD panel with captured threads (0–8) and the pin timer while pinned.</li>
 * </ul>
 *
 * <p>Target:
 * <ul>
 *   <li>Forwards resist key presses to the server (onKey).</li>
 *   <li>QTE HUD: key box whose border shifts towards purple as presses fill.</li>
 *   <li>Time bar: yellow → red when little time is left.</li>
 *   <li>Via {@link RenderLevelStageEvent}: world-space bar above each resisting entity.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "shukakureborn", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class KokaKumoYuriRenderer {

    // ───────────────────────────── Constants ──────────────────────────────────

    private static final Set<Integer> VALID_KEYS = Set.of(
            GLFW.GLFW_KEY_W, GLFW.GLFW_KEY_A, GLFW.GLFW_KEY_S, GLFW.GLFW_KEY_D,
            GLFW.GLFW_KEY_Q, GLFW.GLFW_KEY_E, GLFW.GLFW_KEY_R, GLFW.GLFW_KEY_F);

    // ───────────────────────────── Key input ──────────────────────────────────

    /** Sends resist key presses to the server while the local player is caught. */
    @SubscribeEvent
    public static void onKey(InputEvent.Key event) {
        // Only the initial press counts, so holding a key or auto-repeat cannot add extra presses.
        if (event.getAction() != GLFW.GLFW_PRESS)
            return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91080_ != null)
            return;
        // The event is never cancelled, so these keys keep their usual action while a resist is
        // active.
        if (!VALID_KEYS.contains(event.getKey()))
            return;

        // Only forward when the local player is in a resist state
        if (KokaKumoYuriResistTracker.STATES.containsKey(mc.f_91074_.m_19879_())) {
            NetworkHandler.sendServer(new C2SKokaKumoYuriResistKey(event.getKey()));
        }
    }

    // ───────────────────────────── HUD ────────────────────────────────────────

    @SubscribeEvent
    public static void onRenderHud(RenderGuiOverlayEvent.Post event) {
        // This filter makes both panels draw once per frame, right after the hotbar, instead of
        // once for every overlay.
        if (event.getOverlay() != VanillaGuiOverlay.HOTBAR.type()) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;

        // The caster panel and the QTE are independent, and both can appear in the same frame.
        renderCasterHud(event);
        renderTargetQte(event);
    }

    /**
     * HUD panel for the caster: shows threads charge (0–8) and pin timer when in
     * PINNED phase.
     */
    private static void renderCasterHud(RenderGuiOverlayEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        KokaKumoYuriVfxTracker.ThreadState st =
                KokaKumoYuriVfxTracker.ACTIVE_STATES.get(mc.f_91074_.m_19879_());
        // Phase 2 hides the panel entirely; only phase 1 adds the pin timer row.
        if (st == null || st.phase == 2) return;

        GuiGraphics gg = event.getGuiGraphics();
        PoseStack pose = gg.m_280168_();
        Font font = mc.f_91062_;
        int sw = mc.m_91268_().m_85445_();
        // The bar is 28% of screen width, kept within 80..150: sw=427 gives 119, sw=200 gives 80,
        // sw=640 gives 150.
        int barW = Math.min(150, Math.max(80, sw * 28 / 100));
        int barH = 5;
        int barX = sw / 2 - barW / 2;

        boolean isPinned = st.phase == 1;
        int titleH  = (int)(font.f_92710_ * 0.8f) + 2;
        int labelH  = (int)(font.f_92710_ * 0.75f) + 1;
        int pad     = 4;
        // With f_92710_ = 9: titleH=9 and labelH=7, so the panel is 4+9+2+5+7+2+4 = 33 high, and
        // 49 once pinned adds 5+7+4.
        int totalH  = pad + titleH + 2 + barH + labelH + 2
                + (isPinned ? (barH + labelH + 4) : 0) + pad;
        int panelY  = 4;
        int panelX  = barX - pad;

        gg.m_280509_(panelX, panelY, panelX + barW + pad * 2, panelY + totalH, 0xBB000000);

        int y = panelY + pad;

        // Title
        String title = "§8Кока Кумо Юри";
        pose.m_85836_();
        pose.m_252880_(sw / 2f, y + font.f_92710_ * 0.8f / 2f, 200f);
        pose.m_85841_(0.8f, 0.8f, 1f);
        gg.m_280056_(font, title, -font.m_92895_(title) / 2, -font.f_92710_ / 2,
                0xFF440066, false);
        pose.m_85849_();
        y += titleH + 2;

        // Thread charge bar (captured/8)
        int captured = st.targetIds.length;
        // A full bar means 8 threads: 3 captured gives 0.375, or 44 px of a 119 px bar.
        float threadPct = captured / 8f;
        int threadFill = captured > 0 ? 0xFF9933CC : 0xFF555555;
        gg.m_280509_(barX, y, barX + barW, y + barH, 0x88111111);
        if (captured > 0)
            gg.m_280509_(barX, y, barX + (int)(barW * threadPct), y + barH, threadFill);
        y += barH + 1;

        // Thread label
        String threadLabel = isPinned
                ? "Схлопывание..."
                : "Нити: " + captured + "/8";
        pose.m_85836_();
        pose.m_252880_(sw / 2f, y + labelH / 2f, 200f);
        pose.m_85841_(0.75f, 0.75f, 1f);
        gg.m_280056_(font, threadLabel, -font.m_92895_(threadLabel) / 2, -font.f_92710_ / 2,
                0xFFAAAAAA, false);
        pose.m_85849_();
        y += labelH + 2;

        // Pin timer bar (only in PINNED phase)
        if (isPinned) {
            float pinLeft = st.pinSecondsLeft();
            // The bar is full at 2 seconds left: purple above 1 s, orange above 0.4 s, red at or
            // below 0.4 s.
            float pinPct = pinLeft / 2f;
            int pinFill = pinPct > 0.5f ? 0xFF9933CC : pinPct > 0.2f ? 0xFFFFAA00 : 0xFFFF3333;
            gg.m_280509_(barX, y, barX + barW, y + barH, 0x88111111);
            gg.m_280509_(barX, y, barX + (int)(barW * pinPct), y + barH, pinFill);
            y += barH + 1;

            String pinLabel = "Фиксация: " + String.format("%.1f", pinLeft) + "с";
            pose.m_85836_();
            pose.m_252880_(sw / 2f, y + labelH / 2f, 200f);
            pose.m_85841_(0.75f, 0.75f, 1f);
            gg.m_280056_(font, pinLabel, -font.m_92895_(pinLabel) / 2, -font.f_92710_ / 2,
                    0xFFAAAAAA, false);
            pose.m_85849_();
        }
    }

    private static void renderTargetQte(RenderGuiOverlayEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        KokaKumoYuriResistTracker.ResistState state =
                KokaKumoYuriResistTracker.STATES.get(mc.f_91074_.m_19879_());
        if (state == null) return;

        GuiGraphics gg = event.getGuiGraphics();
        PoseStack pose = gg.m_280168_();
        Font font = mc.f_91062_;
        int sw = mc.m_91268_().m_85445_();
        int sh = mc.m_91268_().m_85446_();
        int boxSize = 36;
        int boxX = sw / 2 - boxSize / 2;
        // The box sits 58 below centre but never closer than 65 to the bottom edge: sh=240 gives
        // min(178, 175) = 175.
        int boxY = Math.min(sh / 2 + 58, sh - 65);
        float prog = state.pressProgress();
        float left = state.timeLeft();

        // semi-transparent backing panel
        gg.m_280509_(boxX - 2, boxY - 2, boxX + boxSize + 2, boxY + boxSize + 2,
                0xCC000000);

        // border: dark → purple as progress fills
        int border = lerpColor(0xFF330044, 0xFF9933CC, prog);
        gg.m_280509_(boxX - 2, boxY - 2, boxX + boxSize + 2, boxY - 1, border);
        gg.m_280509_(boxX - 2, boxY + boxSize + 1, boxX + boxSize + 2, boxY + boxSize + 2, border);
        gg.m_280509_(boxX - 2, boxY - 2, boxX - 1, boxY + boxSize + 2, border);
        gg.m_280509_(boxX + boxSize + 1, boxY - 2, boxX + boxSize + 2, boxY + boxSize + 2, border);

        // key label centred in box (scale 2.5×)
        String label = state.displayLabel();
        pose.m_85836_();
        pose.m_252880_(boxX + boxSize / 2f, boxY + boxSize / 2f, 200f);
        pose.m_85841_(2.5f, 2.5f, 1f);
        gg.m_280056_(font, label, -font.m_92895_(label) / 2, -font.f_92710_ / 2,
                0xFFFFFFFF, false);
        pose.m_85849_();

        // prompt above panel
        String prompt = "Вырвись из теневых нитей!";
        pose.m_85836_();
        pose.m_252880_(sw / 2f, boxY - 16f, 200f);
        pose.m_85841_(0.85f, 0.85f, 1f);
        gg.m_280056_(font, prompt, -font.m_92895_(prompt) / 2, 0, 0xFFCC99FF, false);
        pose.m_85849_();

        // counter bar (below box)
        int barW = 90;
        int barH = 6;
        int barX = sw / 2 - barW / 2;
        int barY = boxY + boxSize + 8;
        gg.m_280509_(barX, barY, barX + barW, barY + barH, 0x88111111);
        gg.m_280509_(barX, barY, barX + (int) (barW * prog), barY + barH, 0xFF9933CC);

        String counter = state.currentPresses + " / " + state.totalPresses;
        pose.m_85836_();
        pose.m_252880_(barX + barW / 2f, barY + barH + 3f, 200f);
        pose.m_85841_(0.75f, 0.75f, 1f);
        gg.m_280056_(font, counter, -font.m_92895_(counter) / 2, 0, 0xFFAAAAAA, false);
        pose.m_85849_();

        // time progress bar (above box): yellow → red
        int timeY = boxY - 7;
        gg.m_280509_(boxX, timeY, boxX + boxSize, timeY + 3, 0x88111111);
        // The time bar shrinks with the remaining fraction and turns red at 40% or less.
        gg.m_280509_(boxX, timeY, boxX + (int) (boxSize * left), timeY + 3,
                left > 0.4f ? 0xFFFFCC00 : 0xFFFF4444);
    }

    // ───────────────────────────── World-space block ──────────────────────────

    /**
     * Renders a billboard bar above every entity that is currently in a resist state.
     */
    @SubscribeEvent
    public static void onRenderLevelHud(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        // This skips all camera and buffer setup when nobody is resisting.
        if (KokaKumoYuriResistTracker.STATES.isEmpty()) return;

        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null) return;

        PoseStack ps = event.getPoseStack();
        Vec3 cam = event.getCamera().m_90583_();
        Quaternionf camRot = event.getCamera().m_253121_();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();

        for (KokaKumoYuriResistTracker.ResistState state :
                KokaKumoYuriResistTracker.STATES.values()) {

            // A target that is unloaded or dead is skipped for this frame, but its state is kept.
            Entity target = level.m_6815_(state.targetEntityId);
            if (target == null || !target.m_6084_()) continue;

            // position: just above the entity's bounding box, world space
            Vec3 pos = target.m_20318_(event.getPartialTick())
                    .m_82520_(0, target.m_20206_() + 0.4, 0);

            ps.m_85836_();
            // The offset is taken from the camera position, so the pose stays camera-relative and
            // precision holds far from the world origin.
            ps.m_85837_(pos.f_82479_ - cam.f_82479_, pos.f_82480_ - cam.f_82480_, pos.f_82481_ - cam.f_82481_);
            ps.m_252781_(camRot);
            // The -0.025 factors make 40 bar units one block, so the 60-unit bar spans 1.5 blocks;
            // negative x and y flip the billboard so text reads left to right and y grows downward
            // as in GUI space.
            ps.m_85841_(-0.025f, -0.025f, 0.025f);

            renderWorldBar(ps, buffers, state);
            ps.m_85849_();
        }
    }

    /**
     * Draws a dark-backed progress quad, a time bar and the key label via {@link Font}.
     *
     * <p>Progress bar: y=[0..8] — purple fill grows left→right with presses.
     * Time bar: y=[10..12] — yellow, red when little time is left.
     * All coordinates are in the translated/scaled world-billboard space.
     */
    private static void renderWorldBar(
            PoseStack ps,
            MultiBufferSource.BufferSource buffers,
            KokaKumoYuriResistTracker.ResistState state) {

        float prog = state.pressProgress(); // 0..1
        float left = state.timeLeft();      // 0..1

        int bw = 60;  // bar width
        int bh = 8;   // bar height
        // The bar is centred on the entity: bx = -30 spans -30..30.
        int bx = -bw / 2;

        // ── background + progress fill via the GUI render type ────────────────
        VertexConsumer vc = buffers.m_6299_(RenderType.m_285907_());
        Matrix4f mat = ps.m_85850_().m_252922_();

        // dark backing
        quad(vc, mat, bx - 1, -1, bx + bw + 1, bh + 1, 0xBB000000);
        // purple progress fill
        quad(vc, mat, bx, 0, bx + (int) (bw * prog), bh, 0xFF9933CC);
        // time bar below
        quad(vc, mat, bx, bh + 2, bx + (int) (bw * left), bh + 4,
                left > 0.4f ? 0xFFFFCC00 : 0xFFFF4444);

        // Ending the quad batch here draws the bars before the label is queued into the same
        // buffers, so the text lands on top.
        buffers.m_109912_(RenderType.m_285907_());

        // ── key label via vanilla Font ────────────────────────────────────────
        Font font = Minecraft.m_91087_().f_91062_;
        String label = state.displayLabel();
        font.m_271703_(label,
                -(font.m_92895_(label) / 2), 1f,
                0xFFFFFFFF, false,
                ps.m_85850_().m_252922_(), buffers,
                Font.DisplayMode.NORMAL, 0, 0xF000F0);
        // flush the remaining batches
        buffers.m_109911_();
    }

    /** Emits one quad into the VertexConsumer (POSITION_COLOR format). */
    private static void quad(VertexConsumer vc, Matrix4f mat,
                              int x1, int y1, int x2, int y2, int argb) {
        int a = (argb >> 24) & 0xFF;
        int r = (argb >> 16) & 0xFF;
        int g = (argb >>  8) & 0xFF;
        int b = (argb      ) & 0xFF;
        // Vertices go x1,y2 → x2,y2 → x2,y1 → x1,y1. Keep this order when editing the quad so the
        // winding stays consistent.
        vc.m_252986_(mat, x1, y2, 0).m_6122_(r, g, b, a).m_5752_();
        vc.m_252986_(mat, x2, y2, 0).m_6122_(r, g, b, a).m_5752_();
        vc.m_252986_(mat, x2, y1, 0).m_6122_(r, g, b, a).m_5752_();
        vc.m_252986_(mat, x1, y1, 0).m_6122_(r, g, b, a).m_5752_();
    }

    /** Linear interpolation between two RGB colours; the result is fully opaque. */
    private static int lerpColor(int from, int to, float t) {
        // Each of the three colour channels is blended separately and alpha is forced to 0xFF. The
        // value of t is not clamped, so it must stay in 0..1 to keep each channel in 0..255.
        int fa = (from >> 16) & 0xFF, fg = (from >> 8) & 0xFF, fb = from & 0xFF;
        int ta = (to   >> 16) & 0xFF, tg = (to   >> 8) & 0xFF, tb = to   & 0xFF;
        int a  = (int) (fa + (ta - fa) * t);
        int g  = (int) (fg + (tg - fg) * t);
        int b2 = (int) (fb + (tb - fb) * t);
        return 0xFF000000 | (a << 16) | (g << 8) | b2;
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clearing on logout stops resist states with entity ids from the old session from showing
        // a QTE or bars in the next world.
        KokaKumoYuriResistTracker.clearAll();
    }
}
