/*
 * A one-time clan picker that lists the clans from Clan.selectable() as a centred grid of cards,
 * lets a left click pick one, and sends the choice to the server when the confirm button is
 * clicked. Drawing and click handling each work out the same vertical layout (title, grid, status
 * line, button) from the screen height and the clan count. A spacing change in one must be copied
 * to the other. The only state is the selected clan, which drives card highlighting, the status
 * text and whether the button responds.
 */
package com.welbevo.shukakureborn.client.gui;

import com.welbevo.shukakureborn.common.capability.Clan;
import com.welbevo.shukakureborn.common.network.C2SClanSelect;
import com.welbevo.shukakureborn.common.network.NetworkHandler;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ClanSelectScreen extends Screen {

    // ── макет карточки ────────────────────────────────────────────────────────
    private static final int CARD_W   = 76;
    private static final int CARD_H   = 90;
    private static final int CARD_GAP = 10;
    /**
     * Cards wrap after four per row: with 5 clans there are (5+3)/4 = 2 rows, and the fifth card
     * starts row 1 at column 0, lined up with the left edge of the full first row rather than
     * centred.
     */
    private static final int MAX_COLS = 4;   // максимум в ряд, дальше перенос

    // ── палитра ───────────────────────────────────────────────────────────────
    private static final int BG_OVERLAY  = 0xD4030609;
    private static final int CARD_BG     = 0xFF080C12;
    private static final int CARD_BG_HOV = 0xFF0D1822;
    private static final int CARD_BG_SEL = 0xFF0D2015;
    private static final int BORDER_DIM  = 0xFF1A2A3A;
    private static final int BTN_ACTIVE  = 0xFF0F3A1C;
    private static final int BTN_HOV     = 0xFF175226;
    private static final int BTN_DONE    = 0xFF1A5A30;
    private static final int BTN_INACT   = 0xFF111118;
    private static final int SEP         = 0xFF1A2A3A;
    private static final int ACCENT      = 0xFF2266AA;

    /**
     * Read once when the screen is built, and list order is card order; the selection is compared
     * by reference against these entries.
     */
    private final List<Clan> clans    = Clan.selectable();
    private       Clan       selected = null;

    public ClanSelectScreen() {
        super(Component.m_237113_("Выбор клана"));
    }

    @Override public boolean m_6913_()                                           { return false; }
    @Override public boolean m_7043_()                                           { return false; }

    // ══════════════════════════════════════════════════════════════════════════
    // РЕНДЕР
    // ══════════════════════════════════════════════════════════════════════════

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        g.m_280509_(0, 0, this.f_96543_, this.f_96544_, BG_OVERLAY);

        int cx = this.f_96543_ / 2;

        // ── вычисляем размеры сетки ───────────────────────────────────────────
        int gH = gridH();

        // общая высота: заголовок(~28) + сетка + статус(~14) + кнопка(~18) + паддинги
        int totalH = 12 + 26 + gH + 12 + 10 + 18;
        int originY = (this.f_96544_ - totalH) / 2;

        // ── заголовок ─────────────────────────────────────────────────────────
        g.m_280137_(this.f_96547_, "§b◆  ВЫБОР КЛАНА  ◆", cx, originY, 0xFFFFFF);
        g.m_280509_(cx - 80, originY + 12, cx + 80, originY + 13, ACCENT);
        g.m_280137_(this.f_96547_,
                "§8Выбери клан · это решение нельзя изменить",
                cx, originY + 16, 0x666688);

        // ── карточки ──────────────────────────────────────────────────────────
        int gridY = originY + 14 + 14 + 10;
        drawGrid(g, cx, gridY, mx, my);

        // ── статус ────────────────────────────────────────────────────────────
        int statusY = gridY + gH + 12;
        if (selected != null) {
            g.m_280137_(this.f_96547_,
                    "§7Выбрано: §f" + selected.getDisplayName(), cx, statusY, 0xFFFFFF);
        } else {
            g.m_280137_(this.f_96547_,
                    "§8Нажми на клан чтобы выбрать", cx, statusY, 0x555566);
        }

        // ── кнопка подтверждения ──────────────────────────────────────────────
        int btnY = statusY + 10;
        drawConfirmButton(g, cx, btnY, mx, my);

        super.m_88315_(g, mx, my, pt);
    }

    /**
     * Centres the widest row (at most four cards), then places each card by index at column i % 4
     * and row i / 4, each step being card size plus the 10-pixel gap. Four or more clans give
     * totalW = 4*76 + 3*10 = 334, so the first card starts 167 left of centre. With no clans
     * nothing is drawn. Hover counts all four edges as inside.
     */
    private void drawGrid(GuiGraphics g, int cx, int gridY, int mx, int my) {
        // считаем сколько колонок реально используем
        int cols   = Math.min(clans.size(), MAX_COLS);
        int totalW = cols * CARD_W + (cols - 1) * CARD_GAP;
        int startX = cx - totalW / 2;

        for (int i = 0; i < clans.size(); i++) {
            int col = i % MAX_COLS;
            int row = i / MAX_COLS;
            int x   = startX + col * (CARD_W + CARD_GAP);
            int y   = gridY  + row * (CARD_H + CARD_GAP);
            Clan clan = clans.get(i);
            boolean isSelected = clan == selected;
            boolean hover = mx >= x && mx <= x + CARD_W
                    && my >= y && my <= y + CARD_H;
            drawCard(g, x, y, clan, isSelected, hover);
        }
    }

    private void drawCard(GuiGraphics g, int x, int y,
                          Clan clan, boolean sel, boolean hover) {
        int clr = clan.getColor();
        int bg  = sel ? CARD_BG_SEL : hover ? CARD_BG_HOV : CARD_BG;
        // The stripe colour masks off the clan colour's alpha byte and puts this one in its place,
        // so 0xFF2266AA becomes 0x662266AA when selected and 0x332266AA otherwise; selection also
        // outranks hover for the background and border.
        int a   = sel ? 0x66 : 0x33;

        // фон
        g.m_280509_(x, y, x + CARD_W, y + CARD_H, bg);
        // цветная полоска сверху
        g.m_280509_(x + 2, y + 2, x + CARD_W - 2, y + 20,
                (clr & 0x00FFFFFF) | (a << 24));
        // границы
        int border = sel ? clr : hover ? 0xFF2A4A6A : BORDER_DIM;
        g.m_280509_(x,              y,              x + CARD_W, y + 2,         border);
        g.m_280509_(x,              y + CARD_H - 2, x + CARD_W, y + CARD_H,   border);
        g.m_280509_(x,              y + 2,          x + 2,      y + CARD_H - 2, border);
        g.m_280509_(x + CARD_W - 2, y + 2, x + CARD_W, y + CARD_H - 2, border);

        // первая буква как "иконка" в центре верхней полоски
        String initial = clan.getDisplayName().substring(0, 1);
        // The display name must be non-empty, since substring(0, 1) throws on an empty string.
        g.m_280137_(this.f_96547_, "§l" + initial,
                x + CARD_W / 2, y + 7, clr);

        // название
        g.m_280137_(this.f_96547_, clan.getDisplayName(),
                x + CARD_W / 2, y + 23, 0xDDEEFF);

        // разделитель
        g.m_280509_(x + 6, y + 34, x + CARD_W - 6, y + 35, BORDER_DIM);

        // описание (многострочное, каждая строка обрезана до ширины)
        String[] lines = clan.getDescription().split("\n");
        // At most four description lines are shown, each cut to 68 pixels (card width minus 8) and
        // spaced 10 apart, so the last starts at y + 68, above the check mark at y + 78.
        for (int li = 0; li < Math.min(lines.length, 4); li++) {
            String line = fitToWidth(lines[li], CARD_W - 8);
            g.m_280137_(this.f_96547_, "§8" + line,
                    x + CARD_W / 2, y + 38 + li * 10, 0x8899AA);
        }

        // галочка для выбранного
        if (sel) {
            g.m_280137_(this.f_96547_, "§a✔",
                    x + CARD_W / 2, y + CARD_H - 12, 0xFFFFFF);
        }
    }

    private void drawConfirmButton(GuiGraphics g, int cx, int y, int mx, int my) {
        // Without a selection the button keeps its inactive colours and never shows hover,
        // matching the click handler, which ignores it then.
        boolean canConfirm = selected != null;
        int bw    = 104;
        boolean hover = canConfirm
                && mx >= cx - bw / 2 && mx <= cx + bw / 2
                && my >= y && my <= y + 18;
        int bg     = !canConfirm ? BTN_INACT : hover ? BTN_HOV : BTN_ACTIVE;
        int shine  = canConfirm  ? BTN_DONE   : 0xFF191920;
        g.m_280509_(cx - bw / 2, y, cx + bw / 2, y + 18, bg);
        g.m_280509_(cx - bw / 2, y, cx + bw / 2, y + 1,  shine);
        g.m_280509_(cx - bw / 2, y + 17, cx + bw / 2, y + 18, 0xFF050405);
        String label = canConfirm ? "§2✔  Подтвердить" : "§8Выбери клан";
        g.m_280137_(this.f_96547_, label, cx, y + 5, 0xFFFFFF);
    }

    // ── геометрия сетки ───────────────────────────────────────────────────────

    private int rowsOf() {
        // Ceiling division: 4 clans give 1 row, 5 give 2, and 0 give 0.
        return (clans.size() + MAX_COLS - 1) / MAX_COLS;
    }

    private int gridH() {
        int rows = rowsOf();
        return rows * CARD_H + Math.max(0, rows - 1) * CARD_GAP;
    }

    /** Обрезает строку до maxPx, добавляя "..." при необходимости */
    private String fitToWidth(String s, int maxPx) {
        // Drops one trailing character at a time until the text plus "..." fits. At least one
        // character is always kept, so a very narrow limit can still return text wider than maxPx.
        // Text already within the limit, including an empty string, comes back unchanged.
        if (this.f_96547_.m_92895_(s) <= maxPx) return s;
        while (this.f_96547_.m_92895_(s + "...") > maxPx && s.length() > 1) {
            s = s.substring(0, s.length() - 1);
        }
        return s + "...";
    }

    // ══════════════════════════════════════════════════════════════════════════
    // ВВОД
    // ══════════════════════════════════════════════════════════════════════════

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        if (button != 0) return false;

        // These lines repeat the layout arithmetic from the drawing code; if the numbers there
        // change, these must change too or clicks will miss the drawn cards and button.
        int cx      = this.f_96543_ / 2;
        int gH      = gridH();
        int totalH  = 12 + 26 + gH + 12 + 10 + 18;
        int originY = (this.f_96544_ - totalH) / 2;
        int gridY   = originY + 14 + 14 + 10;

        int totalW = Math.min(clans.size(), MAX_COLS) * CARD_W
                + (Math.min(clans.size(), MAX_COLS) - 1) * CARD_GAP;
        int startX = cx - totalW / 2;

        for (int i = 0; i < clans.size(); i++) {
            int col = i % MAX_COLS, row = i / MAX_COLS;
            int x   = startX + col * (CARD_W + CARD_GAP);
            int y   = gridY  + row * (CARD_H + CARD_GAP);
            // Cards are tested in list order and the first hit wins; clicking the already selected
            // card just selects it again and still consumes the click.
            if (mx >= x && mx <= x + CARD_W && my >= y && my <= y + CARD_H) {
                selected = clans.get(i);
                return true;
            }
        }

        int statusY = gridY + gH + 12;
        int btnY    = statusY + 10;
        int bw      = 104;
        if (selected != null
                && mx >= cx - bw / 2 && mx <= cx + bw / 2
                && my >= btnY && my <= btnY + 18) {
            // Sends the chosen clan's id to the server, then hands null to the client to leave
            // this screen, so the choice cannot be revised here afterwards.
            NetworkHandler.sendServer(new C2SClanSelect(selected.getId()));
            this.f_96541_.m_91152_(null);
            return true;
        }

        return false;
    }
}
