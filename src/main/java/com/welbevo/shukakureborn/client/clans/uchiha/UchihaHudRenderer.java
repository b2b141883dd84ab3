/*
 * Draws Uchiha-clan effects over the HUD on the client: an awakening flash, pulsing red screen
 * edges with a heartbeat sound near the threshold, a red penalty overlay, fading centre hints, a
 * blue copy flash and a card for the copied technique. Other code starts the timed effects through
 * showHint, triggerAwakeningFlash and triggerCopyFlash, which only set static countdowns. The
 * client tick lowers those countdowns once per tick and plays the heartbeat, and the post-hotbar
 * render reads the same countdowns together with UchihaClientData to pick what to draw. Logging
 * out zeroes the countdowns and clears the client data.
 */
package com.welbevo.shukakureborn.client.clans.uchiha;

import com.mojang.blaze3d.systems.RenderSystem;
import com.welbevo.shukakureborn.client.DrawUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Клиентский рендер поверх HUD:
 *  - Красноватая вспышка при пробуждении.
 *  - Пульсирующие красные края экрана и звук сердцебиения вблизи порога.
 *  - Красный полноэкранный оверлей с текстом при штрафе.
 *  - Подсказки по центру экрана с плавным появлением и угасанием.
 *  - Вспышка по краям и карточка скопированной техники.
 */
@Mod.EventBusSubscriber(modid = "shukakureborn", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class UchihaHudRenderer {

    /**
     * Indexed by hint level; index 0 and the null entry are skipped by the render check, and any
     * level outside 1..length-1 shows nothing.
     */
    private static final String[] HINT_TEXTS = {
            "",                                                      // 0: заглушка
            "§7В тебе просыпается сила...",                          // 1
            "§c§oТы чувствуешь слабое жжение в глазах",             // 2
            "§4§oЧто-то внутри рвётся наружу...",                    // 3
            null,                                                     // 4: без текста
    };

    /**
     * Tick countdowns shared between the tick handler and the renderer; each effect is drawn only
     * while its counter is above zero.
     */
    private static int hintTicks = 0;
    private static int currentHint = 0;
    private static int awakeningFlash = 0;
    /**
     * Counts ticks spent at the threshold so the heartbeat plays every 40 ticks; it restarts from
     * zero whenever the condition drops.
     */
    private static int heartbeatTick = 0;
    /** Оставшиеся тики вспышки при копировании техники (всего 25, ~1.25 с). */
    private static int copyFlashTicks = 0;

    /**
     * Calling again while a hint is showing replaces it and restarts the full 100-tick fade.
     */
    public static void showHint(int level) {
        currentHint = level;
        hintTicks = 100; // 5 секунд
    }

    public static void triggerAwakeningFlash() {
        awakeningFlash = 60; // 3 секунды
    }

    /** Короткая вспышка по краям экрана после успешного копирования техники. */
    public static void triggerCopyFlash() {
        copyFlashTicks = 25;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent e) {
        // Only the END phase counts, so each countdown drops exactly once per tick; while paused
        // or without a player all effects freeze.
        if (e.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.m_91104_() || mc.f_91074_ == null) return;

        if (hintTicks > 0) hintTicks--;
        if (awakeningFlash > 0) awakeningFlash--;
        if (copyFlashTicks > 0) copyFlashTicks--;

        // Сердцебиение (звук) при progress >= 990.
        UchihaClientData d = UchihaClientData.local();
        // The first beat comes 40 ticks after the condition begins, not at once, because the
        // counter starts from zero.
        if (d != null && d.progress >= 990 && d.stage == 0) {
            heartbeatTick++;
            if (heartbeatTick % 40 == 0) {
                mc.f_91074_.m_5496_(SoundEvents.f_12208_.get(), 0.6f, 0.5f + mc.f_91074_.m_217043_().m_188501_() * 0.1f);
            }
        } else {
            heartbeatTick = 0;
        }
    }

    @SubscribeEvent
    public static void onRenderHud(RenderGuiOverlayEvent.Post e) {
        // Post fires once for each overlay; filtering on the hotbar makes everything below draw
        // exactly once per frame, above the hotbar.
        if (e.getOverlay() != VanillaGuiOverlay.HOTBAR.type()) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;

        GuiGraphics gg = e.getGuiGraphics();
        int sw = mc.m_91268_().m_85445_();
        int sh = mc.m_91268_().m_85446_();

        UchihaClientData d = UchihaClientData.local();
        // Without local data nothing is drawn, including the timed flashes and the
        // copied-technique card.
        if (d == null) return;

        // 1) Полноэкранная красноватая вспышка-пульс при awakening.
        if (awakeningFlash > 0) {
            // t falls from 1 to 0, so sin(t·π) rises and falls: at 60 ticks alpha is 0, at 30 it
            // peaks at 200, then returns to 0.
            float t = awakeningFlash / 60f;
            int alpha = (int) (Math.sin(t * Math.PI) * 200);
            gg.m_280509_(0, 0, sw, sh, (alpha << 24) | 0x220000);
        }

        // 2) Вблизи порога (990+) — красные пульсирующие границы.
        if (d.progress >= 990 && d.stage == 0) {
            // pulse swings between 0.7 and 1.0 with a period of about 3.1 seconds, giving an edge
            // alpha of 56 to 80.
            float pulse = (float)(Math.sin(System.currentTimeMillis() * 0.002) * 0.15 + 0.85);
            int alpha = (int)(pulse * 80);
            // Each edge gradient reaches 35% of the shorter side, e.g. 168 px on a 480-tall
            // screen, fading to transparent inward.
            int border = (int)(Math.min(sw, sh) * 0.35f);
            // Градиенты по всем четырём краям.
            gg.m_280024_(0, 0, sw, border, (alpha << 24) | 0x880000, 0x00880000);
            gg.m_280024_(0, sh - border, sw, sh, 0x00880000, (alpha << 24) | 0x880000);
            DrawUtils.fillHorizontalGradient(gg, 0, 0, border, sh, (alpha << 24) | 0x880000, 0x00880000);
            DrawUtils.fillHorizontalGradient(gg, sw - border, 0, sw, sh, 0x00880000, (alpha << 24) | 0x880000);
        }

        // 3) Blind-оверлей.
        if (d.penaltyTicks > 0) {
            // pulse spans 0.6 to 1.0 with a period of about 2.1 seconds, so the overlay alpha runs
            // from 66 to 110.
            float pulse = (float)(Math.sin(System.currentTimeMillis() * 0.003) * 0.20 + 0.80);
            int alpha = (int)(pulse * 110);
            gg.m_280509_(0, 0, sw, sh, (alpha << 24) | 0xFF2200);
            // Текст "ГЛАЗА ЖГУТ".
            String msg = "§c§lГлаза жгут... Шаринган недоступен";
            gg.m_280137_(mc.f_91062_, msg, sw / 2, sh / 2 - 30, 0xFFFF4444);
        }

        // 4) Подсказки.
        if (hintTicks > 0 && currentHint > 0 && currentHint < HINT_TEXTS.length && HINT_TEXTS[currentHint] != null) {
            // With 100 starting ticks the text fades in over the first 10 ticks and out over the
            // last 10; at 95 or 5 ticks left alpha is 0.5, giving byte 127.
            float fadeIn = Math.min(1f, (100 - hintTicks) / 10f);
            float fadeOut = Math.min(1f, hintTicks / 10f);
            float alpha = Math.min(fadeIn, fadeOut);
            int argb = ((int)(alpha * 255) << 24) | 0xFFFFFF;
            // An alpha byte below 4, which the font would draw opaque, draws nothing.
            if ((argb >>> 24) >= 4) gg.m_280137_(mc.f_91062_, HINT_TEXTS[currentHint], sw / 2, sh / 2 + 35, argb);
        }

        // 5) Синяя вспышка по краям после успешного копирования.
        if (copyFlashTicks > 0) {
            // Same sine envelope as the awakening flash over 25 ticks, peaking near 180 around
            // tick 12.
            float t = copyFlashTicks / 25f;
            int alpha = (int)(Math.sin(t * Math.PI) * 180);
            int border = Math.min(sw, sh) / 3;
            gg.m_280024_(0, 0, sw, border, (alpha << 24) | 0x0088FF, 0x000088FF);
            DrawUtils.fillHorizontalGradient(gg, 0, 0, border, sh, (alpha << 24) | 0x0088FF, 0x000088FF);
            DrawUtils.fillHorizontalGradient(gg, sw - border, 0, sw, sh, 0x000088FF, (alpha << 24) | 0x0088FF);
        }

        // 6) Карточка скопированной техники: рисуется, пока localCopiedSkillId не null.
        ResourceLocation copied = UchihaClientData.localCopiedSkillId;
        if (copied != null) {
            // Путь иконки: assets/{namespace}/textures/item/skills/{name}.png, name = path скилла.
            // Для lightning_net_shot файл иконки называется lightning_net_shoot.
            String iconPath = copied.m_135815_();
            // The copied skill path and its icon file name differ for this single skill, so only
            // the texture path is renamed.
            if ("lightning_net_shot".equals(iconPath)) iconPath = "lightning_net_shoot";
            // Built from the skill id's namespace and path, e.g. path chidori gives
            // textures/item/skills/chidori.png in that namespace.
            ResourceLocation tex = new ResourceLocation(
                    copied.m_135827_(), "textures/item/skills/" + iconPath + ".png");

            // Геометрия карточки.
            final int PW = 192;  // общая ширина
            final int PH = 62;   // общая высота
            // Centres the 192-wide card; on a 480×270 screen px is 144 and py is 128, so the
            // card's bottom sits 80 px above the screen bottom.
            final int px = sw / 2 - PW / 2;
            final int py = sh - 80 - PH;         // чуть выше hotbar

            // Рамка, фон и верхняя красная полоса.
            gg.m_280509_(px - 1, py - 1, px + PW + 1, py + PH + 1, 0xFF1C0808); // тёмная рамка
            gg.m_280509_(px, py, px + PW, py + PH, 0xEC050910);                  // основной фон
            gg.m_280509_(px, py, px + PW, py + 1, 0xFF3A1010);                   // верхняя красная полоса

            // Заголовок "скопировано".
            gg.m_280056_(mc.f_91062_, "СКОПИРОВАНО", px + 8, py + 5, 0xFF5C1515, false);

            // Тонкий разделитель.
            gg.m_280509_(px + 4, py + 15, px + PW - 4, py + 16, 0xFF250E0E);

            // Иконка 32×32 по центру рамки 38×38.
            final int nx = px + 8, ny = py + 19;
            final int ns = 38;
            gg.m_280509_(nx - 1, ny - 1, nx + ns + 1, ny + ns + 1, 0xFF9E1515);
            gg.m_280509_(nx, ny, nx + ns, ny + ns, 0xFF080C12);
            final int is = 32;
            // (38 − 32) / 2 leaves a 3-pixel margin on every side of the icon inside its frame.
            final int ix = nx + (ns - is) / 2, iy = ny + (ns - is) / 2;
            // Текстура целиком: UV от 0/0, размер is×is.
            RenderSystem.setShader(GameRenderer::m_172817_);
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
            gg.m_280163_(tex, ix, iy, 0f, 0f, is, is, is, is);

            // Название + тип.
            final int tx = nx + ns + 8;
            // tx sits 54 px into the card, so 192 − 54 − 5 = 133 px remain for the name, which is
            // trimmed to that width.
            final int availW = px + PW - tx - 5;
            String name = mc.f_91062_.m_92834_(formatSkillName(copied.m_135815_()), availW);
            gg.m_280056_(mc.f_91062_, name, tx, py + 22, 0xFFE4DED0, false);
            gg.m_280056_(mc.f_91062_, "Техника Шаринган", tx, py + 35, 0xFF4A4650, false);

            // Три декоративные точки.
            for (int d2 = 0; d2 < 3; d2++) {
                int dx = tx + d2 * 9;
                int dy = py + 49;
                gg.m_280509_(dx, dy, dx + 5, dy + 5, 0xFF821212);
                gg.m_280509_(dx + 1, dy + 1, dx + 3, dy + 3, 0xFFC02020);
            }
        }
    }

    /** "chidori" → "Chidori", "fireball" → "Fireball". Только для отображения, не меняет path. */
    private static String formatSkillName(String path) {
        // Splits on underscores and capitalises each word, e.g. lightning_net_shot becomes
        // Lightning Net Shot; empty pieces from doubled underscores are skipped, and an empty path
        // yields an empty string.
        String[] words = path.split("_");
        StringBuilder sb = new StringBuilder();
        for (String w : words) {
            if (w.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        }
        return sb.toString();
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut e) {
        // currentHint is left as is, but with hintTicks at zero no hint is drawn until showHint is
        // called again.
        hintTicks = 0;
        awakeningFlash = 0;
        heartbeatTick = 0;
        copyFlashTicks = 0;
        UchihaClientData.clear();
    }
}
