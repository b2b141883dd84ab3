/*
 * Builds a character customisation editor whose seven rows each cycle one appearance option, with
 * three sliders that set a packed pupil colour and a rotatable preview of the local player.
 * Selections live as array indices in the screen, where -1 means "not chosen". Every edit runs
 * through markDirtyAndSync, which writes the choices into the player's NinjaData capability,
 * clears the SkinGenerator cache and sends a C2SUpdateCustomization packet. The m_7856_ override
 * loads from the capability before applying or building sliders. For 20 ticks, or until the first
 * edit, m_86600_ keeps reloading so that late capability data still shows. The editor is drawn in
 * a fixed 325×600 space scaled to the window, and mouse input is mapped back into that space.
 */
package com.welbevo.shukakureborn.client.gui;

import com.mojang.math.Axis;
import com.welbevo.shukakureborn.client.renderer.texture.SkinGenerator;
import com.welbevo.shukakureborn.common.capability.NinjaData;
import com.welbevo.shukakureborn.common.capability.NinjaDataProvider;
import com.welbevo.shukakureborn.common.network.C2SUpdateCustomization;
import com.welbevo.shukakureborn.common.network.NetworkHandler;

import java.util.function.IntConsumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

/**
 * Row index i (0..6) is the shared key for every switch below, so a new row needs an options
 * array, a label, and a case in each switch, plus the load, apply and sync code.
 */
public class CharacterCreationScreen extends Screen {

    // ── Texture options ──
    private static final String[] SKIN_OPTIONS = {"skin1"};
    /**
     * Row 1; stored in the capability through setEyeShape/getEyeShape and sent as the second
     * packet argument.
     */
    private static final String[] SCLERA_OPTIONS = {"eye_0", "eye_1", "eye_2", "eye_3"};
    /**
     * Row 2; note that the packet takes this value after hair and the two fixed empty strings, not
     * in row order.
     */
    private static final String[] EYE_MODEL_OPTIONS = {"eye1", "eye2", "iris_test"};
    private static final String[] HAIR_OPTIONS = {"hair1"};
    private static final String[] MOUTH_OPTIONS = {"mouth_0", "mouth_1", "mouth_2", "mouth_3"};
    private static final String[] NOSE_OPTIONS = {"nose_0", "nose_1", "nose_2", "nose_3"};
    private static final String[] SCAR_OPTIONS = {"scars_0", "scars_1", "scars_2", "scars_3"};

    /**
     * The order here fixes which row maps to which index field in getRowIndex and cycleRow.
     */
    private static final String[] ROW_LABELS = {"КОЖА", "СКЛЕРА", "ГЛАЗА 3D", "ВОЛОСЫ", "РОТ", "НОС", "ШРАМЫ"};
    /**
     * Seven rows; the last row (index 6) sits at y 38 + 6*70 = 458, and the label and slider
     * layout are derived from that.
     */
    private static final int ROW_COUNT = ROW_LABELS.length;

    // ── Layout metrics ──
    private static final int BG_W = 325;
    /**
     * Unscaled panel height; editorScale divides the usable window height by this.
     */
    private static final int BG_H = 600;
    private static final int NODE_SIZE = 38;
    private static final int NODE_X = 5;
    private static final int CAT_X = 55;
    private static final int CAT_W = 207;
    private static final int CAT_H = 42;
    private static final int ARROW_W = 90;
    private static final int ARROW_H = 16;
    private static final int ARROW_GAP = 4;
    /**
     * Row i's category box starts at 38 + 70*i in editor space, e.g. row 1 at 108 with its arrows
     * at 108 + 42 + 4 = 154.
     */
    private static final int ROW_Y_FIRST = 38;
    private static final int ROW_Y_STEP = 70;

    // ── Colors ──
    private static final int COL_PANEL = 0xF00B0E13;
    private static final int COL_BORDER = 0xFF2B3038;
    /**
     * Colour of the vertical connector drawn behind the row nodes.
     */
    private static final int COL_LINE = 0xFF4A4D55;
    private static final int COL_TEXT = 0xFFE4DED0;
    private static final int COL_TEXT_DIM = 0xFF9E9A91;
    private static final int COL_NODE_ACT_BG = 0xFF18201B;
    private static final int COL_NODE_ACT_BDR = 0xFF8B6C14;
    private static final int COL_NODE_INACT_BG = 0xFF12151A;
    private static final int COL_NODE_INACT_BDR = 0xFF3B4049;
    private static final int COL_CAT_BG = 0xFF0F1318;
    private static final int COL_ARROW_BG = 0xFF14191F;
    /**
     * Arrow fill while the mouse, mapped into editor space, is over it.
     */
    private static final int COL_ARROW_HOV = 0xFF1E2530;

    /** Set to true during development to allow closing without a saved choice. */
    private static final boolean DEV_ALLOW_CLOSE = true;

    // ── State ──
    private int skinIndex = 0;
    /**
     * Unlike skinIndex, which starts at 0 and never goes below it, these indices use -1, which the
     * previews and packets turn into an empty string.
     */
    private int scleraIndex = -1;     // -1 = not chosen
    private int eyeModelIndex = -1;
    private int hairIndex = -1;
    private int mouthIndex = -1;
    private int noseIndex = -1;
    private int scarsIndex = -1;
    /**
     * Set by any skin-row click or by loading a non-empty skin; canClose depends on it.
     */
    private boolean skinSelected = false;
    /**
     * Yaw in degrees applied to the preview model only, kept in [0, 360) by wrapYaw.
     */
    private float playerYaw = 180f;
    /**
     * Pupil components, each 0..255, packed as 0xRRGGBB for the capability and the packet.
     */
    private int pupilR = 0;
    private int pupilG = 0;
    private int pupilB = 0;

    /**
     * Kept only so the colour swatch can be placed under the slider row.
     */
    private AbstractSliderButton rSlider;

    /**
     * Once true, the warm-up reload stops, and the m_7379_ override sends one more sync.
     */
    private boolean dirty = false;
    /** Number of ticks after opening during which the selection is reloaded from the capability until the user edits something. */
    private int syncWarmupTicks = 20;

    public CharacterCreationScreen() {
        super(Component.m_237119_());
    }

    @Override
    public boolean m_6913_() {
        return canClose();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * Does nothing unless canClose holds. Otherwise it syncs pending edits, runs the superclass
     * path, then opens ClanSelectScreen if the capability reports no clan.
     */
    @Override
    public void m_7379_() {
        if (canClose()) {
            if (dirty) {
                syncCustomizationToServer();
            }
            super.m_7379_();
            // A player still without a clan picks one next.
            LocalPlayer player = this.f_96541_.f_91074_;
            // orElse(true) treats a missing capability as "has a clan", so no clan screen follows
            // in that case.
            if (player != null && !player.getCapability(NinjaDataProvider.CAPABILITY).map(NinjaData::hasClan).orElse(true)) {
                this.f_96541_.m_91152_(new ClanSelectScreen());
            }
        }
    }

    /**
     * Order matters: load first so the preview and the sliders' starting positions reflect saved
     * values.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();
        loadSelectionFromCapability();
        // Apply loaded customization immediately so the preview model
        // has values before it renders for the first time.
        applyPreview();
        initSliders();
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // Post-decrement with 20 gives 20 reload ticks, because the check sees 20..1. The !dirty
        // test short-circuits, so the counter stops changing after the first edit.
        if (!dirty && syncWarmupTicks-- > 0) {
            // Keep picking up capability data that may arrive shortly after opening.
            loadSelectionFromCapability();
            applyPreview();
        }
    }

    /**
     * Places the sliders in screen space by scaling editor coordinates. At scale 1, srcSY = 458 +
     * 42 + 4 + 16 + 22 = 542 and sw = round(207/3) - 3 = 66, so G sits 70 px and B sits 140 px
     * right of R.
     */
    private void initSliders() {
        float s = editorScale();
        int ox = editorX(), oy = editorY();
        int srcSY = ROW_Y_FIRST + (ROW_COUNT - 1) * ROW_Y_STEP + CAT_H + ARROW_GAP + ARROW_H + 22;
        int sy = oy + Math.round(srcSY * s);
        int sx = ox + Math.round(CAT_X * s);
        int sw = Math.round(CAT_W * s / 3f) - 3;

        // Each value change from a slider updates its component and then goes through the same
        // preview and sync path as the arrows.
        this.rSlider = m_142416_(makeSlider(sx, sy, sw, "R", pupilR, v -> {
            pupilR = v;
            markDirtyAndSync();
        }));

        m_142416_(makeSlider(sx + sw + 4, sy, sw, "G", pupilG, v -> {
            pupilG = v;
            markDirtyAndSync();
        }));

        m_142416_(makeSlider(sx + (sw + 4) * 2, sy, sw, "B", pupilB, v -> {
            pupilB = v;
            markDirtyAndSync();
        }));
    }

    /**
     * The slider holds initial/255 (e.g. 128 → 0.502). Both the label and the callback convert
     * back with Math.round(f_93577_ * 255), giving 128 again.
     */
    private static AbstractSliderButton makeSlider(int x, int y, int w, String label, int initial,
                                                    IntConsumer onChange) {
        return new AbstractSliderButton(x, y, w, ARROW_H, Component.m_237119_(), initial / 255.0) {
            {
                // Runs in the instance initialiser so the label shows the starting value before
                // any interaction.
                m_5695_();
            }

            @Override
            protected void m_5695_() {
                m_93666_(Component.m_237113_(label + ": " + (int) Math.round(this.f_93577_ * 255.0)));
            }

            @Override
            protected void m_5697_() {
                onChange.accept((int) Math.round(this.f_93577_ * 255.0));
            }
        };
    }

    /**
     * Mouse coordinates are mapped into editor space for hover tests. For example, with s = 0.8
     * and ox = 20, mx = 100 becomes round(80 / 0.8) = 100.
     */
    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        float s = editorScale();
        int ox = editorX(), oy = editorY();
        int dmx = Math.round((mx - ox) / s);
        int dmy = Math.round((my - oy) / s);

        // The pose is pushed, moved to the editor origin and scaled, so all panel drawing below
        // uses unscaled editor coordinates until the matching pop.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(ox, oy, 0.0F);
        g.m_280168_().m_85841_(s, s, 1.0F);

        fillBorder(g, 0, 0, BG_W, BG_H, COL_PANEL, COL_BORDER);
        // x 162 is about half of BG_W; the row texts use 158, the centre of the category box (55 +
        // 207/2).
        g.m_280137_(this.f_96547_, "Создание персонажа", 162, 18, COL_TEXT);
        g.m_280509_(92, 30, 232, 31, COL_BORDER);
        renderTreeLine(g);
        renderAllRows(g, dmx, dmy);

        // Same base as the slider y but 12 px higher: 458 + 42 + 4 + 16 + 10 = 530, so the label
        // sits just above the sliders.
        int labelY = ROW_Y_FIRST + (ROW_COUNT - 1) * ROW_Y_STEP + CAT_H + ARROW_GAP + ARROW_H + 10;
        g.m_280056_(this.f_96547_, "Цвет глаз:", CAT_X, labelY, COL_TEXT_DIM, false);

        g.m_280168_().m_85849_();

        // Drawn after the pop, so the player model and swatch use real screen coordinates rather
        // than the scaled editor space.
        renderPlayer(g);
        renderPupilColorPreview(g);
        super.m_88315_(g, mx, my, pt);
    }

    /**
     * Per row: the box spans rowY..rowY+42, the node is offset 2 px down, and the arrows sit 4 px
     * below the box. For row 1 that gives box 108, node 110, arrows 154.
     */
    private void renderAllRows(GuiGraphics g, int dmx, int dmy) {
        for (int i = 0; i < ROW_COUNT; i++) {
            int rowY = ROW_Y_FIRST + i * ROW_Y_STEP;
            int arrowY = rowY + CAT_H + ARROW_GAP;
            int nodeY = rowY + 2;
            // Row 0 always counts as active; the others only when their index is not -1.
            boolean active = isRowActive(i);

            fillBorder(g, NODE_X, nodeY, NODE_X + NODE_SIZE, nodeY + NODE_SIZE,
                    active ? COL_NODE_ACT_BG : COL_NODE_INACT_BG,
                    active ? COL_NODE_ACT_BDR : COL_NODE_INACT_BDR);

            fillBorder(g, CAT_X, rowY, CAT_X + CAT_W, rowY + CAT_H,
                    COL_CAT_BG, COL_BORDER);
            g.m_280137_(this.f_96547_, ROW_LABELS[i], 158, rowY + 6, COL_TEXT);

            int curIdx = getRowIndex(i);
            // Shows e.g. "eye_2  3 / 4" for scleraIndex 2, or the "not chosen" text for -1.
            String sub = curIdx >= 0
                    ? getRowValueLabel(i) + "  " + (curIdx + 1) + " / " + getRowLength(i)
                    : "не выбрано";
            g.m_280137_(this.f_96547_, sub, 158, rowY + 22, COL_TEXT_DIM);

            boolean lhov = inside(dmx, dmy, CAT_X, arrowY, ARROW_W, ARROW_H);
            fillBorder(g, CAT_X, arrowY, CAT_X + ARROW_W, arrowY + ARROW_H,
                    lhov ? COL_ARROW_HOV : COL_ARROW_BG, COL_BORDER);
            // x 100 is the centre of the left arrow (55 + 90/2).
            g.m_280137_(this.f_96547_, "<", 100, arrowY + 6, COL_TEXT);

            // The right arrow is right-aligned in the box: 55 + 207 - 90 = 172, with its glyph
            // centred at 217.
            int rax = CAT_X + CAT_W - ARROW_W;
            boolean rhov = inside(dmx, dmy, rax, arrowY, ARROW_W, ARROW_H);
            fillBorder(g, rax, arrowY, rax + ARROW_W, arrowY + ARROW_H,
                    rhov ? COL_ARROW_HOV : COL_ARROW_BG, COL_BORDER);
            g.m_280137_(this.f_96547_, ">", rax + ARROW_W / 2, arrowY + 6, COL_TEXT);
        }
    }

    /**
     * Runs from the centre of the first node (38 + 19 + 2 = 59) to the centre of the last (59 +
     * 6*70 = 479).
     */
    private void renderTreeLine(GuiGraphics g) {
        int cx = NODE_X + NODE_SIZE / 2;
        int top = ROW_Y_FIRST + NODE_SIZE / 2 + 2;
        int bot = top + (ROW_COUNT - 1) * ROW_Y_STEP;
        g.m_280315_(cx, top, bot, COL_LINE);
    }

    /**
     * Spans the three sliders plus their two 4 px gaps. A 1 px border comes from filling a larger
     * rectangle first, and the alpha byte is forced to opaque so black (0,0,0) still shows.
     */
    private void renderPupilColorPreview(GuiGraphics g) {
        if (rSlider == null) return;
        int px = rSlider.m_252754_();
        int py = rSlider.m_252907_() + ARROW_H + 4;
        int pw = rSlider.m_5711_() * 3 + 8;
        g.m_280509_(px - 1, py - 1, px + pw + 1, py + 11, COL_BORDER);
        g.m_280509_(px, py, px + pw, py + 10, 0xFF000000 | (pupilR << 16) | (pupilG << 8) | pupilB);
    }

    /**
     * The player's body, head and yaw fields, current and previous, are overwritten so the preview
     * faces playerYaw. They are then restored, so the live entity keeps its real rotation after
     * drawing.
     */
    private void renderPlayer(GuiGraphics g) {
        if (f_96541_ == null || f_96541_.f_91074_ == null) return;
        LocalPlayer player = f_96541_.f_91074_;
        float oBodyRot = player.f_20883_;
        float oBodyRotO = player.f_20884_;
        float oYRot = player.m_146908_();
        float oYRotO = player.f_19859_;
        float oHRot = player.f_20885_;
        float oHRotO = player.f_20886_;
        player.f_20883_ = playerYaw;
        player.f_20884_ = playerYaw;
        player.m_146922_(playerYaw);
        player.f_19859_ = playerYaw;
        player.f_20885_ = playerYaw;
        player.f_20886_ = playerYaw;
        int x = (int) (f_96543_ * 0.64f);
        int y = (int) (f_96544_ * 0.82f);
        // Size grows with window height but never drops below 55; e.g. height 480 gives 160.
        int s = Math.max(55, f_96544_ / 3);
        InventoryScreen.m_280432_(g, x, y, s,
                Axis.f_252403_.m_252977_(180f),
                Axis.f_252529_.m_252977_(0f), player);
        player.f_20883_ = oBodyRot;
        player.f_20884_ = oBodyRotO;
        player.m_146922_(oYRot);
        player.f_19859_ = oYRotO;
        player.f_20885_ = oHRot;
        player.f_20886_ = oHRotO;
    }

    /**
     * Left button only. The click is mapped into editor space with the same inverse scale and
     * tested against each row's two arrows; a hit cycles that row and consumes the click. Anything
     * else goes to the superclass, which is how the sliders receive clicks.
     */
    @Override
    public boolean m_6375_(double mx, double my, int button) {
        if (button != 0) return false;
        float s = editorScale();
        double dmx = (mx - editorX()) / s;
        double dmy = (my - editorY()) / s;

        for (int i = 0; i < ROW_COUNT; i++) {
            int arrowY = ROW_Y_FIRST + i * ROW_Y_STEP + CAT_H + ARROW_GAP;
            if (inside(dmx, dmy, CAT_X, arrowY, ARROW_W, ARROW_H)) {
                cycleRow(i, -1);
                return true;
            }
            int rax = CAT_X + CAT_W - ARROW_W;
            if (inside(dmx, dmy, rax, arrowY, ARROW_W, ARROW_H)) {
                cycleRow(i, +1);
                return true;
            }
        }
        return super.m_6375_(mx, my, button);
    }

    /**
     * The superclass gets the drag first, so dragging a slider does not spin the model. Any other
     * left drag turns it 1.2° per pixel of horizontal movement.
     */
    @Override
    public boolean m_7979_(double mx, double my, int button, double dx, double dy) {
        if (super.m_7979_(mx, my, button, dx, dy)) return true;
        if (button == 0) {
            playerYaw = wrapYaw(playerYaw + (float) dx * 1.2f);
            return true;
        }
        return false;
    }

    /**
     * The default 0 and the defaults below are only reached for indices outside 0..6.
     */
    private int getRowIndex(int row) {
        return switch (row) {
            case 0 -> skinIndex;
            case 1 -> scleraIndex;
            case 2 -> eyeModelIndex;
            case 3 -> hairIndex;
            case 4 -> mouthIndex;
            case 5 -> noseIndex;
            case 6 -> scarsIndex;
            default -> 0;
        };
    }

    private int getRowLength(int row) {
        return switch (row) {
            case 0 -> SKIN_OPTIONS.length;
            case 1 -> SCLERA_OPTIONS.length;
            case 2 -> EYE_MODEL_OPTIONS.length;
            case 3 -> HAIR_OPTIONS.length;
            case 4 -> MOUTH_OPTIONS.length;
            case 5 -> NOSE_OPTIONS.length;
            case 6 -> SCAR_OPTIONS.length;
            default -> 1;
        };
    }

    /**
     * Returns "" for -1 so the caller never indexes an array with it.
     */
    private String getRowValueLabel(int row) {
        int idx = getRowIndex(row);
        if (idx < 0) return "";
        return switch (row) {
            case 0 -> SKIN_OPTIONS[idx];
            case 1 -> SCLERA_OPTIONS[idx];
            case 2 -> EYE_MODEL_OPTIONS[idx];
            case 3 -> HAIR_OPTIONS[idx];
            case 4 -> MOUTH_OPTIONS[idx];
            case 5 -> NOSE_OPTIONS[idx];
            case 6 -> SCAR_OPTIONS[idx];
            default -> "";
        };
    }

    private boolean isRowActive(int row) {
        return switch (row) {
            case 0 -> true;
            case 1 -> scleraIndex >= 0;
            case 2 -> eyeModelIndex >= 0;
            case 3 -> hairIndex >= 0;
            case 4 -> mouthIndex >= 0;
            case 5 -> noseIndex >= 0;
            case 6 -> scarsIndex >= 0;
            default -> false;
        };
    }

    /**
     * Cycling wraps through -1 on optional rows but not on the skin row. Sclera (length 4) goes
     * from 3 with +1 to -1, and from -1 with -1 to -2, which wraps to 3. Skin (length 1, min 0)
     * always stays at 0.
     */
    private void cycleRow(int row, int dir) {
        int len = getRowLength(row);
        int min = row == 0 ? 0 : -1;
        int next = getRowIndex(row) + dir;
        if (next >= len) next = min;
        if (next < min) next = len - 1;
        switch (row) {
            // Any skin arrow click counts as a skin choice, even if the index does not change.
            case 0 -> { skinIndex = next; skinSelected = true; }
            case 1 -> scleraIndex = next;
            case 2 -> eyeModelIndex = next;
            case 3 -> hairIndex = next;
            case 4 -> mouthIndex = next;
            case 5 -> noseIndex = next;
            case 6 -> scarsIndex = next;
        }
        markDirtyAndSync();
    }

    /**
     * With DEV_ALLOW_CLOSE true this always holds; otherwise a skin must have been chosen or
     * loaded.
     */
    private boolean canClose() {
        return DEV_ALLOW_CLOSE || skinSelected;
    }

    /**
     * dirty is set first so the warm-up reload cannot overwrite the new choice; the capability is
     * then updated before the packet is sent.
     */
    private void markDirtyAndSync() {
        dirty = true;
        applyPreview();
        syncCustomizationToServer();
    }

    /**
     * Writes the screen's selections into the client-side capability, with "" for unset rows. It
     * then clears the SkinGenerator cache entry for this player's m_20148_ so the composed skin is
     * rebuilt with the new parts.
     */
    private void applyPreview() {
        if (f_96541_ == null || f_96541_.f_91074_ == null) return;
        f_96541_.f_91074_.getCapability(NinjaDataProvider.CAPABILITY).ifPresent(cap -> {
            cap.setSkinTexture(SKIN_OPTIONS[skinIndex]);
            cap.setEyeShape(scleraIndex >= 0 ? SCLERA_OPTIONS[scleraIndex] : "");
            cap.setEyeModel(eyeModelIndex >= 0 ? EYE_MODEL_OPTIONS[eyeModelIndex] : "");
            cap.setHairModel(hairIndex >= 0 ? HAIR_OPTIONS[hairIndex] : "");
            cap.setMouthTexture(mouthIndex >= 0 ? MOUTH_OPTIONS[mouthIndex] : "");
            cap.setNoseTexture(noseIndex >= 0 ? NOSE_OPTIONS[noseIndex] : "");
            cap.setScarsTexture(scarsIndex >= 0 ? SCAR_OPTIONS[scarsIndex] : "");
            cap.setPupilColor((pupilR << 16) | (pupilG << 8) | pupilB);
            SkinGenerator.clearCache(f_96541_.f_91074_.m_20148_());
        });
    }

    /**
     * Only non-empty stored values change an index; a string not found in its array leaves the
     * index as it was. The pupil colour is always unpacked, e.g. 0x3366CC gives R 51, G 102, B
     * 204.
     */
    private void loadSelectionFromCapability() {
        if (f_96541_ == null || f_96541_.f_91074_ == null) return;
        f_96541_.f_91074_.getCapability(NinjaDataProvider.CAPABILITY).ifPresent(cap -> {
            String sk = cap.getSkinTexture();
            if (sk != null && !sk.isEmpty()) {
                for (int i = 0; i < SKIN_OPTIONS.length; i++) {
                    if (SKIN_OPTIONS[i].equals(sk)) { skinIndex = i; break; }
                }
                // A non-empty stored skin marks the skin as chosen even when it matches no entry
                // in SKIN_OPTIONS.
                skinSelected = true;
            }
            String sc = cap.getEyeShape();
            if (sc != null && !sc.isEmpty()) {
                for (int i = 0; i < SCLERA_OPTIONS.length; i++) {
                    if (SCLERA_OPTIONS[i].equals(sc)) { scleraIndex = i; break; }
                }
            }
            String em = cap.getEyeModel();
            if (em != null && !em.isEmpty()) {
                for (int i = 0; i < EYE_MODEL_OPTIONS.length; i++) {
                    if (EYE_MODEL_OPTIONS[i].equals(em)) { eyeModelIndex = i; break; }
                }
            }
            String hr = cap.getHairModel();
            if (hr != null && !hr.isEmpty()) {
                for (int i = 0; i < HAIR_OPTIONS.length; i++) {
                    if (HAIR_OPTIONS[i].equals(hr)) { hairIndex = i; break; }
                }
            }
            String mo = cap.getMouthTexture();
            if (mo != null && !mo.isEmpty()) {
                for (int i = 0; i < MOUTH_OPTIONS.length; i++) {
                    if (MOUTH_OPTIONS[i].equals(mo)) { mouthIndex = i; break; }
                }
            }
            String no = cap.getNoseTexture();
            if (no != null && !no.isEmpty()) {
                for (int i = 0; i < NOSE_OPTIONS.length; i++) {
                    if (NOSE_OPTIONS[i].equals(no)) { noseIndex = i; break; }
                }
            }
            String sr = cap.getScarsTexture();
            if (sr != null && !sr.isEmpty()) {
                for (int i = 0; i < SCAR_OPTIONS.length; i++) {
                    if (SCAR_OPTIONS[i].equals(sr)) { scarsIndex = i; break; }
                }
            }
            int packed = cap.getPupilColor();
            pupilR = (packed >> 16) & 0xFF;
            pupilG = (packed >> 8) & 0xFF;
            pupilB = packed & 0xFF;
        });
    }

    /**
     * Skipped when there is no player or m_91403_ returns null. Rows set to -1 are sent as "", and
     * the fourth and fifth arguments are always "".
     */
    private void syncCustomizationToServer() {
        if (f_96541_ == null || f_96541_.f_91074_ == null) return;
        if (f_96541_.m_91403_() == null) return;
        NetworkHandler.sendServer(new C2SUpdateCustomization(
                SKIN_OPTIONS[skinIndex],
                scleraIndex >= 0 ? SCLERA_OPTIONS[scleraIndex] : "",
                hairIndex >= 0 ? HAIR_OPTIONS[hairIndex] : "",
                "",
                "",
                eyeModelIndex >= 0 ? EYE_MODEL_OPTIONS[eyeModelIndex] : "",
                mouthIndex >= 0 ? MOUTH_OPTIONS[mouthIndex] : "",
                noseIndex >= 0 ? NOSE_OPTIONS[noseIndex] : "",
                scarsIndex >= 0 ? SCAR_OPTIONS[scarsIndex] : "",
                (pupilR << 16) | (pupilG << 8) | pupilB
        ));
    }

    /**
     * Java's % keeps the sign of the dividend, hence the correction: -30 gives 330, and 725 gives
     * 5.
     */
    private static float wrapYaw(float y) {
        y %= 360f;
        if (y < 0) y += 360f;
        return y;
    }

    // ── Coordinates ──
    private float editorScale() {
        // The panel fits the window height minus 32 px and is never enlarged above 1; e.g. height
        // 480 gives 448/600 ≈ 0.747.
        float targetH = this.f_96544_;
        return Math.min(1f, (targetH - 32) / (float) BG_H);
    }
    private int editorW() { return Math.round(BG_W * editorScale()); }
    private int editorH() { return Math.round(BG_H * editorScale()); }
    private int editorX() { return 20; }
    /**
     * Centres the panel vertically: height 480 gives editorH 448 and y = (480 - 448) / 2 = 16.
     */
    private int editorY() { return (this.f_96544_ - editorH()) / 2; }

    /**
     * Half-open test: the left and top edges count as inside, the right and bottom edges do not.
     */
    private static boolean inside(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /**
     * Fills the rectangle, then draws four 1 px edges inside its bounds, so the outer size stays
     * x1..x2 by y1..y2.
     */
    private static void fillBorder(GuiGraphics g, int x1, int y1, int x2, int y2, int fill, int border) {
        g.m_280509_(x1, y1, x2, y2, fill);
        g.m_280509_(x1, y1, x2, y1 + 1, border);
        g.m_280509_(x1, y2 - 1, x2, y2, border);
        g.m_280509_(x1, y1, x1 + 1, y2, border);
        g.m_280509_(x2 - 1, y1, x2, y2, border);
    }
}
