/*
 * Draws a client screen laid out as a 1080x630 book in design pixels, shrunk by uiScale to fit.
 * The book shows the player's ninja level bar, stats, chakra element tiles, learned skills and a
 * node graph for the selected section, and the player learns a node by holding the left button on
 * it. Opening sends C2SRequestSkillData, and every frame re-reads SkillData and IPlayerStats from
 * the local player's capabilities. Mouse input is converted to design coordinates so hit tests and
 * drawing share one space. A press on an available node sets heldNode, m_86600_ counts holdTicks
 * up to HOLD_TICKS and then sends C2SLearnSkillTreeNode, and a release or lost availability
 * cancels the hold.
 */
package com.welbevo.shukakureborn.client.gui;

import com.welbevo.shukakureborn.common.capability.NinjaDataProvider;
import com.welbevo.shukakureborn.common.item.SkillItem;
import com.welbevo.shukakureborn.common.network.C2SLearnSkillTreeNode;
import com.welbevo.shukakureborn.common.network.C2SRequestSkillData;
import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.registry.ItemRegistry;
import com.welbevo.shukakureborn.common.skill.SkillCapability;
import com.welbevo.shukakureborn.common.skill.SkillData;
import com.welbevo.shukakureborn.common.skill.SkillRegistry;
import com.welbevo.shukakureborn.common.skilltree.SkillRequirement;
import com.welbevo.shukakureborn.common.skilltree.SkillTreeDefinitions;
import com.welbevo.shukakureborn.common.skilltree.SkillTreeNode;
import com.welbevo.shukakureborn.common.skilltree.SkillTreeSection;
import com.welbevo.shukakureborn.common.stats.IPlayerStats;
import com.welbevo.shukakureborn.common.stats.PlayerStatsProvider;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Holds only UI state (selected section, hold progress, flash counter, hovered node). All player
 * data is read fresh from capabilities on each use.
 */
public class SkillTreeScreen extends Screen {
    /**
     * Design-space size of the whole book; uiScale shrinks it uniformly so it fits the window and
     * never enlarges it.
     */
    private static final int BOOK_W = 1080;
    private static final int BOOK_H = 630;
    private static final int TAB_W = 150;
    private static final int TAB_H = 30;
    /**
     * Side of a node square in design pixels. Hit testing, connection anchors, hold outline, icon
     * inset and popup placement all derive from it.
     */
    private static final int NODE = 42;
    /**
     * Origin of the tree area relative to the book; each node's x()/y() is added to this offset.
     */
    private static final int TREE_X = 285;
    private static final int TREE_Y = 138;
    private static final int SIDE_X = 28;
    private static final int SIDE_Y = 88;
    private static final int SIDE_W = 225;
    private static final int TEXT = 0xFFE4DED0;
    private static final int TEXT_DIM = 0xFF9E9A91;
    private static final int PANEL = 0xD90D1015;
    private static final int PANEL_SOFT = 0x8013161D;
    private static final int LINE = 0xFF4A4D55;
    /**
     * Number of m_86600_ calls a hold must last before the learn request is sent; also the divisor
     * for the hold-line progress.
     */
    private static final int HOLD_TICKS = 32;

    // ── Этапы уровня (атлас lvl_atlas.png, разрешение 256x256) ─────────────
    private static final net.minecraft.resources.ResourceLocation LVL_ATLAS =
            new net.minecraft.resources.ResourceLocation("shukakureborn", "textures/gui/lvl_atlas.png");
    // Позиция на роле (в ui-пикселях)
    private static final int XP_X  = 280;
    /**
     * Top-left of the level circle relative to the book, before XP_SCALE is applied to the sizes.
     */
    private static final int XP_Y  = 100;
    private static final float XP_SCALE = 1.0f;

    /**
     * Drawn size of the level circle; the bars are vertically centred on its height.
     */
    private static final int XP_CIRCLE_W = 38;
    private static final int XP_CIRCLE_H = 34;

    /**
     * Grey track size; DX is measured from the circle's right edge, so a negative value slides the
     * track under the circle, which is drawn last.
     */
    private static final int XP_GREY_W  = 240;
    private static final int XP_GREY_H  = 15;
    private static final int XP_GREY_DX = -5;
    private static final int XP_GREY_DY = +0;

    /**
     * Teal fill at full progress; its drawn width is multiplied by the progress fraction.
     */
    private static final int XP_TEAL_W  = 228;
    private static final int XP_TEAL_H  = 20;
    private static final int XP_TEAL_DX = -5;
    private static final int XP_TEAL_DY = -4;

    private static final float XP_LVL_SCALE = 1.5f; // уменьшить если слишком большое (напр. 0.9f)
    private static final int   XP_LVL_DX    = 2; // влево(-) / вправо(+)
    private static final int   XP_LVL_DY    = 0; // вверх(-) / вниз(+) — относительно центра кружка

    /**
     * Points label offset; DX is measured from the right end of the grey track, DY from the
     * circle's vertical centre.
     */
    private static final int   XP_PTS_DX    = 420; // влево(-) / вправо(+) — правее центра блока
    private static final int   XP_PTS_DY    = 0; // вверх(-) / вниз(+) — вровень с центром кружка
    private static final float XP_PTS_SCALE = 1.5f; // уменьшить если не влезает

    /**
     * Atlas pixel size, used to turn the pixel rows below into 0..1 texture coordinates.
     */
    private static final int ATLAS_W = 256;
    private static final int ATLAS_H = 256;
    /**
     * Atlas rows (V start and height) of the circle, teal and grey strips; CIRCLE_U is the column
     * where the circle ends and the bar strips begin.
     */
    private static final int CONTENT_V  = 3;
    private static final int CONTENT_H  = 41;
    private static final int TEAL_V     = 3;
    private static final int TEAL_H     = 21;
    private static final int GREY_V     = 30;
    private static final int GREY_H     = 14;
    private static final int CIRCLE_U   = 48;
    /**
     * Index order must match ELEM_ICONS and ELEM_PLACEHOLDER_ACTIVE; each key is compared with
     * SkillData.getChakraElement() to pick the lit tile.
     */
    private static final String[] ELEM_KEYS = {"fire", "lightning", "wind", "earth", "water"};

    // ── Иконки элементов (null = placeholder плитка) ────────────────────────
    private static final net.minecraft.resources.ResourceLocation[] ELEM_ICONS = {
            new net.minecraft.resources.ResourceLocation("shukakureborn", "textures/gui/elements/fire.png"),
            new net.minecraft.resources.ResourceLocation("shukakureborn", "textures/gui/elements/lightning.png"),
            new net.minecraft.resources.ResourceLocation("shukakureborn", "textures/gui/elements/wind.png"),
            new net.minecraft.resources.ResourceLocation("shukakureborn", "textures/gui/elements/earth.png"),
            new net.minecraft.resources.ResourceLocation("shukakureborn", "textures/gui/elements/water.png")
    };

    // цвет placeholder-плитки когда элемент активен (ARGB)
    private static final int[] ELEM_PLACEHOLDER_ACTIVE = {
            0xFFE05A2A,  // fire      — красный
            0xFF7EC8E3,  // lightning — светло-голубой
            0xFF6DD4A0,  // wind      — мятный
            0xFF8B7355,  // earth     — коричневый
            0xFF4488CC   // water     — голубой
    };
    /**
     * Tile offsets inside the side panel; consecutive tiles are ELEM_SIZE + ELEM_GAP = 43 px
     * apart.
     */
    private static final int ELEM_X    = 6;
    private static final int ELEM_Y    = 10;
    private static final int ELEM_SIZE = 38;
    private static final int ELEM_GAP  = 5;

    /**
     * Changes only through a left click on an unlocked tab.
     */
    private SkillTreeSection currentSection = SkillTreeSection.BASIC;
    /**
     * Non-null only between a press on an available node and its release, completion or
     * cancellation.
     */
    private SkillTreeNode heldNode;
    private int holdTicks;
    /**
     * Set to 20 when a learn request is sent; while positive, learned nodes get a white border.
     */
    private int learnFlashTicks;
    /**
     * Recomputed at the start of each render so the description panel, drawn before the tree,
     * shows the node under the cursor this frame.
     */
    private SkillTreeNode hoveredNodeCache;
    /**
     * Learned preview grid: 5 columns of 28 px icons on a 34 px step, capped at 3 rows, so at most
     * 15 icons.
     */
    private static final int LEARNED_COLS    = 5;
    private static final int LEARNED_ICON   = 28;
    private static final int LEARNED_STEP   = 34;
    private static final int LEARNED_MAX_ROWS = 3;

    public SkillTreeScreen() {
        super(Component.m_237113_("Древо прокачки"));
    }

    /**
     * Asks for fresh skill data each time the screen is set up, so the view does not rely on stale
     * capability contents.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();
        NetworkHandler.sendServer(new C2SRequestSkillData());
    }

    /**
     * Flash countdown runs first and independently of any hold. Availability is rechecked on every
     * call because points, level or learned state can change while the button is held.
     */
    @Override
    public void m_86600_() {
        if (learnFlashTicks > 0) learnFlashTicks--;

        if (heldNode != null) {
            if (!isAvailable(heldNode)) {
                cancelHold();
                return;
            }
            holdTicks++;
            if (holdTicks >= HOLD_TICKS) {
                // After a press sets holdTicks to 0, the 32nd call here reaches HOLD_TICKS and
                // sends the request once; clearing heldNode stops a second send.
                NetworkHandler.sendServer(new C2SLearnSkillTreeNode(heldNode.id()));
                heldNode = null;
                holdTicks = 0;
                learnFlashTicks = 20;
            }
        }
    }

    /**
     * Mouse coordinates are converted before the pose is scaled, because hoveredNode and the hit
     * tests compare against design-space layout.
     */
    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partialTick) {
        this.m_280273_(g);
        float uiScale = uiScale();

        int scaledMx = toDesignX(mx);
        int scaledMy = toDesignY(my);
        hoveredNodeCache = hoveredNode(scaledMx, scaledMy);
        // Everything up to the matching pop is drawn in design pixels and scaled by uiScale; super
        // gets the raw mouse position after the pop.
        g.m_280168_().m_85836_();
        g.m_280168_().m_85841_(uiScale, uiScale, 1.0f);

        int x = bookX();
        int y = bookY();
        fillBorder(g, x, y, x + BOOK_W, y + BOOK_H, 0xF00B0E13, 0xFF2B3038);
        // Faint two-pixel vertical divider down the book's centre.
        g.m_280509_(x + BOOK_W / 2 - 1, y + 40, x + BOOK_W / 2 + 1, y + BOOK_H - 20, 0x332B3038);

        // Draw order matters: the hover popup or tooltip is drawn last so it sits over tabs,
        // panels and nodes.
        renderHeader(g, x, y);
        renderTabs(g, x, y, scaledMx, scaledMy);
        renderSidePanel(g, x, y);
        renderTree(g, x, y, scaledMx, scaledMy);
        renderHoldHint(g, x, y);
        renderHoverTooltip(g, scaledMx, scaledMy);

        g.m_280168_().m_85849_();

        super.m_88315_(g, mx, my, partialTick);
    }

    /**
     * Title is always drawn; the level bar and points need SkillData and are skipped without it.
     */
    private void renderHeader(GuiGraphics g, int x, int y) {
        g.m_280137_(this.f_96547_, "Древо прокачки", x + BOOK_W / 2, y + 15, TEXT);

        SkillData data = skillData();
        if (data == null) return;

        // ── Прогресс ──────────────────────────────────────────────────────────
        boolean maxLevel = data.getNinjaLevel() >= SkillData.MAX_NINJA_LEVEL;
        // At max level the bar is full; otherwise it is XP over the requirement of the current
        // level, e.g. 150 XP of 300 required gives 0.5.
        float progress = maxLevel ? 1.0f
                : (float) data.getNinjaXp() / SkillData.requiredXpForLevel(data.getNinjaLevel());

        // ── Позиции блоков на роле ────────────────────────────────────────────
        int wx = x + XP_X;
        // With XP_SCALE 1 the circle is 38x34 at (x + 280, y + 100).
        int wy = y + XP_Y;
        float cw = XP_CIRCLE_W * XP_SCALE;
        float ch = XP_CIRCLE_H * XP_SCALE;

        float greyW = XP_GREY_W * XP_SCALE;
        float greyH = XP_GREY_H * XP_SCALE;
        // greyX = wx + 38 - 5 = wx + 33, so the track starts 5 px under the circle's right edge.
        float greyX = wx + cw + XP_GREY_DX * XP_SCALE;
        // Vertically centred on the circle: wy + (34 - 15) / 2 = wy + 9.5.
        float greyY = wy + (ch - greyH) / 2f + XP_GREY_DY * XP_SCALE;

        float tealW = XP_TEAL_W * XP_SCALE;
        float tealH = XP_TEAL_H * XP_SCALE;
        float tealX = wx + cw + XP_TEAL_DX * XP_SCALE;
        // Centred then raised 4 px: wy + (34 - 20) / 2 - 4 = wy + 3.
        float tealY = wy + (ch - tealH) / 2f + XP_TEAL_DY * XP_SCALE;

        // circUFrac = 48 / 256 = 0.1875; the circle samples U 0..0.1875 and both bars sample from
        // 0.1875 onward.
        float circUFrac  = CIRCLE_U / (float) ATLAS_W;
        float contV0     = CONTENT_V        / (float) ATLAS_H;
        float contV1     = (CONTENT_V+CONTENT_H) / (float) ATLAS_H;
        float tealV0     = TEAL_V     / (float) ATLAS_H;
        float tealV1     = (TEAL_V+TEAL_H) / (float) ATLAS_H;
        float greyV0     = GREY_V     / (float) ATLAS_H;
        // The teal quad's width and its right U both scale with progress, so the strip is cropped
        // rather than stretched: at 0.5, u1 = 0.1875 + 0.5 * 0.8125 = 0.59375. Grey, teal and
        // circle are drawn in that order so the circle covers the bars' left ends.
        float greyV1     = (GREY_V+GREY_H) / (float) ATLAS_H;

        // 1) Серый фон
        blitCustom(g, LVL_ATLAS, greyX, greyY, greyW, greyH,
                circUFrac, greyV0, 1.0f, greyV1);

        // 2) Teal заливка
        blitCustom(g, LVL_ATLAS, tealX, tealY, tealW * progress, tealH,
                circUFrac, tealV0, circUFrac + progress * (1f - circUFrac), tealV1);

        // 3) Кружок поверх
        blitCustom(g, LVL_ATLAS, wx, wy, cw, ch, 0f, contV0, circUFrac, contV1);

        // 4) Уровень — зум от центра кружка
        float lvlScale = XP_LVL_SCALE;
        // Centre of the circle plus the level-text offsets.
        float lvlCx = wx + cw / 2f + XP_LVL_DX;
        float lvlCy = wy + ch / 2f + XP_LVL_DY;
        String lvlStr = String.valueOf(data.getNinjaLevel());
        g.m_280168_().m_85836_();
        // Translating to the centre before scaling makes the text grow about that point; the text
        // is then placed half its width and height back from the local origin. Z 100 lifts it
        // above the bars.
        g.m_280168_().m_252880_(lvlCx, lvlCy, 100);
        g.m_280168_().m_85841_(lvlScale, lvlScale, 1f);
        g.m_280056_(this.f_96547_, lvlStr, -this.f_96547_.m_92895_(lvlStr) / 2, -this.f_96547_.f_92710_ / 2, TEXT, false);
        g.m_280168_().m_85849_();

        // 5) Очки — правее центра блока, вровень с центром кружка
        float ptsCx = greyX + greyW + XP_PTS_DX;
        // Label starts at greyX + 240 + 420 and is left-aligned, vertically centred on the circle.
        float ptsCy = wy + ch / 2f + XP_PTS_DY;
        String ptsStr = "Очков: " + data.getSkillPoints();
        float ptsScale = XP_PTS_SCALE;
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(ptsCx, ptsCy, 100);
        g.m_280168_().m_85841_(ptsScale, ptsScale, 1f);
        g.m_280056_(this.f_96547_, ptsStr, 0, -this.f_96547_.f_92710_ / 2, TEXT, false);
        g.m_280168_().m_85849_();
    }

    /**
     * Рисует участок текстуры tex.
     * Позиция и размер — в ui-пикселях, UV — доли текстуры (0..1).
     */
    private static void blitCustom(GuiGraphics g,
                                   net.minecraft.resources.ResourceLocation tex,
                                   float x, float y, float w, float h,
                                   float u0, float v0, float u1, float v1) {
        // Shader colour is set to white first because it is global render state and a previous
        // tinted draw could otherwise tint this quad.
        com.mojang.blaze3d.systems.RenderSystem.enableBlend();
        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        com.mojang.blaze3d.systems.RenderSystem.setShader(net.minecraft.client.renderer.GameRenderer::m_172817_);
        com.mojang.blaze3d.systems.RenderSystem.setShaderTexture(0, tex);
        // Uses the current pose matrix, so the outer uiScale and any pushed transforms apply to
        // the quad.
        org.joml.Matrix4f matrix = g.m_280168_().m_85850_().m_252922_();
        com.mojang.blaze3d.vertex.BufferBuilder buf = com.mojang.blaze3d.vertex.Tesselator.m_85913_().m_85915_();
        buf.m_166779_(com.mojang.blaze3d.vertex.VertexFormat.Mode.QUADS,
                com.mojang.blaze3d.vertex.DefaultVertexFormat.f_85817_);
        // Corners go bottom-left, bottom-right, top-right, top-left, with v1 at the bottom so the
        // sprite is upright.
        buf.m_252986_(matrix, x,     y + h, 0f).m_7421_(u0, v1).m_5752_();
        buf.m_252986_(matrix, x + w, y + h, 0f).m_7421_(u1, v1).m_5752_();
        buf.m_252986_(matrix, x + w, y,     0f).m_7421_(u1, v0).m_5752_();
        buf.m_252986_(matrix, x,     y,     0f).m_7421_(u0, v0).m_5752_();
        // Builds, uploads and draws the quad immediately, then turns blending back off.
        com.mojang.blaze3d.vertex.BufferUploader.m_231202_(buf.m_231175_());
        com.mojang.blaze3d.systems.RenderSystem.disableBlend();
    }

    /**
     * Перегрузка {@link #blitCustom} с цветовым оверлеем за один draw-call.
     * RenderSystem.setShaderColor → GPU умножает пиксель захэмпленной текстуры на (r,g,b,a).
     * По умолчанию (1,1,1,1) — тинт не меняет ничего.
     */
    private static void blitCustom(GuiGraphics g,
                                   net.minecraft.resources.ResourceLocation tex,
                                   float x, float y, float w, float h,
                                   float u0, float v0, float u1, float v1,
                                   float r, float gr, float b, float a) {
        // Same quad as the untinted overload, but the shader colour multiplies the sampled texels,
        // e.g. 0.28 darkens each RGB channel to 28 %.
        com.mojang.blaze3d.systems.RenderSystem.enableBlend();
        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(r, gr, b, a);
        com.mojang.blaze3d.systems.RenderSystem.setShader(net.minecraft.client.renderer.GameRenderer::m_172817_);
        com.mojang.blaze3d.systems.RenderSystem.setShaderTexture(0, tex);
        org.joml.Matrix4f matrix = g.m_280168_().m_85850_().m_252922_();
        com.mojang.blaze3d.vertex.BufferBuilder buf = com.mojang.blaze3d.vertex.Tesselator.m_85913_().m_85915_();
        buf.m_166779_(com.mojang.blaze3d.vertex.VertexFormat.Mode.QUADS,
                com.mojang.blaze3d.vertex.DefaultVertexFormat.f_85817_);
        buf.m_252986_(matrix, x,     y + h, 0f).m_7421_(u0, v1).m_5752_();
        buf.m_252986_(matrix, x + w, y + h, 0f).m_7421_(u1, v1).m_5752_();
        buf.m_252986_(matrix, x + w, y,     0f).m_7421_(u1, v0).m_5752_();
        buf.m_252986_(matrix, x,     y,     0f).m_7421_(u0, v0).m_5752_();
        com.mojang.blaze3d.vertex.BufferUploader.m_231202_(buf.m_231175_());
        // Restores white so later draws are not left tinted.
        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        com.mojang.blaze3d.systems.RenderSystem.disableBlend();
    }

    /**
     * Tab i sits at x + 22 + i * 158 (150 px tab plus 8 px gap); hoveredTab uses the same formula,
     * and the two must stay in step.
     */
    private void renderTabs(GuiGraphics g, int x, int y, int mx, int my) {
        SkillData data = skillData();
        SkillTreeSection[] sections = SkillTreeSection.values();
        for (int i = 0; i < sections.length; i++) {
            SkillTreeSection section = sections[i];
            int tx = x + 22 + i * 158;
            int ty = y + 48;
            // Without SkillData every tab is drawn as unlocked.
            boolean unlocked = data == null || data.isSectionUnlocked(section.key());
            boolean selected = section == currentSection;
            boolean hover = inside(mx, my, tx, ty, TAB_W, TAB_H);
            int color = unlocked ? section.color() : 0xFF55585F;
            // Background precedence: selected, then hovered, then idle.
            int bg = selected ? 0xFF1D222B : hover ? 0xFF171C24 : 0xFF10141B;
            fillBorder(g, tx, ty, tx + TAB_W, ty + TAB_H, bg, selected ? color : 0xFF30343C);
            // One-pixel strip near the tab's bottom in the section colour, or grey when locked.
            g.m_280509_(tx + 2, ty + TAB_H - 3, tx + TAB_W - 2, ty + TAB_H - 2, color);
            g.m_280137_(f_96547_, section.title(), tx + TAB_W / 2, ty + 10, unlocked ? TEXT : TEXT_DIM);
        }
    }

    /**
     * Stack of three blocks: stats (fixed 170 px), learned skills (height grows with rows), and
     * the description panel placed just below it.
     */
    private void renderSidePanel(GuiGraphics g, int x, int y) {
        int sx = x + SIDE_X;
        int sy = y + SIDE_Y;

        // ── Characteristics block ──────────────────────────────────────────────
        fillBorder(g, sx, sy, sx + SIDE_W, sy + 170, PANEL_SOFT, 0xFF30343C);
        g.m_280137_(f_96547_, "Характеристики", sx + SIDE_W / 2, sy + 10, TEXT);

        IPlayerStats stats = stats();
        // statLine returns the next y, so after the loop line is the y under the last stat; with
        // no stats the element tiles start at sy + 30.
        int line = (sy + 30);
        if (stats != null) {
            line = statLine(g, "Сила",           stats.getStrength(),    sx + 12, line);
            line = statLine(g, "Выносливость",   stats.getEndurance(),   sx + 12, line);
            line = statLine(g, "Скорость",       stats.getSpeed(),       sx + 12, line);
            line = statLine(g, "Интеллект",      stats.getIntellect(),   sx + 12, line);
        }

        // ── Element icons ──────────────────────────────────────────────────────
        SkillData data = skillData();
        if (data != null) {
            renderElementIcons(g, sx, line, data.getChakraElement());
        }

        // ── Learned skills block ───────────────────────────────────────────────
        int learnedCount = data == null ? 0 : Math.min(data.learnedSkills().size(), 15);
        int learnedRows  = Math.max(1, (learnedCount + LEARNED_COLS - 1) / LEARNED_COLS);
        int learnedPanelH = 16 + learnedRows * LEARNED_STEP + 8;
        int ly = sy + 202;
        fillBorder(g, sx, ly, sx + SIDE_W, ly + learnedPanelH, PANEL_SOFT, 0xFF30343C);
        g.m_280137_(f_96547_, "Изученные навыки", sx + SIDE_W / 2, ly + 6, TEXT);
        if (data != null) {
            renderLearnedPreview(g, sx + 8, ly + 20, data);
        }

        // ── Описание навыка (под изученными навыками) ─────────────────────────
        int dy = ly + learnedPanelH + 6;
        renderDescriptionPanel(g, sx, dy);
    }

    /** Рисует строку характеристики, возвращает y следующей строки. */
    private int statLine(GuiGraphics g, String name, int value, int x, int y) {
        // Each stat takes a 15 px line.
        g.m_280056_(f_96547_, name + ": " + value, x, y, TEXT, false);
        return y + 15;
    }

    // ── Иконки элементов чакры (пять плиток, активный — подсвечен) ───────────
    private void renderElementIcons(GuiGraphics g, int panelX, int statsBottom, String activeElement) {
        // Tile i is at panelX + 6 + i * 43. A null activeElement matches no key, so every tile is
        // drawn dim.
        for (int i = 0; i < ELEM_KEYS.length; i++) {
            String key    = ELEM_KEYS[i];
            boolean active = key.equals(activeElement);
            float ix = panelX + ELEM_X + i * (ELEM_SIZE + ELEM_GAP);
            float iy = statsBottom + ELEM_Y;

            net.minecraft.resources.ResourceLocation icon = ELEM_ICONS[i];
            if (icon != null) {
                // Настоящая иконка из assets/textures/gui/elements/<key>.png
                float tint = active ? 1.0f : 0.28f;
                blitCustom(g, icon, ix, iy, ELEM_SIZE, ELEM_SIZE,
                        0f, 0f, 1f, 1f,
                        tint, tint, tint, 1f);
            } else {
                // Placeholder плитка с цветом элемента
                int col = active ? ELEM_PLACEHOLDER_ACTIVE[i] : 0xFF383838;
                g.m_280509_((int)ix, (int)iy, (int)(ix + ELEM_SIZE), (int)(iy + ELEM_SIZE), col);
                // Первая буква элемента
                g.m_280137_(this.f_96547_, key.substring(0, 1).toUpperCase(),
                        (int)(ix + ELEM_SIZE / 2f), (int)(iy + ELEM_SIZE / 2f) - 4,
                        active ? TEXT : TEXT_DIM);
            }
        }
    }

    // ── Мини-превью изученных навыков 5x3 ───────────────────────────────────
    private void renderLearnedPreview(GuiGraphics g, int startX, int startY, SkillData data) {
        // Walks the collection in its own iteration order; index i maps to column i % 5 and row i
        // / 5, e.g. i = 7 lands at (startX + 68, startY + 34).
        final int max    = LEARNED_COLS * LEARNED_MAX_ROWS; // 15
        int i = 0;
        for (net.minecraft.resources.ResourceLocation skill : data.learnedSkills()) {
            if (i >= max) break;
            int col = i % LEARNED_COLS;
            int row = i / LEARNED_COLS;
            renderSkillIcon(g, skill, startX + col * LEARNED_STEP, startY + row * LEARNED_STEP, LEARNED_ICON, false);
            i++;
        }
        // With more than 15 skills a "+N" label goes right of the grid on the third row, e.g. 18
        // skills give "+3" at startX + 170.
        int total = data.learnedSkills().size();
        if (total > max) {
            int row = 2;
            g.m_280056_(this.f_96547_, "+" + (total - max),
                    startX + LEARNED_COLS * LEARNED_STEP, startY + row * LEARNED_STEP + 8, TEXT_DIM, false);
        }
    }

    // ── Description panel with word-wrap ─────────────────────────────────────
    private void renderDescriptionPanel(GuiGraphics g, int sx, int dy) {
        // Fixed 90 px panel fed by hoveredNodeCache; with no hovered node it shows a placeholder
        // heading and hint.
        final int PANEL_H = 90;
        fillBorder(g, sx, dy, sx + SIDE_W, dy + PANEL_H, PANEL_SOFT, 0xFF30343C);
        SkillTreeNode hovered = hoveredNodeCache;
        if (hovered == null) {
            g.m_280137_(f_96547_, "Описание", sx + SIDE_W / 2, dy + 6, TEXT);
            g.m_280137_(f_96547_, "Наведи на навык", sx + SIDE_W / 2, dy + PANEL_H / 2 - 4, TEXT_DIM);
            return;
        }
        // Title (centered)
        g.m_280137_(f_96547_, trimToWidth(hovered.title(), SIDE_W - 16), sx + SIDE_W / 2, dy + 6,
                currentSection.color());
        // Divider
        g.m_280509_(sx + 8, dy + 17, sx + SIDE_W - 8, dy + 18, 0x553B4049);
        // Word-wrapped description
        String desc = SkillTreeDefinitions.getDescription(hovered.skillId());
        // A blank definition is replaced with fixed text so the panel never stays empty under a
        // hovered node.
        if (desc.isBlank()) desc = "Описание отсутствует.";
        int textX  = sx + 8;
        int textY  = dy + 22;
        int maxW   = SIDE_W - 16;
        // Each line advances by font height plus 2; once the next y passes dy + 84 the rest is
        // dropped rather than overflowing the panel.
        for (String line : wrapText(desc, maxW)) {
            g.m_280056_(f_96547_, line, textX, textY, TEXT_DIM, false);
            textY += f_96547_.f_92710_ + 2;
            if (textY > dy + PANEL_H - 6) break;
        }
    }

    /**
     * Greedy wrap on single spaces: a word joins the current line while the joined text fits,
     * otherwise it starts a new line. A word wider than the limit still goes alone on its own line
     * unbroken, and empty input yields an empty list.
     */
    private List<String> wrapText(String text, int maxWidthPx) {
        List<String> result = new ArrayList<>();
        String[] words = text.split(" ");
        StringBuilder current = new StringBuilder();
        for (String word : words) {
            String test = current.isEmpty() ? word : current + " " + word;
            if (f_96547_.m_92895_(test) <= maxWidthPx) {
                current = new StringBuilder(test);
            } else {
                if (!current.isEmpty()) result.add(current.toString());
                current = new StringBuilder(word);
            }
        }
        if (!current.isEmpty()) result.add(current.toString());
        return result;
    }

    private void renderHoldHint(GuiGraphics g, int x, int y) {
        // Shows the instructions when idle and the held node's title while a hold is running.
        String text = heldNode == null ? "Удержива\u0439 ЛКМ на доступном навыке, чтобы изучить" : "Изучение: " + heldNode.title();
        g.m_280137_(f_96547_, text, x + BOOK_W / 2, y + BOOK_H - 24, heldNode == null ? TEXT_DIM : TEXT);
    }

    /**
     * Tree area is 751x438. A locked section shows its locked tooltip instead of nodes, and
     * ELEMENTS and CLAN need a non-blank key from treeElement before nodes are listed.
     */
    private void renderTree(GuiGraphics g, int x, int y, int mx, int my) {
        SkillData data = skillData();
        boolean sectionUnlocked = data == null || data.isSectionUnlocked(currentSection.key());
        int tx = x + TREE_X;
        int ty = y + TREE_Y;
        int tw = 751;
        int th = 438;
        fillBorder(g, tx, ty, tx + tw, ty + th, PANEL_SOFT, sectionUnlocked ? currentSection.color() : 0xFF55585F);
        if (!sectionUnlocked) {
            g.m_280137_(f_96547_, currentSection.title() + " заблокировано", tx + tw / 2, ty + th / 2 - 12, TEXT_DIM);
            g.m_280137_(f_96547_, currentSection.lockedTooltip(), tx + tw / 2, ty + th / 2 + 6, TEXT_DIM);
            return;
        }

        String element = treeElement();
        if (currentSection == SkillTreeSection.ELEMENTS && element.isBlank()) {
            g.m_280137_(f_96547_, "Стихия ещё не выбрана", tx + tw / 2, ty + th / 2, TEXT_DIM);
            return;
        }
        if (currentSection == SkillTreeSection.CLAN && element.isBlank()) {
            g.m_280137_(f_96547_, "Клан не выбран", tx + tw / 2, ty + th / 2, TEXT_DIM);
            return;
        }

        // Connections are drawn first, then the hold progress, then nodes, so lines run under the
        // node squares.
        List<SkillTreeNode> nodes = SkillTreeDefinitions.nodesFor(currentSection, element);
        for (SkillTreeNode node : nodes) {
            renderConnection(g, x, y, node, node.parentId());
            if (node.hasSecondParent()) renderConnection(g, x, y, node, node.secondParentId());
        }
        renderHoldLine(g, x, y);
        for (SkillTreeNode node : nodes) {
            renderNode(g, x, y, node, mx, my);
        }
    }

    /**
     * Picks anchor sides by the dominant axis, with ties counted as horizontal. For parent (0,0)
     * and node (100,20), dx dominates and dx > 0, so the line runs from the parent's right edge
     * midpoint (x + 42, y + 21) to the node's left edge midpoint. An undefined parent draws
     * nothing.
     */
    private void renderConnection(GuiGraphics g, int bookX, int bookY, SkillTreeNode node, ResourceLocation parentId) {
        if (parentId == null) return;
        SkillTreeNode parent = SkillTreeDefinitions.get(parentId);
        if (parent == null) return;
        int dx = node.x() - parent.x();
        int dy = node.y() - parent.y();
        int x1, y1, x2, y2;
        if (Math.abs(dx) >= Math.abs(dy)) {
            if (dx > 0) {
                x1 = bookX + TREE_X + parent.x() + NODE;
                y1 = bookY + TREE_Y + parent.y() + NODE / 2;
                x2 = bookX + TREE_X + node.x();
                y2 = bookY + TREE_Y + node.y() + NODE / 2;
            } else {
                x1 = bookX + TREE_X + parent.x();
                y1 = bookY + TREE_Y + parent.y() + NODE / 2;
                x2 = bookX + TREE_X + node.x() + NODE;
                y2 = bookY + TREE_Y + node.y() + NODE / 2;
            }
        } else if (dy > 0) {
            x1 = bookX + TREE_X + parent.x() + NODE / 2;
            y1 = bookY + TREE_Y + parent.y() + NODE;
            x2 = bookX + TREE_X + node.x() + NODE / 2;
            y2 = bookY + TREE_Y + node.y();
        } else {
            x1 = bookX + TREE_X + parent.x() + NODE / 2;
            y1 = bookY + TREE_Y + parent.y();
            x2 = bookX + TREE_X + node.x() + NODE / 2;
            y2 = bookY + TREE_Y + node.y() + NODE;
        }
        // Elbow path: horizontal to the midpoint x, vertical between y1 and y2, then horizontal to
        // x2; the hold line traces the same three segments.
        int mid = (x1 + x2) / 2;
        SkillData data = skillData();
        // Lines take the section colour only when both ends are learned.
        boolean bothLearned = data != null && data.isLearned(parent.skillId()) && data.isLearned(node.skillId());
        int color = bothLearned ? currentSection.color() : LINE;
        g.m_280656_(Math.min(x1, mid), Math.max(x1, mid), y1, color);
        g.m_280315_(mid, Math.min(y1, y2), Math.max(y1, y2), color);
        g.m_280656_(Math.min(mid, x2), Math.max(mid, x2), y2, color);
    }

    /**
     * Progress is clamped to 1 because holdTicks reaches HOLD_TICKS on the call that sends the
     * request.
     */
    private void renderHoldLine(GuiGraphics g, int bookX, int bookY) {
        if (heldNode == null) return;
        float progress = Math.min(1f, holdTicks / (float) HOLD_TICKS);
        int color = currentSection.color();

        if (!heldNode.hasParent()) {
            // Корневой узел: обводка периметра квадрата слота по часовой стрелке
            int nx = bookX + TREE_X + heldNode.x() - 2;
            int ny = bookY + TREE_Y + heldNode.y() - 2;
            final int S = NODE + 4; // сторона квадрата обводки
            final int T = 2; // толщина линии
            int perim = S * 4;
            // Perimeter 184; at progress 0.5, 92 px are filled, covering the full top edge (46)
            // and the full right edge (46).
            int filled = Math.round(perim * progress);
            // верхняя грань (лев→право)
            int seg = Math.min(S, filled);
            if (seg > 0) g.m_280509_(nx, ny, nx + seg, ny + T, color);
            filled -= seg;
            // правая грань (верх→низ)
            seg = Math.min(S, filled);
            if (seg > 0) g.m_280509_(nx + S - T, ny, nx + S, ny + seg, color);
            filled -= seg;
            // нижняя грань (право→лев)
            seg = Math.min(S, filled);
            if (seg > 0) g.m_280509_(nx + S - seg, ny + S - T, nx + S, ny + S, color);
            filled -= seg;
            // левая грань (низ→верх)
            seg = Math.min(S, filled);
            if (seg > 0) g.m_280509_(nx, ny + S - seg, nx + T, ny + S, color);
        } else {
            // Дочерний узел: прогресс вдоль того же ломаного пути, что и соединение с родителем
            SkillTreeNode parent = SkillTreeDefinitions.get(heldNode.parentId());
            if (parent == null) return;
            int dx = heldNode.x() - parent.x();
            int dy = heldNode.y() - parent.y();
            int x1, y1, x2, y2;
            if (Math.abs(dx) >= Math.abs(dy)) {
                if (dx > 0) {
                    x1 = bookX + TREE_X + parent.x() + NODE;
                    y1 = bookY + TREE_Y + parent.y() + NODE / 2;
                    x2 = bookX + TREE_X + heldNode.x();
                    y2 = bookY + TREE_Y + heldNode.y() + NODE / 2;
                } else {
                    x1 = bookX + TREE_X + parent.x();
                    y1 = bookY + TREE_Y + parent.y() + NODE / 2;
                    x2 = bookX + TREE_X + heldNode.x() + NODE;
                    y2 = bookY + TREE_Y + heldNode.y() + NODE / 2;
                }
            } else if (dy > 0) {
                x1 = bookX + TREE_X + parent.x() + NODE / 2;
                y1 = bookY + TREE_Y + parent.y() + NODE;
                x2 = bookX + TREE_X + heldNode.x() + NODE / 2;
                y2 = bookY + TREE_Y + heldNode.y();
            } else {
                x1 = bookX + TREE_X + parent.x() + NODE / 2;
                y1 = bookY + TREE_Y + parent.y();
                x2 = bookX + TREE_X + heldNode.x() + NODE / 2;
                y2 = bookY + TREE_Y + heldNode.y() + NODE;
            }
            int mid = (x1 + x2) / 2;
            drawProgressPath(g, x1, y1, mid, y1, mid, y2, x2, y2, progress, color);
        }
    }

    /**
     * Lengths are Manhattan distances and total is at least 1. The rounded fill length is spent
     * segment by segment, e.g. lengths 30, 40, 30 at 0.5 give 50: all of the first, 20 of the
     * second, none of the third.
     */
    private void drawProgressPath(GuiGraphics g,
                                  int x1, int y1, int x2, int y2,
                                  int x3, int y3, int x4, int y4,
                                  float progress, int color) {
        int len1 = Math.abs(x2 - x1) + Math.abs(y2 - y1);
        int len2 = Math.abs(x3 - x2) + Math.abs(y3 - y2);
        int len3 = Math.abs(x4 - x3) + Math.abs(y4 - y3);
        int total = Math.max(1, len1 + len2 + len3);
        int remaining = Math.round(total * progress);
        remaining = drawProgressSegment(g, x1, y1, x2, y2, remaining, color);
        remaining = drawProgressSegment(g, x2, y2, x3, y3, remaining, color);
        drawProgressSegment(g, x3, y3, x4, y4, remaining, color);
    }

    /**
     * Treats the segment as axis-aligned, checking x first, and draws a 3 px thick band. A
     * zero-length segment hands back remaining unchanged; otherwise the leftover after this
     * segment is returned.
     */
    private int drawProgressSegment(GuiGraphics g, int x1, int y1, int x2, int y2, int remaining, int color) {
        if (remaining <= 0) return 0;
        int len = Math.abs(x2 - x1) + Math.abs(y2 - y1);
        int draw = Math.min(len, remaining);
        if (len == 0) return remaining;
        if (x1 != x2) {
            int dir = x2 > x1 ? 1 : -1;
            int end = x1 + draw * dir;
            g.m_280509_(Math.min(x1, end), y1 - 1, Math.max(x1, end), y1 + 2, color);
        } else {
            int dir = y2 > y1 ? 1 : -1;
            int end = y1 + draw * dir;
            g.m_280509_(x1 - 1, Math.min(y1, end), x1 + 2, Math.max(y1, end), color);
        }
        return remaining - draw;
    }

    /**
     * isAvailable is false for learned nodes, so learned is checked first. Learned and available
     * both use the section colour for the border and differ in background, and hover lightens the
     * background by 24 per channel.
     */
    private void renderNode(GuiGraphics g, int bookX, int bookY, SkillTreeNode node, int mx, int my) {
        SkillData data = skillData();
        boolean learned = data != null && data.isLearned(node.skillId());
        boolean available = isAvailable(node);
        int x = bookX + TREE_X + node.x();
        int y = bookY + TREE_Y + node.y();
        boolean hover = inside(mx, my, x, y, NODE, NODE);
        int border = learned ? currentSection.color() : available ? currentSection.color() : 0xFF3B4049;
        int bg = learned ? 0xFF18201B : available ? 0xFF18202A : 0xFF12151A;
        if (hover) bg = lighten(bg);
        if (learnFlashTicks > 0 && learned) border = 0xFFFFFFFF;
        fillBorder(g, x, y, x + NODE, y + NODE, bg, border);
        // The 32 px icon is inset 5 px in the 42 px square and dimmed when the node is neither
        // learned nor available; the title starts 8 px below the square.
        renderSkillIcon(g, node.skillId(), x + 5, y + 5, 32, !available && !learned);
        // Подпись под нодой: по центру, перенос до 2 строк через пробелы, с троеточием если не влезает.
        drawNodeTitle(g, node.title(), x + NODE / 2, y + NODE + 8, learned ? TEXT : TEXT_DIM);
    }

    private void drawNodeTitle(GuiGraphics g, String title, int centerX, int y, int color) {
        // Не шире 86px на строку, не более двух строк
        List<String> lines = wrapText(title, 86);
        int maxLines = Math.min(2, lines.size());
        for (int i = 0; i < maxLines; i++) {
            String line = lines.get(i);
            if (i == maxLines - 1 && lines.size() > maxLines) {
                line = trimToWidth(line + "...", 86);
            } else {
                line = trimToWidth(line, 86);
            }
            g.m_280137_(f_96547_, line, centerX, y + i * (f_96547_.f_92710_ + 1), color);
        }
    }

    /**
     * Text that fits is returned unchanged. Otherwise characters are removed from the end until
     * the rest fits the width minus the ellipsis, then "..." is added. The budget is floored at 0,
     * so a very narrow limit can leave just "...".
     */
    private String trimToWidth(String text, int maxWidthPx) {
        if (f_96547_.m_92895_(text) <= maxWidthPx) return text;
        String ellipsis = "...";
        int max = Math.max(0, maxWidthPx - f_96547_.m_92895_(ellipsis));
        String result = text;
        while (!result.isEmpty() && f_96547_.m_92895_(result) > max) {
            result = result.substring(0, result.length() - 1);
        }
        return result + ellipsis;
    }

    /**
     * Icon fallback order: a skill item stack when the skill is registered and the skill item
     * exists, else a plain scroll item, else the f_41583_ stack.
     */
    private void renderSkillIcon(GuiGraphics g, ResourceLocation skillId, int x, int y, int size, boolean disabled) {
        ItemStack stack;
        if (SkillRegistry.get(skillId) != null && ItemRegistry.skill_item != null) {
            stack = SkillItem.withSkill(ItemRegistry.skill_item, skillId);
        } else if (ItemRegistry.scroll_item != null) {
            stack = new ItemStack(ItemRegistry.scroll_item);
        } else {
            stack = ItemStack.f_41583_;
        }
        // A stack that passes the m_41619_ check gets a flat square instead of an item render:
        // grey when disabled, gold otherwise.
        if (stack.m_41619_()) {
            g.m_280509_(x, y, x + size, y + size, disabled ? 0xFF333333 : 0xFF7D6127);
            return;
        }
        // Items render at a 16 px base, so the scale is size / 16: 2.0 for tree nodes, 1.75 for
        // the learned grid.
        float scale = size / 16.0f;
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x, y, 100);
        g.m_280168_().m_85841_(scale, scale, 1.0f);
        g.m_280480_(stack, 0, 0);
        g.m_280168_().m_85849_();
        // Disabled icons get a translucent black overlay drawn after the item.
        if (disabled) g.m_280509_(x, y, x + size, y + size, 0x99000000);
    }

    /**
     * A node popup takes priority; a tab tooltip appears only for a locked tab and only when
     * SkillData is present.
     */
    private void renderHoverTooltip(GuiGraphics g, int mx, int my) {
        SkillTreeNode node = hoveredNode(mx, my);
        if (node != null) {
            renderNodePopup(g, node);
            return;
        }
        SkillTreeSection tab = hoveredTab(mx, my);
        SkillData data = skillData();
        if (tab != null && data != null && !data.isSectionUnlocked(tab.key())) {
            g.m_280245_(f_96547_, List.of(Component.m_237113_(tab.lockedTooltip()).m_7532_()), mx, my);
        }
    }

    /**
     * Builds one row per requirement, then sizes, places and draws a bordered popup next to the
     * node.
     */
    private void renderNodePopup(GuiGraphics g, SkillTreeNode node) {
        SkillData data = skillData();
        IPlayerStats stats = stats();
        SkillRequirement req = node.requirement();
        boolean learned = data != null && data.isLearned(node.skillId());
        int sectionColor = currentSection.color();

        // Build requirement rows: ReqRow{text, met, isCost}
        record ReqRow(String text, boolean met, boolean isCost) {}
        List<ReqRow> rows = new ArrayList<>();
        // The cost row always comes first, is always marked met and is left out of the border
        // colour decision.
        rows.add(new ReqRow("Стоимость: " + req.skillPoints() + " очка", true, true));
        rows.add(new ReqRow("Уровень: " + req.level(),
                data != null && data.getNinjaLevel() >= req.level(), false));
        // Stat rows appear only for stats with a positive requirement.
        if (req.strength() > 0)
            rows.add(new ReqRow("Сила: " + req.strength(),
                    stats != null && stats.getStrength() >= req.strength(), false));
        if (req.endurance() > 0)
            rows.add(new ReqRow("Выносливость: " + req.endurance(),
                    stats != null && stats.getEndurance() >= req.endurance(), false));
        if (req.speed() > 0)
            rows.add(new ReqRow("Скорость: " + req.speed(),
                    stats != null && stats.getSpeed() >= req.speed(), false));
        if (req.intellect() > 0)
            rows.add(new ReqRow("Интеллект: " + req.intellect(),
                    stats != null && stats.getIntellect() >= req.intellect(), false));
        if (node.hasParent()) {
            SkillTreeNode parent = SkillTreeDefinitions.get(node.parentId());
            // A parent whose definition is missing counts as met, matching isAvailable.
            boolean ok = parent == null || (data != null && data.isLearned(parent.skillId()));
            rows.add(new ReqRow("Предыдущий навык", ok, false));
        }
        if (node.hasSecondParent()) {
            SkillTreeNode sp = SkillTreeDefinitions.get(node.secondParentId());
            boolean ok = sp == null || (data != null && data.isLearned(sp.skillId()));
            rows.add(new ReqRow("Второй навык: " + (sp != null ? sp.title() : "?"), ok, false));
        }

        // Popup dimensions
        final int PW     = 190;
        final int ROW_H  = 14;
        final int PAD    = 8;
        final int TITLE_H = 20;
        final int DIV    = 4;
        final int FOOTER_H = learned ? 18 : 0;
        // E.g. three rows, not learned: 8 + 20 + 4 + 42 + 8 + 0 = 82 px.
        int PH = PAD + TITLE_H + DIV + rows.size() * ROW_H + PAD + FOOTER_H;

        // Position: above the node, flip below if too close to top
        int nx = bookX() + TREE_X + node.x();
        int ny = bookY() + TREE_Y + node.y();
        int px = nx + NODE / 2 - PW / 2;
        int py = ny - PH - 8;
        if (py < bookY() + 10) py = ny + NODE + 8;
        px = Math.max(bookX() + 4, Math.min(px, bookX() + BOOK_W - PW - 4));

        // Background + border
        g.m_280509_(px, py, px + PW, py + PH, 0xF00B0E13);
        // Learned nodes use the section colour. Otherwise the border is green only when every
        // non-cost row is met; skill points are not part of this test.
        int borderColor = learned ? sectionColor
                : rows.stream().filter(r -> !r.isCost()).allMatch(ReqRow::met)
                  ? 0xFF3DBE6E  // зелёный — доступен
                  : 0xFFBE3D3D; // red — не соответствует условиям
        g.m_280509_(px,          py,          px + PW, py + 1,    borderColor);
        g.m_280509_(px,          py + PH - 1, px + PW, py + PH,  borderColor);
        g.m_280509_(px,          py,          px + 1,  py + PH,  borderColor);
        g.m_280509_(px + PW - 1, py,          px + PW, py + PH,  borderColor);

        // Title (centered)
        g.m_280137_(f_96547_, trimToWidth(node.title(), PW - PAD * 2), px + PW / 2, py + PAD + 4, sectionColor);

        // Divider
        int divY = py + PAD + TITLE_H;
        g.m_280509_(px + 6, divY, px + PW - 6, divY + 1, 0x553B4049);

        // Requirement rows
        int ry = divY + DIV + 2;
        // Rows start 6 px below the divider and take 14 px each; the cost row is centred without a
        // dot, the others get a 6x6 status dot and tinted text.
        for (ReqRow row : rows) {
            if (row.isCost()) {
                g.m_280137_(f_96547_, row.text(), px + PW / 2, ry + 2, TEXT_DIM);
            } else {
                int dotColor  = row.met() ? 0xFF3DBE6E : 0xFFBE3D3D;
                g.m_280509_(px + PAD, ry + 3, px + PAD + 6, ry + 9, dotColor);
                int textColor = row.met() ? 0xFFB5E8C5 : 0xFFE8B5B5;
                g.m_280056_(f_96547_, row.text(), px + PAD + 10, ry + 2, textColor, false);
            }
            ry += ROW_H;
        }

        // "Learned" footer
        if (learned) {
            g.m_280509_(px + 6, ry, px + PW - 6, ry + 1, 0x553B4049);
            g.m_280137_(f_96547_, "✓ Изучено", px + PW / 2, ry + 4, sectionColor);
        }
    }

    /**
     * Only the left button is handled here; other buttons go straight to super. Coordinates are
     * converted to design space to match the layout.
     */
    @Override
    public boolean m_6375_(double mx, double my, int button) {
        if (button != 0) return super.m_6375_(mx, my, button);
        mx = toDesignX(mx);
        my = toDesignY(my);

        SkillTreeSection tab = hoveredTab((int) mx, (int) my);
        // A tab click is consumed even when the tab is locked. Switching sections also cancels any
        // running hold, since the held node belongs to the old tree.
        if (tab != null) {
            SkillData data = skillData();
            if (data == null || data.isSectionUnlocked(tab.key())) {
                currentSection = tab;
                cancelHold();
            }
            return true;
        }

        SkillTreeNode node = hoveredNode((int) mx, (int) my);
        // A click on an unavailable node is still consumed but starts no hold.
        if (node != null) {
            if (isAvailable(node)) {
                heldNode = node;
                holdTicks = 0;
            }
            return true;
        }
        return super.m_6375_(mx, my, button);
    }

    /**
     * Releasing the left button during a hold cancels it. After a completed hold heldNode is
     * already null, so the release falls through to super.
     */
    @Override
    public boolean m_6348_(double mx, double my, int button) {
        if (button == 0 && heldNode != null) {
            cancelHold();
            return true;
        }
        return super.m_6348_(mx, my, button);
    }

    /**
     * Returns nothing in a locked section, but without SkillData it still searches. The first node
     * in list order whose square contains the point wins.
     */
    private SkillTreeNode hoveredNode(int mx, int my) {
        SkillData data = skillData();
        if (data != null && !data.isSectionUnlocked(currentSection.key())) return null;
        String element = treeElement();
        for (SkillTreeNode node : SkillTreeDefinitions.nodesFor(currentSection, element)) {
            int x = bookX() + TREE_X + node.x();
            int y = bookY() + TREE_Y + node.y();
            if (inside(mx, my, x, y, NODE, NODE)) return node;
        }
        return null;
    }

    /**
     * Same tab geometry as renderTabs.
     */
    private SkillTreeSection hoveredTab(int mx, int my) {
        int x = bookX();
        int y = bookY();
        SkillTreeSection[] sections = SkillTreeSection.values();
        for (int i = 0; i < sections.length; i++) {
            int tx = x + 22 + i * 158;
            int ty = y + 48;
            if (inside(mx, my, tx, ty, TAB_W, TAB_H)) return sections[i];
        }
        return null;
    }

    private void cancelHold() {
        heldNode = null;
        holdTicks = 0;
    }

    /**
     * Needs both capabilities. Rejects already learned nodes and nodes whose own section is
     * locked, and requires each defined parent to be learned; missing parent definitions are
     * skipped. Level, skill points and stats are checked last.
     */
    private boolean isAvailable(SkillTreeNode node) {
        SkillData data = skillData();
        IPlayerStats stats = stats();
        if (data == null || stats == null) return false;
        if (data.isLearned(node.skillId())) return false;
        if (!data.isSectionUnlocked(node.section().key())) return false;
        if (node.hasParent()) {
            SkillTreeNode parent = SkillTreeDefinitions.get(node.parentId());
            if (parent != null && !data.isLearned(parent.skillId())) return false;
        }
        if (node.hasSecondParent()) {
            SkillTreeNode secondParent = SkillTreeDefinitions.get(node.secondParentId());
            if (secondParent != null && !data.isLearned(secondParent.skillId())) return false;
        }
        SkillRequirement req = node.requirement();
        return data.getNinjaLevel() >= req.level()
                && data.getSkillPoints() >= req.skillPoints()
                && req.statsMet(stats);
    }

    private void button(GuiGraphics g, int x, int y, int w, int h, String text, boolean hover, int color) {
        fillBorder(g, x, y, x + w, y + h, hover ? lighten(color) : color, 0xFFFFFFFF);
        g.m_280137_(f_96547_, text, x + w / 2, y + 8, 0xFFFFFFFF);
    }

    /**
     * Key passed to SkillTreeDefinitions.nodesFor: the chakra element for ELEMENTS, the clan id
     * from NinjaDataProvider for CLAN, and "" for other sections or when the player or data is
     * absent.
     */
    private String treeElement() {
        SkillData data = skillData();
        if (currentSection == SkillTreeSection.ELEMENTS) return data == null ? "" : data.getChakraElement();
        if (currentSection == SkillTreeSection.CLAN) {
            if (f_96541_ != null && f_96541_.f_91074_ != null) {
                return f_96541_.f_91074_.getCapability(NinjaDataProvider.CAPABILITY)
                        .map(d -> d.getClan().getId())
                        .orElse("");
            }
            return "";
        }
        return "";
    }

    /**
     * Null when there is no client instance, no player or no capability; callers treat null as "no
     * data".
     */
    private SkillData skillData() {
        if (f_96541_ != null && f_96541_.f_91074_ != null) {
            return f_96541_.f_91074_.getCapability(SkillCapability.CAPABILITY).orElse(null);
        }
        return null;
    }

    private IPlayerStats stats() {
        if (f_96541_ != null && f_96541_.f_91074_ != null) {
            return f_96541_.f_91074_.getCapability(PlayerStatsProvider.CAPABILITY).orElse(null);
        }
        return null;
    }

    /**
     * Centres the book in design space. E.g. f_96543_ = 1200 and f_96544_ = 600 give a scale of
     * 584 / 630 ≈ 0.927, so bookX = round((1294.5 - 1080) / 2) = 107 and bookY = round((647.3 -
     * 630) / 2) = 9.
     */
    private int bookX() {return Math.round((this.f_96543_ / uiScale() - BOOK_W) / 2.0f);}

    private int bookY() {return Math.round((this.f_96544_ / uiScale() - BOOK_H) / 2.0f);}

    private int yesX() {return Math.round(this.f_96543_ / uiScale() / 2.0f - 110f);}

    private int noX() {return Math.round(this.f_96543_ / uiScale() / 2.0f + 15f);}

    private int yesY() {return Math.round(this.f_96544_ / uiScale() / 2.0f + 36f);}

    private int noY() {return Math.round(this.f_96544_ / uiScale() / 2.0f + 36f);}

    /**
     * Largest scale that fits the book with 16 px of padding on each axis, capped at 1 so it never
     * enlarges.
     */
    private float uiScale() {
        float pad = 16.0f;
        return Math.min(1.0f, Math.min((this.f_96543_ - pad) / BOOK_W, (this.f_96544_ - pad) / BOOK_H));
    }

    /**
     * Divides by the same scale applied to the pose, so screen mouse positions line up with
     * design-space layout.
     */
    private int toDesignX(double screenX) {return Math.round((float) (screenX / uiScale()));}

    private int toDesignY(double screenY) {return Math.round((float) (screenY / uiScale()));}

    /**
     * Fills the rectangle, then draws 1 px edges inside it; x2 and y2 are exclusive.
     */
    private static void fillBorder(GuiGraphics g, int x1, int y1, int x2, int y2, int fill, int border) {
        g.m_280509_(x1, y1, x2, y2, fill);
        g.m_280509_(x1, y1, x2, y1 + 1, border);
        g.m_280509_(x1, y2 - 1, x2, y2, border);
        g.m_280509_(x1, y1, x1 + 1, y2, border);
        g.m_280509_(x2 - 1, y1, x2, y2, border);
    }

    /**
     * Adds 24 to each colour channel, clamped at 255, and keeps alpha, e.g. 0xFF12151A becomes
     * 0xFF2A2D32.
     */
    private static int lighten(int color) {
        int a = color & 0xFF000000;
        int r = Math.min(255, ((color >> 16) & 0xFF) + 24);
        int g = Math.min(255, ((color >> 8) & 0xFF) + 24);
        int b = Math.min(255, (color & 0xFF) + 24);
        return a | (r << 16) | (g << 8) | b;
    }

    /**
     * Half-open bounds, so a point on the shared edge of two adjacent boxes matches only one.
     */
    private static boolean inside(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
