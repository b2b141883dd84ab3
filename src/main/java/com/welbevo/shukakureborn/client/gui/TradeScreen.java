/*
 * Draws a custom two-sided trade window over a TradeMenu: menu slots 0–5 are framed as the local
 * offer, 6–11 as the other side's offer, and every slot from 12 on as inventory. Panels, buttons
 * and slot frames are all painted at fixed offsets from the window's top-left corner. The confirm
 * and cancel buttons are not widgets; the click handler hit-tests the same rectangles and passes
 * the menu's f_38840_ and a button number to f_91072_.m_105208_. Two public static flags hold the
 * confirmation state; they are reset on setup and pick the accent colours and labels.
 */
package com.welbevo.shukakureborn.client.gui;

import com.welbevo.shukakureborn.common.menu.TradeMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

public class TradeScreen extends AbstractContainerScreen<TradeMenu> {

    /**
     * Window size, copied into f_97726_ and f_97727_; every offset below assumes this 256 x 246
     * box.
     */
    private static final int BG_W = 256;
    private static final int BG_H = 246;

    /**
     * Colours are ARGB ints, with alpha in the top byte.
     */
    private static final int TEXT = 0xFFE4DED0;
    private static final int TEXT_DIM = 0xFF9E9A91;

    private static final int ROOT_BG = 0xF00B0E13;
    private static final int PANEL = 0x8013161D;
    private static final int PANEL_STRONG = 0xD90D1015;
    private static final int BORDER = 0xFF30343C;
    private static final int LINE = 0xFF4A4D55;
    private static final int LINE_DIM = 0x663B4049;

    private static final int BASIC_ACCENT = 0xFF7D6127;
    private static final int MINE_ACCENT = 0xFF3DBE6E;
    private static final int THEIR_ACCENT = 0xFF7EC8E3;
    private static final int DANGER = 0xFFBE3D3D;

    private static final int SLOT_BG = 0xFF12151A;
    private static final int SLOT_HOVER = 0xFF18202A;
    private static final int SLOT_LOCKED = 0xFF101218;

    /**
     * The divider runs from 32 to 112, just covering the offer panels at 34 to 110.
     */
    private static final int CENTER_LINE_TOP = 32;
    private static final int CENTER_LINE_BOTTOM = 112;

    private static final int TITLE_Y = 11;

    private static final int HEADER_LINE_Y = 28;
    private static final int HEADER_ACCENT_X = 96;
    private static final int HEADER_ACCENT_W = 64;

    private static final int LEFT_PANEL_X = 8;
    /**
     * Mirrors the left margin: 138 + 110 = 248 = BG_W - 8.
     */
    private static final int RIGHT_PANEL_X = 138;
    private static final int OFFER_PANEL_Y = 34;
    private static final int OFFER_PANEL_W = 110;
    private static final int OFFER_PANEL_H = 76;

    private static final int OFFER_TITLE_Y = 6;

    /**
     * The status strip is measured up from the panel bottom: with a 76-px panel it spans 58 to 69
     * from the panel top.
     */
    private static final int OFFER_STATUS_BG_X = 8;
    private static final int OFFER_STATUS_BG_Y_FROM_BOTTOM = 18;
    private static final int OFFER_STATUS_BG_H = 11;
    private static final int OFFER_STATUS_TEXT_Y_FROM_BOTTOM = 17;

    private static final int MY_OFFER_STATUS_TEXT_DX = 0;
    private static final int MY_OFFER_STATUS_TEXT_DY = 3;
    private static final int THEIR_OFFER_STATUS_TEXT_DX = 0;
    private static final int THEIR_OFFER_STATUS_TEXT_DY = 3;

    private static final int CENTER_MARKER_BOX_X = 121;
    private static final int CENTER_MARKER_BOX_Y = 57;
    private static final int CENTER_MARKER_BOX_W = 14;
    private static final int CENTER_MARKER_BOX_H = 27;
    private static final int CENTER_MARKER_TEXT_X = 128;
    private static final int CENTER_MARKER_TEXT_Y = 66;
    private static final String CENTER_MARKER_TEXT = "";

    /**
     * The click handler reads these same constants, so the drawn and clickable areas match.
     */
    private static final int CONFIRM_BUTTON_X = 9;
    private static final int CANCEL_BUTTON_X = 139;
    private static final int ACTION_BUTTON_Y = 118;
    private static final int ACTION_BUTTON_W = 108;
    private static final int ACTION_BUTTON_H = 16;

    private static final int INVENTORY_PANEL_X = 8;
    /**
     * The panel ends at 240, leaving a 6-px margin inside the 246-px window.
     */
    private static final int INVENTORY_PANEL_Y = 140;
    private static final int INVENTORY_PANEL_W = 240;
    private static final int INVENTORY_PANEL_H = 100;

    private static final int INVENTORY_LABEL_X = 14;
    private static final int INVENTORY_LABEL_Y = 146;
    private static final int INVENTORY_LINE_X = 78;
    private static final int INVENTORY_LINE_Y = 150;

    private static final int SLOT_FRAME_OFFSET_X = -1;
    private static final int SLOT_FRAME_OFFSET_Y = -1;
    /**
     * Slot frames start 1 px above and left of the slot position, so 18 px cover the 16-px item
     * plus a 1-px edge on each side.
     */
    private static final int SLOT_FRAME_SIZE = 18;

    /**
     * Static, so the values are shared by every instance and readable from outside; myConfirmed is
     * flipped by the confirm button.
     */
    public static boolean myConfirmed = false;
    public static boolean theirConfirmed = false;

    public TradeScreen(TradeMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.f_97726_ = BG_W;
        this.f_97727_ = BG_H;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Clears any confirmation left over from an earlier trade window.
        myConfirmed = false;
        theirConfirmed = false;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        // Fills the background first; the superclass render then runs m_7286_ and the slots, and
        // m_280072_ is drawn last on top.
        this.m_280273_(g);
        super.m_88315_(g, mx, my, pt);
        this.m_280072_(g, mx, my);
    }

    @Override
    protected void m_7286_(GuiGraphics g, float pt, int mx, int my) {
        int x = this.f_97735_;
        int y = this.f_97736_;

        fillBorder(g, x, y, x + BG_W, y + BG_H, ROOT_BG, BORDER);

        // A 2-px divider centered on x = 128, covering columns 127 and 128.
        g.m_280509_(x + BG_W / 2 - 1, y + CENTER_LINE_TOP, x + BG_W / 2 + 1, y + CENTER_LINE_BOTTOM, LINE_DIM);

        renderHeader(g, x, y);
        renderOfferPanels(g, x, y, mx, my);
        renderActions(g, x, y, mx, my);
        renderInventoryArea(g, x, y, mx, my);
    }

    private void renderHeader(GuiGraphics g, int x, int y) {
        g.m_280137_(this.f_96547_, "Обмен", x + BG_W / 2, y + TITLE_Y, TEXT);
        // A full-width rule inset 12 px per side, then an accent segment from 96 to 160, centered
        // because 256 - 160 = 96.
        g.m_280509_(x + 12, y + HEADER_LINE_Y, x + BG_W - 12, y + HEADER_LINE_Y + 1, LINE_DIM);
        g.m_280509_(x + HEADER_ACCENT_X, y + HEADER_LINE_Y, x + HEADER_ACCENT_X + HEADER_ACCENT_W,
                y + HEADER_LINE_Y + 1, BASIC_ACCENT);
    }

    private void renderOfferPanels(GuiGraphics g, int x, int y, int mx, int my) {
        int leftX = x + LEFT_PANEL_X;
        int rightX = x + RIGHT_PANEL_X;
        int panelY = y + OFFER_PANEL_Y;

        drawOfferPanel(g, leftX, panelY, OFFER_PANEL_W, OFFER_PANEL_H,
                "Ваше предложение", MINE_ACCENT, myConfirmed,
                MY_OFFER_STATUS_TEXT_DX, MY_OFFER_STATUS_TEXT_DY);
        drawOfferPanel(g, rightX, panelY, OFFER_PANEL_W, OFFER_PANEL_H,
                trim(f_97732_.otherName, 14), THEIR_ACCENT, theirConfirmed,
                THEIR_OFFER_STATUS_TEXT_DX, THEIR_OFFER_STATUS_TEXT_DY);

        for (int i = 0; i < 6; i++) {
            Slot slot = f_97732_.f_38839_.get(i);
            // Slot coordinates are relative to the window, so the frame is offset by the window
            // corner and moved back 1 px.
            int sx = x + slot.f_40220_ - 1;
            int sy = y + slot.f_40221_ - 1;
            drawSlot(g, sx, sy, MINE_ACCENT, myConfirmed, contains(mx, my, sx, sy, SLOT_FRAME_SIZE, SLOT_FRAME_SIZE));
        }

        for (int i = 6; i < 12; i++) {
            Slot slot = f_97732_.f_38839_.get(i);
            int sx = x + slot.f_40220_ - 1;
            int sy = y + slot.f_40221_ - 1;
            drawSlot(g, sx, sy, THEIR_ACCENT, theirConfirmed, contains(mx, my, sx, sy, SLOT_FRAME_SIZE, SLOT_FRAME_SIZE));
        }

        // Once both sides are confirmed the marker uses the solid local accent; otherwise it
        // cycles between two colours with pulse().
        int arrowColor = myConfirmed && theirConfirmed
                ? MINE_ACCENT
                : lerpColor(0xFF55585F, BASIC_ACCENT, pulse());
        fillBorder(g, x + CENTER_MARKER_BOX_X, y + CENTER_MARKER_BOX_Y,
                x + CENTER_MARKER_BOX_X + CENTER_MARKER_BOX_W,
                y + CENTER_MARKER_BOX_Y + CENTER_MARKER_BOX_H,
                0xFF10141B, BORDER);
        g.m_280137_(this.f_96547_, CENTER_MARKER_TEXT, x + CENTER_MARKER_TEXT_X,
                y + CENTER_MARKER_TEXT_Y, arrowColor);
    }

    private void drawOfferPanel(GuiGraphics g, int x, int y, int w, int h,
            String title, int accent, boolean confirmed, int statusTextDx, int statusTextDy) {
        fillBorder(g, x, y, x + w, y + h, PANEL, confirmed ? accent : BORDER);
        // Both the border and the bottom underline switch to the accent colour when confirmed.
        g.m_280509_(x + 2, y + h - 3, x + w - 2, y + h - 2, confirmed ? accent : LINE);
        g.m_280137_(this.f_96547_, title, x + w / 2, y + OFFER_TITLE_Y, confirmed ? TEXT : TEXT_DIM);
        // The strip runs from x + 8 to x + w - 8 and from y + h - 18 to y + h - 7.
        g.m_280509_(x + OFFER_STATUS_BG_X, y + h - OFFER_STATUS_BG_Y_FROM_BOTTOM,
                x + w - OFFER_STATUS_BG_X, y + h - OFFER_STATUS_BG_Y_FROM_BOTTOM + OFFER_STATUS_BG_H,
                0xAA10141B);
        // With dy = 3 the status text sits at y + h - 14, inside the strip.
        g.m_280137_(this.f_96547_, confirmed ? "Подтверждено" : "Ожидание",
                x + w / 2 + statusTextDx, y + h - OFFER_STATUS_TEXT_Y_FROM_BOTTOM + statusTextDy,
                confirmed ? accent : TEXT_DIM);
    }

    private void renderActions(GuiGraphics g, int x, int y, int mx, int my) {
        // Hover uses the same rectangles as the click handler, so highlight and hit area match.
        boolean confirmHover = contains(mx, my, x + CONFIRM_BUTTON_X, y + ACTION_BUTTON_Y,
                ACTION_BUTTON_W, ACTION_BUTTON_H);
        boolean cancelHover = contains(mx, my, x + CANCEL_BUTTON_X, y + ACTION_BUTTON_Y,
                ACTION_BUTTON_W, ACTION_BUTTON_H);
        drawButton(g, x + CONFIRM_BUTTON_X, y + ACTION_BUTTON_Y, ACTION_BUTTON_W, ACTION_BUTTON_H,
                myConfirmed ? "Снять" : "Подтвердить", MINE_ACCENT, confirmHover, myConfirmed);
        drawButton(g, x + CANCEL_BUTTON_X, y + ACTION_BUTTON_Y, ACTION_BUTTON_W, ACTION_BUTTON_H,
                "Отмена", DANGER, cancelHover, false);
    }

    private void drawButton(GuiGraphics g, int x, int y, int w, int h, String text, int accent,
            boolean hover, boolean active) {
        // The active state wins over hover for the fill, and either one switches the border to the
        // accent.
        int bg = active ? 0xFF18201B : hover ? 0xFF171C24 : 0xFF10141B;
        fillBorder(g, x, y, x + w, y + h, bg, active || hover ? accent : BORDER);
        g.m_280509_(x + 2, y + h - 3, x + w - 2, y + h - 2, accent);
        // The label is cut to 18 characters and set 4 px down inside the 16-px button.
        g.m_280137_(this.f_96547_, trim(text, 18), x + w / 2, y + 4, active ? accent : TEXT);
    }

    private void renderInventoryArea(GuiGraphics g, int x, int y, int mx, int my) {
        fillBorder(g, x + INVENTORY_PANEL_X, y + INVENTORY_PANEL_Y,
                x + INVENTORY_PANEL_X + INVENTORY_PANEL_W,
                y + INVENTORY_PANEL_Y + INVENTORY_PANEL_H, PANEL_STRONG, BORDER);
        g.m_280056_(this.f_96547_, "Инвентарь", x + INVENTORY_LABEL_X, y + INVENTORY_LABEL_Y, TEXT_DIM, false);
        // The rule runs from x + 78 to x + 242, ending 6 px before the panel's right edge.
        g.m_280509_(x + INVENTORY_LINE_X, y + INVENTORY_LINE_Y, x + INVENTORY_PANEL_X + 234,
                y + INVENTORY_LINE_Y + 1, LINE_DIM);

        // Everything after the first twelve slots is framed as inventory, which relies on the menu
        // listing the offer slots first.
        for (int i = 12; i < f_97732_.f_38839_.size(); i++) {
            Slot slot = f_97732_.f_38839_.get(i);
            int sx = x + slot.f_40220_ - 1;
            int sy = y + slot.f_40221_ - 1;
            drawInventorySlot(g, sx, sy, contains(mx, my, sx, sy, SLOT_FRAME_SIZE, SLOT_FRAME_SIZE));
        }
    }

    private void drawSlot(GuiGraphics g, int x, int y, int accent, boolean confirmed, boolean hover) {
        int bg = confirmed ? 0xFF18201B : hover ? SLOT_HOVER : SLOT_BG;
        fillBorder(g, x, y, x + 18, y + 18, bg, confirmed ? accent : 0xFF3B4049);
        // A confirmed slot also gets an accent underline 1 px thick near its bottom.
        if (confirmed) g.m_280509_(x + 2, y + 15, x + 16, y + 16, accent);
    }

    private void drawInventorySlot(GuiGraphics g, int x, int y, boolean hover) {
        fillBorder(g, x, y, x + 18, y + 18, hover ? SLOT_HOVER : SLOT_LOCKED, hover ? LINE : BORDER);
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        int x = this.f_97735_;
        int y = this.f_97736_;
        if (contains((int) mx, (int) my, x + CONFIRM_BUTTON_X, y + ACTION_BUTTON_Y,
                ACTION_BUTTON_W, ACTION_BUTTON_H)) {
            // Sends 0 when not confirmed and 2 when confirmed, then flips the local flag at once.
            // A first click sends 0 and shows confirmed; a second sends 2 and clears it.
            f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, myConfirmed ? 2 : 0);
            myConfirmed = !myConfirmed;
            return true;
        }
        if (contains((int) mx, (int) my, x + CANCEL_BUTTON_X, y + ACTION_BUTTON_Y,
                ACTION_BUTTON_W, ACTION_BUTTON_H)) {
            // Cancel sends 1 and leaves both flags as they are.
            f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, 1);
            return true;
        }
        // Clicks outside both buttons go to the superclass, which handles the slots.
        return super.m_6375_(mx, my, button);
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mx, int my) {}

    private static void fillBorder(GuiGraphics g, int x1, int y1, int x2, int y2, int fill, int border) {
        // Fills the whole rectangle, then draws four 1-px edges inside it. x2 and y2 are
        // exclusive, so (0, 0, 18, 18) has edges at rows 0 and 17.
        g.m_280509_(x1, y1, x2, y2, fill);
        g.m_280509_(x1, y1, x2, y1 + 1, border);
        g.m_280509_(x1, y2 - 1, x2, y2, border);
        g.m_280509_(x1, y1, x1 + 1, y2, border);
        g.m_280509_(x2 - 1, y1, x2, y2, border);
    }

    private static boolean contains(int mx, int my, int x, int y, int w, int h) {
        // Half-open bounds: mx == x + w counts as outside, matching the exclusive right edge used
        // in fillBorder.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    private static int lerpColor(int a, int b, float t) {
        // Interpolates red, green and blue separately and truncates to int, then forces full
        // alpha: a channel going from 100 to 200 at t = 0.25 gives 125.
        int ar = (a >> 16) & 0xFF, ag = (a >> 8) & 0xFF, ab = a & 0xFF;
        int br = (b >> 16) & 0xFF, bg = (b >> 8) & 0xFF, bb = b & 0xFF;
        return 0xFF000000
             | ((int)(ar + (br - ar) * t) << 16)
             | ((int)(ag + (bg - ag) * t) << 8)
             | (int)(ab + (bb - ab) * t);
    }

    private static float pulse() {
        // Maps a sine of wall-clock time into 0..1; with 0.0018 per ms one cycle takes about 3.5
        // s.
        return (float)(Math.sin(System.currentTimeMillis() * 0.0018) * 0.5 + 0.5);
    }

    private static String trim(String value, int maxChars) {
        // Keeps the result at maxChars: with 14, a 20-character name becomes its first 11
        // characters plus "...". Math.max keeps the cut valid for limits below 3, and null becomes
        // an empty string.
        if (value != null && value.length() > maxChars) {
            return value.substring(0, Math.max(0, maxChars - 3)) + "...";
        }
        return value == null ? "" : value;
    }
}
