/*
 * Client-side Forge event handlers for the shadow kunai effects, driven by state shared with
 * ShadowKunaiResistTracker.STATES and ShadowKunaiVfxTracker (ACTIVE and chargeProgress). While
 * STATES has an entry for the local m_19879_() value, onKey forwards eight allowed key codes to
 * the server and onScreenOpen blocks screens. The HUD pass draws a charge bar and the resist box
 * with its progress and timer. The world pass draws a line from each active kunai to its target
 * and a billboard bar above each resisting target. Both trackers are cleared on logout.
 */
package com.welbevo.shukakureborn.client.renderer.nara;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.welbevo.shukakureborn.client.clans.nara.ShadowKunaiResistTracker;
import com.welbevo.shukakureborn.client.clans.nara.ShadowKunaiVfxTracker;
import com.welbevo.shukakureborn.common.network.C2SShadowKunaiResistKey;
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
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "shukakureborn", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ShadowKunaiRenderer {

    // Все разрешённые коды клавиш для QTE
    private static final Set<Integer> VALID_KEYS = Set.of(
            GLFW.GLFW_KEY_W, GLFW.GLFW_KEY_A, GLFW.GLFW_KEY_S, GLFW.GLFW_KEY_D,
            GLFW.GLFW_KEY_Q, GLFW.GLFW_KEY_E, GLFW.GLFW_KEY_R, GLFW.GLFW_KEY_F
    );

    // ─── Клавиша ─────────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onKey(InputEvent.Key event) {
        // Only the initial press counts, so releases and auto-repeat are dropped and holding a key
        // sends a single packet.
        if (event.getAction() != GLFW.GLFW_PRESS) return;
        Minecraft mc = Minecraft.m_91087_();
        // Input is ignored while f_91080_ holds a value; onScreenOpen cancels new screens during a
        // resist, so this mainly catches one that was already open.
        if (mc.f_91074_ == null || mc.f_91080_ != null) return;
        // Only a resist state stored under the player's own m_19879_() enables sending, and the
        // raw GLFW code goes to the server.
        if (!ShadowKunaiResistTracker.STATES.containsKey(mc.f_91074_.m_19879_())) return;
        // Codes outside VALID_KEYS never leave the client.
        if (VALID_KEYS.contains(event.getKey())) {
            NetworkHandler.sendServer(new C2SShadowKunaiResistKey(event.getKey()));
        }
    }

    // ─── HUD ─────────────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onScreenOpen(ScreenEvent.Opening event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        // Cancelling every opening while the entry exists keeps screens from covering the QTE and
        // keeps onKey's f_91080_ check passing.
        if (ShadowKunaiResistTracker.STATES.containsKey(mc.f_91074_.m_19879_())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRenderHud(RenderGuiOverlayEvent.Post event) {
        // Post fires once per overlay, so filtering on HOTBAR draws the QTE once per frame, on top
        // of the hotbar.
        if (event.getOverlay() != VanillaGuiOverlay.HOTBAR.type()) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        renderQte(event);
    }

    private static void renderQte(RenderGuiOverlayEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();

        // ── Charge bar ────────────────────────────────────────────────────────
        float cp = ShadowKunaiVfxTracker.chargeProgress;
        // A negative chargeProgress hides the bar, and Math.min caps the fill at barW.
        if (cp >= 0f) {
            GuiGraphics gg   = event.getGuiGraphics();
            Font        font = mc.f_91062_;
            int sw = mc.m_91268_().m_85445_();
            int sh = mc.m_91268_().m_85446_();
            int barW = 120, barH = 8;
            // With sw = 480 the bar spans x 180 to 300; the background reaches 14 pixels above it
            // to hold the title.
            int barX = sw / 2 - barW / 2;
            int barY = sh / 2 + 50;
            gg.m_280509_(barX - 2, barY - 14, barX + barW + 2, barY + barH + 2, 0xBB000000);
            String title = "Зарядка куная...";
            gg.m_280056_(font, title, sw / 2 - font.m_92895_(title) / 2, barY - 12, 0xFF77BBFF, false);
            gg.m_280509_(barX, barY, barX + barW, barY + barH, 0x88111111);
            gg.m_280509_(barX, barY, barX + (int)(barW * Math.min(1f, cp)), barY + barH, 0xFF3388FF);
        }

        // ── Resist QTE HUD ────────────────────────────────────────────────────
        ShadowKunaiResistTracker.ResistState state = ShadowKunaiResistTracker.STATES.get(mc.f_91074_.m_19879_());
        // The charge bar above can still show when there is no resist state.
        if (state == null) return;

        GuiGraphics gg   = event.getGuiGraphics();
        PoseStack   ps   = gg.m_280168_();
        Font        font = mc.f_91062_;

        int sw = mc.m_91268_().m_85445_();
        int sh = mc.m_91268_().m_85446_();

        int boxSize = 36;
        int boxX    = sw / 2 - boxSize / 2;
        // The box sits 58 below centre but no lower than sh - 65, leaving room for the bar and
        // counter under it; with sh = 200, min(158, 135) = 135.
        int boxY    = Math.min(sh / 2 + 58, sh - 65);

        float prog = state.pressProgress();
        float t    = state.timeLeft();

        // Фон бокса
        gg.m_280509_(boxX - 2, boxY - 2, boxX + boxSize + 2, boxY + boxSize + 2, 0xCC000000);

        // Рамка
        int borderColor = lerpColor(0xFF1A0033, 0xFF6600AA, prog);
        // Four one-pixel strips repaint the outer ring of the background as a border whose colour
        // moves toward 0xFF6600AA as prog grows.
        gg.m_280509_(boxX - 2, boxY - 2,           boxX + boxSize + 2, boxY - 1,           borderColor);
        gg.m_280509_(boxX - 2, boxY + boxSize + 1,  boxX + boxSize + 2, boxY + boxSize + 2, borderColor);
        gg.m_280509_(boxX - 2, boxY - 2,            boxX - 1,           boxY + boxSize + 2, borderColor);
        gg.m_280509_(boxX + boxSize + 1, boxY - 2,  boxX + boxSize + 2, boxY + boxSize + 2, borderColor);

        // Текущая клавиша — крупно
        String label = state.displayLabel();
        ps.m_85836_();
        // Translating to the box centre before scaling lets the label be centred with negative
        // half-size offsets; z = 200 keeps the text over the rectangles.
        ps.m_252880_(boxX + boxSize / 2f, boxY + boxSize / 2f, 200f);
        ps.m_85841_(2.5f, 2.5f, 1f);
        gg.m_280056_(font, label, -font.m_92895_(label) / 2, -font.f_92710_ / 2, 0xFFFFFFFF, false);
        ps.m_85849_();

        // "Вырвись из тени!" — над боксом
        ps.m_85836_();
        ps.m_252880_(sw / 2f, boxY - 16f, 200f);
        ps.m_85841_(0.85f, 0.85f, 1f);
        gg.m_280056_(font, "Вырвись из тени!",
                -font.m_92895_("Вырвись из тени!") / 2, 0, 0xFFAA77FF, false);
        ps.m_85849_();

        // Прогресс-бар нужных нажатий
        int barW = 90, barH = 6;
        int barX = sw / 2 - barW / 2;
        int barY = boxY + boxSize + 8;
        gg.m_280509_(barX, barY, barX + barW, barY + barH, 0x88111111);
        // The fill is prog times 90 pixels, truncated, so prog 0.5 gives 45.
        gg.m_280509_(barX, barY, barX + (int)(barW * prog), barY + barH, 0xFF7722CC);

        String counter = state.currentPresses + " / " + state.totalPresses;
        ps.m_85836_();
        ps.m_252880_(barX + barW / 2f, barY + barH + 3f, 200f);
        ps.m_85841_(0.75f, 0.75f, 1f);
        gg.m_280056_(font, counter, -font.m_92895_(counter) / 2, 0, 0xFFAAAAAA, false);
        ps.m_85849_();

        // Таймер времени
        int timerY = boxY - 7;
        gg.m_280509_(boxX, timerY, boxX + boxSize, timerY + 3, 0x88111111);
        // The strip is boxSize * t wide and turns red once t drops to 0.4 or below; t = 0.5 gives
        // an 18-pixel yellow strip.
        gg.m_280509_(boxX, timerY, boxX + (int)(boxSize * t), timerY + 3,
                t > 0.4f ? 0xFFFFCC00 : 0xFFFF4444);
    }

    // ─── Мировой рендер: бар над целью + нить у куная ────────────────────────

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Drawing only at AFTER_ENTITIES runs this once per frame instead of once per stage.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        // The frame is skipped cheaply when neither tracker has anything to draw.
        if (ShadowKunaiVfxTracker.ACTIVE.isEmpty() && ShadowKunaiResistTracker.STATES.isEmpty()) return;

        Minecraft mc    = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null) return;

        PoseStack ps      = event.getPoseStack();
        Vec3      cam     = event.getCamera().m_90583_();
        Quaternionf rot   = event.getCamera().m_253121_();
        float     pt      = event.getPartialTick();
        MultiBufferSource.BufferSource buf = mc.m_91269_().m_110104_();

        // ── Нить от куная до цели ─────────────────────────────────────────────
        for (ShadowKunaiVfxTracker.KunaiState ks : ShadowKunaiVfxTracker.ACTIVE.values()) {
            Entity kunai  = level.m_6815_(ks.kunaiEntityId);
            Entity target = level.m_6815_(ks.targetEntityId);
            // A kunai or target that the client level cannot resolve is skipped rather than drawn
            // to a stale position.
            if (kunai == null || target == null) continue;

            // Both endpoints use the partial tick for smooth motion and are lifted 0.1 so the line
            // clears the ground.
            Vec3 from = kunai.m_20318_(pt).m_82520_(0, 0.1, 0);
            Vec3 to   = target.m_20318_(pt).m_82520_(0, 0.1, 0);

            ps.m_85836_();
            // The pose is moved to the kunai relative to the camera, so drawThread only needs the
            // offset to the target.
            ps.m_85837_(from.f_82479_ - cam.f_82479_, from.f_82480_ - cam.f_82480_, from.f_82481_ - cam.f_82481_);
            drawThread(ps, buf, from, to, ks.alpha);
            ps.m_85849_();
        }

        // ── Мировой бар над целью ─────────────────────────────────────────────
        if (ShadowKunaiResistTracker.STATES.isEmpty()) return;
        for (ShadowKunaiResistTracker.ResistState state : ShadowKunaiResistTracker.STATES.values()) {
            Entity target = level.m_6815_(state.targetEntityId);
            // Targets that are missing or for which m_6084_() is false get no bar.
            if (target == null || !target.m_6084_()) continue;

            // The bar is placed 0.4 above the top of the target, its height taken from m_20206_().
            Vec3 pos = target.m_20318_(pt).m_82520_(0, target.m_20206_() + 0.4, 0);
            ps.m_85836_();
            ps.m_85837_(pos.f_82479_ - cam.f_82479_, pos.f_82480_ - cam.f_82480_, pos.f_82481_ - cam.f_82481_);
            // Rotating by the camera quaternion makes the bar face the viewer; the negative x and
            // y scale gives GUI-style axes with y growing downward.
            ps.m_252781_(rot);
            // At 0.025 per unit the 60-unit bar is 1.5 world units wide.
            ps.m_85841_(-0.025f, -0.025f, 0.025f);
            renderWorldBar(ps, buf, state);
            ps.m_85849_();
        }
    }

    // ── Нить ──────────────────────────────────────────────────────────────────

    private static void drawThread(PoseStack ps, MultiBufferSource.BufferSource buf,
                                   Vec3 from, Vec3 to, float alpha) {
        Vec3 delta = to.m_82546_(from);
        // Segments whose squared length is under 0.0001, i.e. shorter than 0.01, are skipped.
        if (delta.m_82556_() < 0.0001) return;
        VertexConsumer vc  = buf.m_6299_(RenderType.m_110504_());
        Matrix4f       mat = ps.m_85850_().m_252922_();
        Matrix3f       nor = ps.m_85850_().m_252943_();
        // An alpha of 1.0 yields 210 of 255, so the line stays partly see-through.
        int a = (int)(alpha * 210);
        // The two vertices form one segment from the pose origin to delta, both in the same dark
        // purple.
        vc.m_252986_(mat, 0f, 0f, 0f).m_6122_(15, 0, 40, a).m_252939_(nor, 0, 1, 0).m_5752_();
        vc.m_252986_(mat, (float)delta.f_82479_, (float)delta.f_82480_, (float)delta.f_82481_).m_6122_(15, 0, 40, a).m_252939_(nor, 0, 1, 0).m_5752_();
        // Ending the batch right away flushes each line before the next kunai moves the pose.
        buf.m_109912_(RenderType.m_110504_());
    }

    // ── Мировой бар ───────────────────────────────────────────────────────────

    private static void renderWorldBar(PoseStack ps, MultiBufferSource.BufferSource buf,
                                       ShadowKunaiResistTracker.ResistState state) {
        float prog = state.pressProgress();
        float t    = state.timeLeft();
        int   bw   = 60, bh = 8;
        // bx = -30 centres the 60-wide bar on the pose origin.
        int   bx   = -bw / 2;

        // All three quads go into one consumer, and later quads draw over earlier ones, so the
        // fills sit on the background.
        VertexConsumer vc  = buf.m_6299_(RenderType.m_285907_());
        Matrix4f       mat = ps.m_85850_().m_252922_();

        // Фон
        quad(vc, mat, bx - 1, -1,      bx + bw + 1, bh + 1, 0xBB000000);
        // Прогресс нажатий
        quad(vc, mat, bx,     0,       bx + (int)(bw * prog), bh,     0xFF7722CC);
        // Таймер
        quad(vc, mat, bx,     bh + 2,  bx + (int)(bw * t),    bh + 4, t > 0.4f ? 0xFFFFCC00 : 0xFFFF4444);

        // The quads are flushed before the font writes into the same buffer source.
        buf.m_109912_(RenderType.m_285907_());

        // Подпись текущей кнопки
        Minecraft mc    = Minecraft.m_91087_();
        String    label = state.displayLabel();
        // The label is drawn at y = 1, inside the 8-unit-high progress bar, centred by half its
        // width.
        mc.f_91062_.m_271703_(label, -mc.f_91062_.m_92895_(label) / 2f, 1f, 0xFFFFFFFF, false,
                ps.m_85850_().m_252922_(), buf, Font.DisplayMode.NORMAL, 0, 15728880);
        // This flushes whatever the text left in buf.
        buf.m_109911_();
    }

    private static void quad(VertexConsumer vc, Matrix4f mat,
                             int x1, int y1, int x2, int y2, int color) {
        // The packed ARGB value is split into channels because the vertex colour call takes them
        // separately.
        int a = (color >> 24) & 0xFF;
        int r = (color >> 16) & 0xFF;
        int g = (color >>  8) & 0xFF;
        int b =  color        & 0xFF;
        // The corners go x1y2, x2y2, x2y1, x1y1, so the four vertices trace the rectangle in a
        // single winding.
        vc.m_252986_(mat, x1, y2, 0).m_6122_(r, g, b, a).m_5752_();
        vc.m_252986_(mat, x2, y2, 0).m_6122_(r, g, b, a).m_5752_();
        vc.m_252986_(mat, x2, y1, 0).m_6122_(r, g, b, a).m_5752_();
        vc.m_252986_(mat, x1, y1, 0).m_6122_(r, g, b, a).m_5752_();
    }

    /**
     * Each RGB channel is interpolated on its own and alpha is forced to 0xFF; for 0xFF1A0033 to
     * 0xFF6600AA at t = 0.5, red 26 + 76 * 0.5 = 64 and blue 51 + 119 * 0.5 = 110.5, truncated to
     * 110.
     */
    private static int lerpColor(int a, int b, float t) {
        int ar = (a >> 16) & 0xFF, ag = (a >> 8) & 0xFF, ab = a & 0xFF;
        int br = (b >> 16) & 0xFF, bg = (b >> 8) & 0xFF, bb = b & 0xFF;
        return 0xFF000000
                | ((int)(ar + (br - ar) * t) << 16)
                | ((int)(ag + (bg - ag) * t) << 8)
                |  (int)(ab + (bb - ab) * t);
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clearing both trackers keeps leftover resist states from blocking screens and keys, or
        // drawing lines, in the next session.
        ShadowKunaiResistTracker.clearAll();
        ShadowKunaiVfxTracker.ACTIVE.clear();
    }
}
