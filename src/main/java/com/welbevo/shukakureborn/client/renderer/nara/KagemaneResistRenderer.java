/*
 * Client-side Forge event handlers for the Kagemane resist session, all fed by the per-entity
 * state maps in KagemaneResistTracker and KagemaneVfxTracker. While the client's own id has a
 * resist state, key presses from a fixed set go to the server as C2SKagemaneResistKey packets. The
 * same state drives a centred HUD box with progress, counter and timer bars. A world-space bar
 * also floats above every tracked target. Separately, the shadow owner sees a channel and fatigue
 * panel at the top of the screen, and logging out empties the resist tracker.
 */
package com.welbevo.shukakureborn.client.renderer.nara;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.welbevo.shukakureborn.client.clans.nara.KagemaneResistTracker;
import com.welbevo.shukakureborn.client.clans.nara.KagemaneVfxTracker;
import com.welbevo.shukakureborn.common.network.C2SKagemaneResistKey;
import com.welbevo.shukakureborn.common.network.NetworkHandler;

import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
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
import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "shukakureborn", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class KagemaneResistRenderer {

    /**
     * Only these eight GLFW key codes are forwarded; Set.of also rejects duplicates when the class
     * loads.
     */
    private static final Set<Integer> VALID_KEYS = Set.of(
            GLFW.GLFW_KEY_W, GLFW.GLFW_KEY_A, GLFW.GLFW_KEY_S, GLFW.GLFW_KEY_D,
            GLFW.GLFW_KEY_Q, GLFW.GLFW_KEY_E, GLFW.GLFW_KEY_R, GLFW.GLFW_KEY_F);

    // Отправляем пакет серверу с нажатой клавишей
    @SubscribeEvent
    public static void onKey(InputEvent.Key event) {
        // Repeat and release actions return here, so one physical press sends at most one packet.
        if (event.getAction() != GLFW.GLFW_PRESS) return;
        var mc = Minecraft.m_91087_();
        // No packet is sent while mc.f_91074_ is null or while mc.f_91080_ is set.
        if (mc.f_91074_ == null || mc.f_91080_ != null) return;
        if (!VALID_KEYS.contains(event.getKey())) return;
        // The session check uses the id from m_19879_ as the STATES key, so keys are sent only
        // while this client's own entity has a resist state.
        if (!KagemaneResistTracker.STATES.containsKey(mc.f_91074_.m_19879_())) return;
        NetworkHandler.sendServer(new C2SKagemaneResistKey(event.getKey()));
    }

    // ── Экранный интерфейс ────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onRenderHud(RenderGuiOverlayEvent.Post event) {
        // The Post event fires after every overlay; keeping only the hotbar type draws this HUD
        // once per frame, on top of the hotbar.
        if (event.getOverlay() != VanillaGuiOverlay.HOTBAR.type()) return;

        var mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;

        // Универсальная полоска усталости — рисуется всегда если есть данные
        renderCasterFatigueBar(event);

        // Блок резиста — только при активной сессии
        var state = KagemaneResistTracker.STATES.get(mc.f_91074_.m_19879_());
        // The fatigue panel above does not depend on resist state, which is why it is drawn before
        // this early return.
        if (state == null) return;

        GuiGraphics gg = event.getGuiGraphics();
        var ps   = gg.m_280168_();
        Font font = mc.f_91062_;
        int  sw   = mc.m_91268_().m_85445_();
        int  sh   = mc.m_91268_().m_85446_();

        int boxSize = 36, boxX = sw / 2 - boxSize / 2;
        // The box sits 58 px below centre but is clamped near the bottom; with sh=240,
        // min(178,175)=175, so the box ends at 211, the bar spans 219–225 and the counter text
        // lands just below.
        int boxY = Math.min(sh / 2 + 58, sh - 65);

        float prog = state.pressProgress();
        float t    = state.timeLeft();

        // The backdrop extends 2 px past the box on each side, and the next four fills paint
        // one-pixel top, bottom, left and right borders over it.
        gg.m_280509_(boxX - 2, boxY - 2, boxX + boxSize + 2, boxY + boxSize + 2, 0xCC000000);
        // At prog 0.5 the red channel is 0x66 + (0x44-0x66)*0.5 = 85, so the border drifts from
        // dark red toward green as presses accumulate.
        int bColor = lerpColor(0xFF662222, 0xFF44AA44, prog);
        gg.m_280509_(boxX - 2, boxY - 2, boxX + boxSize + 2, boxY - 1, bColor);
        gg.m_280509_(boxX - 2, boxY + boxSize + 1, boxX + boxSize + 2, boxY + boxSize + 2, bColor);
        gg.m_280509_(boxX - 2, boxY - 2, boxX - 1, boxY + boxSize + 2, bColor);
        gg.m_280509_(boxX + boxSize + 1, boxY - 2, boxX + boxSize + 2, boxY + boxSize + 2, bColor);

        String label = state.displayLabel();
        // Push, translate to the box centre at z 200 and scale 2.5, then draw the label centred on
        // the origin; the pop keeps the scale from leaking into later draws.
        ps.m_85836_();
        ps.m_252880_(boxX + boxSize / 2.0f, boxY + boxSize / 2.0f, 200f);
        ps.m_85841_(2.5f, 2.5f, 1f);
        gg.m_280056_(font, label, -font.m_92895_(label) / 2, -font.f_92710_ / 2, 0xFFFFFFFF, false);
        ps.m_85849_();

        String prompt = "Нажимай в правильном порядке!";
        ps.m_85836_();
        ps.m_252880_(sw / 2.0f, boxY - 16f, 200f);
        ps.m_85841_(0.85f, 0.85f, 1f);
        gg.m_280056_(font, prompt, -font.m_92895_(prompt) / 2, 0, 0xFFCCCCCC, false);
        ps.m_85849_();

        int barW = 90, barH = 6, barX = sw / 2 - barW / 2, barY = boxY + boxSize + 8;
        gg.m_280509_(barX, barY, barX + barW, barY + barH, 0x88111111);
        // The fill width is truncated to an int, so prog 0.5 fills 45 of the 90 px.
        gg.m_280509_(barX, barY, barX + (int)(barW * prog), barY + barH, 0xFF55FF55);

        String counter = state.currentPresses + " / " + state.totalPresses;
        ps.m_85836_();
        ps.m_252880_(barX + barW / 2.0f, barY + barH + 3f, 200f);
        ps.m_85841_(0.75f, 0.75f, 1f);
        gg.m_280056_(font, counter, -font.m_92895_(counter) / 2, 0, 0xFFAAAAAA, false);
        ps.m_85849_();

        int timerY = boxY - 7;
        gg.m_280509_(boxX, timerY, boxX + boxSize, timerY + 3, 0x88111111);
        // The timer strip sits above the box and turns red once t drops to 0.4 or below.
        gg.m_280509_(boxX, timerY, boxX + (int)(boxSize * t), timerY + 3, t > 0.4f ? 0xFFFFCC00 : 0xFFFF4444);
    }

    /**
     * Панель Кагемане для кастера.
     * Показывает канал (% к минуте) и, при ненулевой усталости, уровень усталости.
     */
    private static void renderCasterFatigueBar(RenderGuiOverlayEvent.Post event) {
        var mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;

        // Только кастер (владелец тени) видит это
        var shadow = KagemaneVfxTracker.ACTIVE_SHADOWS.get(mc.f_91074_.m_19879_());
        // The panel appears only when ACTIVE_SHADOWS has an entry under this client's own id.
        if (shadow == null) return;
        // В фазе 2 панель не показывается
        if (shadow.phase == 2) return;

        GuiGraphics gg = event.getGuiGraphics();
        var ps   = gg.m_280168_();
        Font font = mc.f_91062_;
        int  sw   = mc.m_91268_().m_85445_();

        // The width is 28% of the screen, clamped to 80..150; sw=427 gives 119, sw=1000 gives 150
        // and sw=200 gives 80.
        int barW = Math.min(150, Math.max(80, sw * 28 / 100));
        int barH = 5;
        int barX = sw / 2 - barW / 2;
        int pad  = 4;

        int titleH = (int)(font.f_92710_ * 0.8f) + 2;
        int labelH = (int)(font.f_92710_ * 0.75f) + 1;

        boolean showFatigue = shadow.fatigueTier > 0;
        // The height is summed up front from the pieces the cursor later walks through; with a
        // font height of 9, titleH=9 and labelH=7, giving 33 px, or 46 px when fatigue is shown.
        int panelH = pad + titleH + 2 + barH + labelH + 2
                + (showFatigue ? (barH - 1 + labelH + 2) : 0)
                + pad;
        int panelY = 4;
        int panelX = barX - pad;

        gg.m_280509_(panelX, panelY, panelX + barW + pad * 2, panelY + panelH, 0xBB000000);

        int cursor = panelY + pad;

        // Заголовок
        String title = "§8Каге Мане";
        ps.m_85836_();
        ps.m_252880_(sw / 2f, cursor + font.f_92710_ * 0.8f / 2f, 200f);
        ps.m_85841_(0.8f, 0.8f, 1f);
        gg.m_280056_(font, title, -font.m_92895_(title) / 2, -font.f_92710_ / 2, 0xFF9966CC, false);
        ps.m_85849_();
        cursor += titleH + 2;

        // Слой 1 - канал
        long elapsed = System.currentTimeMillis() - shadow.sessionStartAt;
        // Elapsed milliseconds over a minute, capped at 1; at 30 s the bar is half full and cyan,
        // it turns amber from 36 s and red from 51 s.
        float holdProg = Math.min(1f, elapsed / 60_000f);
        int holdColor = holdProg < 0.6f ? 0xFF44AACC : holdProg < 0.85f ? 0xFFFFAA00 : 0xFFFF3333;
        gg.m_280509_(barX, cursor, barX + barW, cursor + barH, 0x88111111);
        gg.m_280509_(barX, cursor, barX + (int)(barW * holdProg), cursor + barH, holdColor);
        cursor += barH + 1;

        // Integer division rounds the seconds shown; after 59.5 s it reads 1, and past a minute it
        // stays at 0.
        long seconds = Math.max(0, 60 - elapsed / 1000);
        String holdLabel = "Канал: " + seconds + "с";
        ps.m_85836_();
        ps.m_252880_(sw / 2f, cursor + labelH / 2f, 200f);
        ps.m_85841_(0.75f, 0.75f, 1f);
        gg.m_280056_(font, holdLabel, -font.m_92895_(holdLabel) / 2, -font.f_92710_ / 2, 0xFFAAAAAA, false);
        ps.m_85849_();
        cursor += labelH + 2;

        // Слой 2 - усталость
        if (showFatigue) {
            // The tier is scaled against 5 and capped at 1; tier 2 gives 0.4 (yellow), tier 3
            // gives 0.6 (orange), and tier 4 or more is red.
            float fatigueProg = Math.min(1f, shadow.fatigueTier / 5f);
            int fatigueColor = fatigueProg < 0.5f ? 0xFFCCCC44
                    : fatigueProg < 0.8f ? 0xFFFF9900
                    : 0xFFFF3333;
            gg.m_280509_(barX, cursor, barX + barW, cursor + barH - 1, 0x88111111);
            gg.m_280509_(barX, cursor, barX + (int)(barW * fatigueProg), cursor + barH - 1, fatigueColor);
            cursor += barH - 1 + 1;

            String fatigueLabel = "Усталость: " + shadow.fatigueTier + "/5";
            ps.m_85836_();
            ps.m_252880_(sw / 2f, cursor + labelH / 2f, 200f);
            ps.m_85841_(0.75f, 0.75f, 1f);
            gg.m_280056_(font, fatigueLabel, -font.m_92895_(fatigueLabel) / 2, -font.f_92710_ / 2, 0xFFAAAAAA, false);
            ps.m_85849_();
        }
    }

    // ── Мировой прогресс ──────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Without this stage filter, the bars would be drawn once for every level stage in a
        // frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        if (KagemaneResistTracker.STATES.isEmpty()) return;

        var mc    = Minecraft.m_91087_();
        var level = mc.f_91073_;
        if (level == null) return;

        var ps     = event.getPoseStack();
        Vec3 cam   = event.getCamera().m_90583_();
        var camRot = event.getCamera().m_253121_();
        var buf    = mc.m_91269_().m_110104_();

        for (var state : KagemaneResistTracker.STATES.values()) {
            // Each state names its target by id; a missing target, or one whose m_6084_ is false,
            // gets no bar.
            var target = level.m_6815_(state.targetEntityId);
            if (target == null || !target.m_6084_()) continue;

            float pt  = event.getPartialTick();
            // The position is interpolated with the partial tick and raised by m_20206_ plus 0.4
            // blocks, so the bar follows smoothly above the target.
            var   pos = target.m_20318_(pt).m_82520_(0, target.m_20206_() + 0.4D, 0);

            ps.m_85836_();
            // The pose stack here is camera-relative, so the target position is offset by the
            // camera position.
            ps.m_85837_(pos.f_82479_ - cam.f_82479_, pos.f_82480_ - cam.f_82480_, pos.f_82481_ - cam.f_82481_);
            // Разворачиваем полоску к камере
            ps.m_252781_(camRot);
            // Negative x and y flip the axes so that +y runs downward as in GUI space and text is
            // not mirrored; at 0.025 the 60-unit bar spans 1.5 blocks.
            ps.m_85841_(-0.025f, -0.025f, 0.025f);

            renderWorldBar(ps, buf, state);
            ps.m_85849_();
        }
    }

    private static void renderWorldBar(PoseStack ps, MultiBufferSource.BufferSource buf,
                                       KagemaneResistTracker.ResistState state) {
        float prog = state.pressProgress(), t = state.timeLeft();
        int bw = 60, bh = 8, bx = -bw / 2;

        // The bar quads go into one render type and are flushed with m_109912_ before the label is
        // queued, so the text draws over the bars.
        var vc  = buf.m_6299_(RenderType.m_285907_());
        var mat = ps.m_85850_().m_252922_();

        // The backdrop is 1 unit larger than the bar, the green fill follows prog, and the timer
        // strip runs from bh+2 to bh+4 below it.
        quad(vc, mat, bx - 1, -1, bx + bw + 1, bh + 1, 0xBB000000);
        quad(vc, mat, bx,      0, bx + (int)(bw * prog), bh, 0xFF44BB44);
        quad(vc, mat, bx, bh + 2, bx + (int)(bw * t),  bh + 4, t > 0.4f ? 0xFFFFCC00 : 0xFFFF4444);
        buf.m_109912_(RenderType.m_285907_());

        Minecraft mc = Minecraft.m_91087_();
        String label = state.displayLabel();
        int lx = -(mc.f_91062_.m_92895_(label) / 2);
        mc.f_91062_.m_271703_(label, lx, 1f, 0xFFFFFFFF, false,
                ps.m_85850_().m_252922_(), buf, Font.DisplayMode.NORMAL, 0, 0xF000F0);
        // m_109911_ flushes the text queued into buf by the call above.
        buf.m_109911_();
    }

    private static void quad(VertexConsumer vc, Matrix4f mat, int x1, int y1, int x2, int y2, int color) {
        // The ARGB int is split into channels; 0xBB000000 gives a=0xBB with r, g and b all 0. The
        // four vertices follow the order (x1,y2), (x2,y2), (x2,y1), (x1,y1).
        int a = (color >> 24) & 0xFF, r = (color >> 16) & 0xFF, g = (color >> 8) & 0xFF, b = color & 0xFF;
        vc.m_252986_(mat, x1, y2, 0).m_6122_(r, g, b, a).m_5752_();
        vc.m_252986_(mat, x2, y2, 0).m_6122_(r, g, b, a).m_5752_();
        vc.m_252986_(mat, x2, y1, 0).m_6122_(r, g, b, a).m_5752_();
        vc.m_252986_(mat, x1, y1, 0).m_6122_(r, g, b, a).m_5752_();
    }

    /**
     * Each channel is interpolated linearly and the result is always fully opaque, since the
     * inputs' alpha is ignored; t is not clamped.
     */
    private static int lerpColor(int a, int b, float t) {
        int ar = (a >> 16) & 0xFF, ag = (a >> 8) & 0xFF, ab = a & 0xFF;
        int br = (b >> 16) & 0xFF, bg = (b >> 8) & 0xFF, bb = b & 0xFF;
        return 0xFF000000
                | ((int)(ar + (br - ar) * t) << 16)
                | ((int)(ag + (bg - ag) * t) << 8)
                | (int)(ab + (bb - ab) * t);
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Emptying the tracker on logout stops stale states from sending keys or drawing bars in
        // the next session.
        KagemaneResistTracker.clearAll();
    }
}
