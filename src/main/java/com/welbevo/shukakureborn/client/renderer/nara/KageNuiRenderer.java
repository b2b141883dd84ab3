/*
 * Draws the Kage Nui needles and both players' HUDs on the client, and forwards resist key presses
 * to the server. onRenderLevel reads each shadow in KageNuiVfxTracker.ACTIVE_SHADOWS and builds 16
 * leaning needles around its target, each rising from the ground found by groundY. onRenderHud
 * draws a caster panel from the same shadow map and a QTE box from KageNuiResistTracker.STATES.
 * onRenderLevelHud draws a billboard bar above each resisting target. onKey sends a
 * C2SKageNuiResistKey only while the local player has an entry in STATES, and onLogout empties
 * that map.
 */
package com.welbevo.shukakureborn.client.renderer.nara;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.welbevo.shukakureborn.client.clans.nara.KageNuiResistTracker;
import com.welbevo.shukakureborn.client.clans.nara.KageNuiVfxTracker;
import com.welbevo.shukakureborn.common.network.C2SKageNuiResistKey;
import com.welbevo.shukakureborn.common.network.NetworkHandler;

import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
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
 * Клиентский рендер Kage Nui no Jutsu.
 *
 * ИГЛЫ:
 *  - 16 тонких игл вокруг цели (внутреннее кольцо из 8 + внешнее кольцо из 8).
 *  - Каждая игла растёт снизу вверх; это пара перекрещенных квадов.
 *
 * HUD заклинателя: прогресс поиска и время удержания иглами.
 * HUD цели: QTE-кнопка и прогресс-бар.
 */
@Mod.EventBusSubscriber(modid = "shukakureborn", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class KageNuiRenderer {

    /**
     * Full needle length in blocks. The needle keeps this length while it rises: at progress 0.5
     * its top is 1 block above the ground and its bottom 1 block below.
     */
    private static final float NEEDLE_HEIGHT = 2.0f;

    /**
     * Half the width of each crossed quad, so a needle is 0.096 blocks wide.
     */
    private static final float NEEDLE_HALF_W = 0.048f;

    // 16 local offsets (dx, dz) — 8 inner ring + 8 outer ring
    private static final float[][] NEEDLE_OFFSETS = {
        // Inner ring
        { 1.2f,  0f    }, { 0.85f, 0.85f  }, { 0f, 1.2f   }, {-0.85f, 0.85f  },
        {-1.2f,  0f    }, {-0.85f,-0.85f  }, { 0f,-1.2f   }, { 0.85f,-0.85f  },
        // Outer ring
        { 1.94f, 0.8f  }, { 0.8f, 1.94f   }, {-0.8f, 1.94f }, {-1.94f, 0.8f  },
        {-1.94f,-0.8f  }, {-0.8f,-1.94f   }, { 0.8f,-1.94f }, { 1.94f,-0.8f  }
    };

    // Коды клавиш W, A, S, D, Q, E, R, F
    private static final Set<Integer> VALID_KEYS = Set.of(87, 65, 83, 68, 81, 69, 82, 70);

    // ── Клиент-хуки ───────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onKey(InputEvent.Key event) {
        // Only GLFW_PRESS is handled, so held-key repeats and releases never send a packet.
        if (event.getAction() != GLFW.GLFW_PRESS) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;

        // No key is forwarded while mc.f_91080_ is set.
        if (mc.f_91080_ != null) return;

        if (!VALID_KEYS.contains(event.getKey())) return;

        // A packet goes out only while STATES holds an entry under the local entity id, so the
        // eight keys act normally outside a resist.
        if (KageNuiResistTracker.STATES.containsKey(mc.f_91074_.m_19879_())) {
            NetworkHandler.sendServer(new C2SKageNuiResistKey(event.getKey()));
        }
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Only the AFTER_ENTITIES stage draws; the event fires at other stages as well.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        if (KageNuiVfxTracker.ACTIVE_SHADOWS.isEmpty()) return;

        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null) return;

        PoseStack ps     = event.getPoseStack();
        Vec3      cam    = event.getCamera().m_90583_();
        float     pt     = event.getPartialTick();
        MultiBufferSource.BufferSource buf = mc.m_91269_().m_110104_();

        // One needle batch per shadow. Shadows in phase 0 or with no target (targetId below 0) are
        // skipped.
        for (var shadow : KageNuiVfxTracker.ACTIVE_SHADOWS.values()) {
            if (shadow.phase == 0 || shadow.targetId < 0) continue;

            Entity target = level.m_6815_(shadow.targetId);
            if (target == null || !target.m_6084_()) continue;

            float alpha = shadow.getAlpha(pt);
            // A fully faded shadow emits no vertices.
            if (alpha <= 0.01f) continue;

            // The interpolated target position centres the ring, so needles follow a moving target
            // smoothly between ticks.
            Vec3 tp = target.m_20318_(pt);

            // Передаём alpha и phase через static поля (RenderType-safe)
            KageNuiNeedleRenderType.needleAlpha = alpha;
            // These are written before the needle vertices go into the shared buffer. The flush at
            // the end of the iteration makes each shadow's batch draw with its own values.
            KageNuiNeedleRenderType.needlePhase = shadow.getPhaseFloat();

            VertexConsumer vc = buf.m_6299_(KageNuiNeedleRenderType.NEEDLE);

            ps.m_85836_();
            // Needle vertices are built in absolute world coordinates, so the whole world is
            // shifted by minus the camera position instead of translating per needle.
            ps.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);
            Matrix4f mat = ps.m_85850_().m_252922_();

            for (int i = 0; i < NEEDLE_OFFSETS.length; i++) {
                // The needle index is passed in, so the order of NEEDLE_OFFSETS decides which
                // needle gets which growth timing.
                float prog = shadow.getNeedleProgress(i, pt);
                if (prog <= 0.01f) continue;

                float offX = NEEDLE_OFFSETS[i][0];
                float offZ = NEEDLE_OFFSETS[i][1];
                double bx = tp.f_82479_ + offX;
                double bz = tp.f_82481_ + offZ;
                // Игла поднимается от уровня земли под своей точкой
                double groundYVal = groundY(level, bx, bz, tp.f_82480_) + 0.01;
                double topY = groundYVal + prog * NEEDLE_HEIGHT;
                // Example: ground 64.01 and prog 0.25 give a top of 64.51 and a bottom of 62.51,
                // so most of the needle is still below ground.
                double bottomY = topY - NEEDLE_HEIGHT;
                emitNeedleQuads(vc, mat, tp.f_82479_, tp.f_82481_, offX, offZ, bottomY, topY);
            }

            ps.m_85849_();

            // Сбрасываем буфер после каждой тени, потому что
            // alpha и phase у разных теней разные
            buf.m_109912_(KageNuiNeedleRenderType.NEEDLE);
        }
    }

    /**
     * Одна игла = 2 плоских квада (north/south + east/west).
     * Верх иглы смещён через центр цели (LEAN_FACTOR радиуса).
     */
    private static void emitNeedleQuads(
        VertexConsumer vc, Matrix4f mat,
        double cx, double cz,
        float offX, float offZ,
        double bottom, double top) {

        // Both ends are narrowed to float for vertex positions; cx and cz stay double until the
        // offset is added.
        float bY = (float) bottom;
        float tY = (float) top;

        // Основание смещено от центра на полный радиус
        float bx = (float)(cx + offX);
        // The base sits at the full ring offset from the target centre.
        float bz = (float)(cz + offZ);
        // Верх смещён через центр на LEAN_FACTOR радиуса
        float tx = (float)(cx + offX * (1f - LEAN_FACTOR));
        // With LEAN_FACTOR 1.32 the top lands at -0.32 times the offset, on the far side of the
        // centre. Example: inner offset (1.2, 0) puts the base at cx+1.2 and the top at cx-0.384,
        // so opposite needles cross above the target.
        float tz = (float)(cz + offZ * (1f - LEAN_FACTOR));

        // The width is applied along X for the first quad and along Z for the second, so the two
        // planes cross at right angles.
        float hw = NEEDLE_HALF_W;

        // ── Квад N/S ─────────────────────────────────────────────────
        vc.m_252986_(mat, bx - hw, bY, bz).m_7421_(0, 0).m_5752_();
        // The first UV coordinate runs from 0 at the base to 1 at the tip, and the second runs
        // across the width.
        vc.m_252986_(mat, bx + hw, bY, bz).m_7421_(0, 1).m_5752_();
        vc.m_252986_(mat, tx + hw, tY, tz).m_7421_(1, 1).m_5752_();
        vc.m_252986_(mat, tx - hw, tY, tz).m_7421_(1, 0).m_5752_();

        // ── Квад E/W (перпендикулярен квад 1) ───────────────────────
        vc.m_252986_(mat, bx, bY, bz - hw).m_7421_(0, 0).m_5752_();
        // Same four corners as the first quad, with the half width moved from X to Z.
        vc.m_252986_(mat, bx, bY, bz + hw).m_7421_(0, 1).m_5752_();
        vc.m_252986_(mat, tx, tY, tz + hw).m_7421_(1, 1).m_5752_();
        vc.m_252986_(mat, tx, tY, tz - hw).m_7421_(1, 0).m_5752_();
    }

    /**
     * Values above 1 push the needle tip past the target centre; at exactly 1 every tip would meet
     * over the centre.
     */
    private static final float LEAN_FACTOR = 1.32f;

    /**
     * Ищет сверху вниз первый твёрдый блок или жидкость и возвращает Y его верха;
     * если ничего не найдено — expectedY.
     */
    private static double groundY(ClientLevel level, double x, double z, double expectedY) {
        // One mutable position is reused for all 21 probes, so the column scan allocates nothing
        // per step.
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Math.floor keeps negative coordinates in the right block: -0.3 maps to block -1, not 0.
        int xi = (int) Math.floor(x);
        int zi = (int) Math.floor(z);
        // Стартуем с блока у ног цели, чтобы не принять потолок над ней за землю
        int searchTop = (int) Math.floor(expectedY);
        // dy from 0 to 20 checks 21 blocks, from the feet block down to 20 below. A needle over a
        // deeper drop uses expectedY instead.
        for (int dy = 0; dy <= 20; dy++) {
            pos.m_122178_(xi, searchTop - dy, zi);
            BlockState state = level.m_8055_(pos);
            if (!state.m_60795_() && (state.m_280296_() || !state.m_60819_().m_76178_())) {
                return (searchTop - dy) + 1.0;
            }
        }
        return expectedY;
    }

    // ── HUD caster'а ─────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onRenderHud(RenderGuiOverlayEvent.Post event) {
        // Both HUD parts are drawn once, after the hotbar overlay. Without this check they would
        // be redrawn for every overlay in the Post event.
        if (event.getOverlay() != VanillaGuiOverlay.HOTBAR.type()) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;

        renderCasterHud(event);
        renderTargetQte(event);
    }

    /**
     * Рисует компактный HUD Kage Nui в верхней части экрана (только у заклинателя).
     * Скрыт в фазе 2.
     */
    private static void renderCasterHud(RenderGuiOverlayEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        KageNuiVfxTracker.ShadowState s =
            KageNuiVfxTracker.ACTIVE_SHADOWS.get(mc.f_91074_.m_19879_());
        // Only the local player's own shadow is shown, and the panel is hidden in phase 2.
        if (s == null || s.phase == 2) return;

        GuiGraphics gg = event.getGuiGraphics();
        PoseStack   ps = gg.m_280168_();
        Font        font = mc.f_91062_;
        int sw = mc.m_91268_().m_85445_();

        // Размеры HUD панели (в GUI-масштабе)
        int barW = Math.min(150, Math.max(80, sw * 28 / 100));  // ~28% экрана
        int barH = 5;
        int barX = sw / 2 - barW / 2;

        // Вычисляем высоту панели заранее
        int titleH  = (int)(font.f_92710_ * 0.8f) + 2;
        // With an f_92710_ of 9, titleH is 9 and labelH is 7. panelH is then 33 without the pin
        // section and 49 with it.
        int labelH  = (int)(font.f_92710_ * 0.75f) + 1;
        int padding = 4;
        boolean showPin = s.phase == 1;
        int panelH = padding + titleH + 2 + barH + labelH + 2
                   + (showPin ? barH + labelH + 4 : 0)
                   + padding;
        int panelX = barX - padding;

        // Фон
        gg.m_280509_(panelX, 4, panelX + barW + padding * 2, 4 + panelH, 0xBB000000);

        int cursor = 4 + padding;

        // ── Заголовок ─────────────────────────────────────────────────────
        String title = "§8Каге Нуи но Дзюцу";
        ps.m_85836_();
        // Translating to the text centre, then scaling and drawing at minus half the width and
        // height, keeps the shrunken title centred on sw / 2. Z 200 lifts it above the background
        // fill.
        ps.m_252880_(sw / 2f, cursor + font.f_92710_ * 0.8f / 2f, 200);
        ps.m_85841_(0.8f, 0.8f, 1f);
        gg.m_280056_(font, title, -font.m_92895_(title) / 2, -font.f_92710_ / 2,
            0xFF996633, false);
        ps.m_85849_();
        cursor += titleH + 2;

        // ── Прогресс поиска (0–60 с) ──────────────────────────────────────
        long elapsedMs  = System.currentTimeMillis() - s.sessionStartAt;
        // Example: 45 s elapsed gives 0.75, which takes the orange branch below. At 60 s and later
        // the value stays at 1.
        float searchProg = Math.min(1.0f, elapsedMs / 60_000f);

        // Цвет bar меняется от голубого через оранжевый к красному
        int searchClr = searchProg < 0.6f ? 0xFF44AACC
                      : searchProg < 0.85f ? 0xFFFFAA00
                      : 0xFFFF3333;

        // Фон bar
        gg.m_280509_(barX, cursor, barX + barW, cursor + barH, 0x88_111111);
        // Заполнение (растёт слева направо — время поиска)
        gg.m_280509_(barX, cursor, barX + (int)(barW * searchProg), cursor + barH, searchClr);
        cursor += barH + 1;

        // Integer division drops the fraction: 45,500 ms gives 60 - 45 = 15 s. Past one minute the
        // max keeps the label at 0.
        long secLeft = Math.max(0, 60 - elapsedMs / 1000);
        String searchLbl = showPin ? "Активно" : "Поиск: " + secLeft + "с";
        ps.m_85836_();
        ps.m_252880_(sw / 2f, cursor + labelH / 2f, 200);
        ps.m_85841_(0.75f, 0.75f, 1f);
        gg.m_280056_(font, searchLbl, -font.m_92895_(searchLbl) / 2, -font.f_92710_ / 2,
            0xFFAAAAAA, false);
        ps.m_85849_();
        cursor += labelH + 2;

        // ── Прогресс иглы (5 с) ──────────────────────────────────────────
        if (showPin) {
            float pinLeft = s.pinSecondsLeft();   // 5.0 → 0.0
            // Example: 2.0 s left gives 0.4, which takes the orange branch, and the fill covers
            // 40% of barW.
            float pinProg = pinLeft / 5.0f;       // чем ближе к нулю, тем «краснее»

            // Цвет: зелёный > 0.5, оранжевый 0.2–0.5, красный < 0.2
            int pinClr = pinProg > 0.5f ? 0xFF44CC44
                       : pinProg > 0.2f ? 0xFFFFAA00
                       : 0xFFFF3333;

            // Фон bar
            gg.m_280509_(barX, cursor, barX + barW, cursor + barH, 0x88_111111);
            // Заполнение (убывает справа налево)
            gg.m_280509_(barX, cursor, barX + (int)(barW * pinProg), cursor + barH, pinClr);
            cursor += barH + 1;

            // One decimal place, so the label counts down in tenths of a second.
            String pinLbl = "Иглы: " + String.format("%.1f", pinLeft) + "с";
            ps.m_85836_();
            ps.m_252880_(sw / 2f, cursor + labelH / 2f, 200);
            ps.m_85841_(0.75f, 0.75f, 1f);
            gg.m_280056_(font, pinLbl, -font.m_92895_(pinLbl) / 2, -font.f_92710_ / 2,
                0xFFAAAAAA, false);
            ps.m_85849_();
        }
    }

    private static void renderTargetQte(RenderGuiOverlayEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        KageNuiResistTracker.ResistState state =
            KageNuiResistTracker.STATES.get(mc.f_91074_.m_19879_());
        // The QTE box shows only while STATES has an entry under the local entity id, the same
        // condition onKey uses to send keys.
        if (state == null) return;

        GuiGraphics gg   = event.getGuiGraphics();
        PoseStack ps     = gg.m_280168_();
        Font font        = mc.f_91062_;
        int sw = mc.m_91268_().m_85445_();
        int sh = mc.m_91268_().m_85446_();

        int boxSize = 36;
        int boxX    = sw / 2 - boxSize / 2;
        // The box sits 58 below mid-screen but never closer than 65 to the bottom edge. Example:
        // sh 240 gives min(178, 175) = 175.
        int boxY    = Math.min(sh / 2 + 58, sh - 65);

        float prog = state.pressProgress();
        float t    = state.timeLeft();

        // Фон + рамка
        gg.m_280509_(boxX - 2, boxY - 2, boxX + boxSize + 2, boxY + boxSize + 2, 0xCC_000000);
        // Border colour moves from 0xFF883300 towards 0xFF886600 as prog rises from 0 to 1.
        int borderColor = lerpColor(0xFF883300, 0xFF886600, prog);
        // Four 1-pixel strips (top, bottom, left, right) frame the 2-pixel margin of the dark
        // fill.
        gg.m_280509_(boxX - 2,             boxY - 2,             boxX + boxSize + 2, boxY - 1,         borderColor);
        gg.m_280509_(boxX - 2,             boxY + boxSize + 1,   boxX + boxSize + 2, boxY + boxSize + 2, borderColor);
        gg.m_280509_(boxX - 2,             boxY - 2,             boxX - 1,           boxY + boxSize + 2, borderColor);
        gg.m_280509_(boxX + boxSize + 1,   boxY - 2,             boxX + boxSize + 2, boxY + boxSize + 2, borderColor);

        String label = state.displayLabel();
        ps.m_85836_();
        ps.m_252880_(boxX + boxSize / 2f, boxY + boxSize / 2f, 200);
        // The key label is drawn at 2.5 times scale, centred in the 36-pixel box by the same
        // translate-then-scale pattern as the caster HUD.
        ps.m_85841_(2.5f, 2.5f, 1f);
        gg.m_280056_(font, label, -font.m_92895_(label) / 2, -font.f_92710_ / 2, 0xFFFFFFFF, false);
        ps.m_85849_();

        // Подпись над кнопкой
        String prompt = "Нажимай в правильном порядке!";
        ps.m_85836_();
        ps.m_252880_(sw / 2f, boxY - 16, 200);
        ps.m_85841_(0.85f, 0.85f, 1f);
        gg.m_280056_(font, prompt, -font.m_92895_(prompt) / 2, 0, 0xFFCCCCCC, false);
        ps.m_85849_();

        // Прогресс-бар
        int barW = 90;
        int barH = 6;
        int barX = sw / 2 - barW / 2;
        int barY = boxY + boxSize + 8;

        gg.m_280509_(barX, barY, barX + barW, barY + barH, 0x88_111111);
        // prog is used as a 0 to 1 fraction of the 90-pixel bar.
        gg.m_280509_(barX, barY, barX + (int)(barW * prog), barY + barH, 0xFFCC8833);

        String counter = state.currentPresses + " / " + state.totalPresses;
        ps.m_85836_();
        ps.m_252880_(barX + barW / 2f, barY + barH + 3, 200);
        ps.m_85841_(0.75f, 0.75f, 1f);
        gg.m_280056_(font, counter, -font.m_92895_(counter) / 2, 0, 0xFFAAAAAA, false);
        ps.m_85849_();

        // Полоска времени
        int timerY = boxY - 7;
        gg.m_280509_(boxX, timerY, boxX + boxSize, timerY + 3, 0x88_111111);
        // The timer strip sits 7 pixels above the box, 3 pixels high. It turns red once t drops to
        // 0.4 or below.
        gg.m_280509_(boxX, timerY, boxX + (int)(boxSize * t), timerY + 3,
            t > 0.4f ? 0xFFFFCC00 : 0xFFFF4444);
    }

    // ── Клиент-хуки ───────────────────────────────────────────────────────────

    /**
     * Рисует QTE-интерфейс в мировых координатах над целью с поворотом к игроку.
     */
    @SubscribeEvent
    public static void onRenderLevelHud(RenderLevelStageEvent event) {
        // Same stage filter as onRenderLevel; both handlers run on every level stage event.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        if (KageNuiResistTracker.STATES.isEmpty()) return;

        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null) return;

        PoseStack ps = event.getPoseStack();
        Vec3 cam = event.getCamera().m_90583_();
        Quaternionf rot = event.getCamera().m_253121_();
        MultiBufferSource.BufferSource buf = mc.m_91269_().m_110104_();

        for (KageNuiResistTracker.ResistState state : KageNuiResistTracker.STATES.values()) {
            Entity target = level.m_6815_(state.targetEntityId);
            if (target == null || !target.m_6084_()) continue;

            // Position above target
            Vec3 pos = target.m_20318_(event.getPartialTick()).m_82520_(0, target.m_20206_() + 0.4, 0);
            
            ps.m_85836_();
            // The pose is moved to the point above the target relative to the camera, then turned
            // by the camera rotation so the bar always faces the viewer.
            ps.m_85837_(pos.f_82479_ - cam.f_82479_, pos.f_82480_ - cam.f_82480_, pos.f_82481_ - cam.f_82481_);
            ps.m_252781_(rot);
            // Negative X and Y flip the axes so the GUI-style layout (Y growing downward) reads
            // correctly on the camera-facing plane. One unit is 0.025 blocks, so the 60-unit bar
            // spans 1.5 blocks.
            ps.m_85841_(-0.025f, -0.025f, 0.025f);

            renderWorldBar(ps, buf, state);

            ps.m_85849_();
        }
    }

    private static void renderWorldBar(PoseStack ps, MultiBufferSource.BufferSource buf, KageNuiResistTracker.ResistState state) {
        float prog = state.pressProgress();
        float t = state.timeLeft();
        
        int bw = 60, bh = 8;
        // The bar is centred on X: background from -31 to 31, fill from Y 0 to 8, timer strip at Y
        // 10 to 12.
        int bx = -bw/2, by = 0;

        VertexConsumer vc = buf.m_6299_(RenderType.m_285907_());
        Matrix4f mat = ps.m_85850_().m_252922_();

        // Background
        quad(vc, mat, bx-1, by-1, bx+bw+1, by+bh+1, 0xBB_000000);
        // Bar progress
        quad(vc, mat, bx, by, bx + (int)(bw * prog), by+bh, 0xFFCC8833);
        // Timer bar
        quad(vc, mat, bx, by+bh+2, bx + (int)(bw * t), by+bh+4, t > 0.4f ? 0xFFFFCC00 : 0xFFFF4444);

        // The coloured quads are flushed before the label is drawn into the same buffer source, so
        // the background is already submitted when the text goes on top. m_109911_ then flushes
        // the text.
        buf.m_109912_(RenderType.m_285907_());

        // Text label
        Font font = Minecraft.m_91087_().f_91062_;
        String label = state.displayLabel();
        // Dividing before negating centres the label on the bar's X origin.
        float tx = -(font.m_92895_(label) / 2);
        font.m_271703_(label, tx, 1.0f, 0xFFFFFFFF, false, ps.m_85850_().m_252922_(), buf, Font.DisplayMode.NORMAL, 0, 0xF000F0);
        
        buf.m_109911_();
    }

    private static void quad(VertexConsumer vc, Matrix4f mat, int x1, int y1, int x2, int y2, int color) {
        // Splits an ARGB int into channels. Example: 0xBB000000 gives alpha 187 and zero red,
        // green and blue.
        int a = (color >> 24) & 0xFF;
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        // Corners go (x1,y2), (x2,y2), (x2,y1), (x1,y1), with every vertex at Z 0 in the flipped
        // billboard space.
        vc.m_252986_(mat, x1, y2, 0).m_6122_(r, g, b, a).m_5752_();
        vc.m_252986_(mat, x2, y2, 0).m_6122_(r, g, b, a).m_5752_();
        vc.m_252986_(mat, x2, y1, 0).m_6122_(r, g, b, a).m_5752_();
        vc.m_252986_(mat, x1, y1, 0).m_6122_(r, g, b, a).m_5752_();
    }

    /**
     * Interpolates only red, green and blue and always returns full alpha. Example: 0xFF883300 to
     * 0xFF886600 at t 0.5 gives 0xFF884C00.
     */
    private static int lerpColor(int a, int b, float t) {
        int ar = (a >> 16) & 0xFF, ag = (a >> 8) & 0xFF, ab = a & 0xFF;
        int br = (b >> 16) & 0xFF, bg = (b >> 8) & 0xFF, bb = b & 0xFF;
        return 0xFF000000
            | ((int)(ar + (br-ar)*t) << 16)
            | ((int)(ag + (bg-ag)*t) << 8)
            |  (int)(ab + (bb-ab)*t);
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clearing on logout drops every resist state, so no QTE box or key forwarding carries
        // into the next session.
        KageNuiResistTracker.clearAll();
    }
}
