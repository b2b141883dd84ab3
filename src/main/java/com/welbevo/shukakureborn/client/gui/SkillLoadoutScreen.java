/*
 * Lists the local player's learned skills in a scrollable single-column list and lets a left click
 * assign one to an eight-slot combat hotbar. All geometry is authored in a 1920x1080 design space
 * and multiplied by one cached scale. The render pass and the click, drag and wheel handlers each
 * rebuild the same rectangles from the same constants. A click on a list row stores a selection. A
 * following click on a hotbar slot sends the slot index and that skill's id to the server and
 * clears the selection, while a slot click with nothing selected sends a null id.
 */
package com.welbevo.shukakureborn.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.welbevo.shukakureborn.common.combatbar.CombatHotbarProvider;
import com.welbevo.shukakureborn.common.combatbar.ICombatHotbarData;
import com.welbevo.shukakureborn.common.item.SkillItem;
import com.welbevo.shukakureborn.common.network.C2SRequestSkillData;
import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.network.SetCombatSlotC2S;
import com.welbevo.shukakureborn.common.registry.ItemRegistry;
import com.welbevo.shukakureborn.common.skill.SkillCapability;
import com.welbevo.shukakureborn.common.skill.SkillData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

/**
 * Holds the layout cache, list contents, scroll state and current selection; the cached* fields
 * are written only by calculateLayout.
 */
public class SkillLoadoutScreen extends Screen {

    // === 資源路徑 ===
    private static final ResourceLocation BG_TEXTURE = new ResourceLocation("shukakureborn", "textures/gui/skill_bg.png");

    /**
     * Drawn as the square behind each list row and behind each of the eight hotbar slots.
     */
    private static final ResourceLocation SLOT_TEXTURE = new ResourceLocation("shukakureborn", "textures/gui/skill_slot.png");
    /**
     * Used only for the scrollbar thumb; no separate track image is drawn.
     */
    private static final ResourceLocation SLIDER_TEXTURE = new ResourceLocation("shukakureborn", "textures/gui/skill_slider.png");
    /**
     * Marker drawn beside the selected list row.
     */
    private static final ResourceLocation CHOOSE_TEXTURE = new ResourceLocation("shukakureborn", "textures/gui/choose.png");
    private static final ResourceLocation NAME_PLATE_TEXTURE = new ResourceLocation("shukakureborn", "textures/gui/skill_name.png");

    // === 設計解析度 ===
    private static final float DESIGN_WIDTH = 1920.0f;
    /**
     * Reference resolution: every position and size constant below is in this space and is
     * multiplied by cachedScale before use.
     */
    private static final float DESIGN_HEIGHT = 1080.0f;

    // === 整體背景 ===
    private static final float GUI_BASE_WIDTH = 1512.0f;
    /**
     * Background size in design units; at cachedScale 0.5 it covers 756x356 pixels.
     */
    private static final float GUI_BASE_HEIGHT = 712.0f;
    /**
     * Margin from the anchored screen edges; with the top-left anchor this puts the background at
     * (280,150) design units.
     */
    private static final float BASE_OFFSET_X = 280.0f;
    private static final float BASE_OFFSET_Y = 150.0f;

    private enum Anchor { TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, CENTER }
    /**
     * Fixed at TOP_LEFT, so calculateLayout only ever takes the default branch of both switches.
     */
    private static final Anchor SCREEN_ANCHOR = Anchor.TOP_LEFT;
    /**
     * Pixel position, size and scale of the background; every other rectangle is an offset from
     * cachedX/cachedY.
     */
    private float cachedX, cachedY, cachedWidth, cachedHeight, cachedScale;

    // === 列表參數 ===
    private static final float LIST_X = 100.0f;
    /**
     * List origin relative to the background's top-left corner, in design units.
     */
    private static final float LIST_Y = 40.0f;
    private static final float LIST_ICON_OFFSET_X = -1.0f;
    private static final float LIST_ICON_OFFSET_Y = -1.0f;
    /**
     * Multiplies the padded slot fit from renderScaledItem, so list icons draw 25% larger than the
     * padded area.
     */
    private static final float LIST_ICON_SCALE = 1.25f;

    // 熱鍵欄專屬微調參數
    private static final float HOTBAR_ICON_OFFSET_X = -1.0f;
    private static final float HOTBAR_ICON_OFFSET_Y = -1.0f;
    private static final float HOTBAR_ICON_SCALE = 1.2f;

    // === 清單容器參數 ===
    private static final float LIST_WIDTH = 900.0f;
    /**
     * Visible list height: content taller than this becomes scrollable, and it is also the
     * vertical clip and click bound.
     */
    private static final float LIST_HEIGHT = 512.0f;

    // === 格子參數 ===
    private static final float SLOT_SIZE = 80.0f;
    private static final float SLOT_SPACING = 10.0f;
    /**
     * One column, so each skill index is its row and the row count equals the skill count.
     */
    private static final int COLS = 1;

    // === 滑軌參數 ===
    private static final float SCROLL_X = 375.0f;
    private static final float SCROLL_Y = 30.0f;
    private static final float SCROLL_W = 20.0f;
    /**
     * Track height; the thumb is 50 units tall, so it travels 472 units from top to bottom.
     */
    private static final float SCROLL_H = 522.0f;

    // === 快速鍵參數 ===
    private static final float HOTBAR_X = 400.0f;
    private static final float HOTBAR_Y = 595.0f;
    /**
     * Slot i starts at 400 + 100*i design units (80 slot plus 20 gap), so the eighth slot spans
     * 1100 to 1180.
     */
    private static final float HOTBAR_SPACING = 20.0f;

    // === 選擇框微調 (choose) ===
    private static final float CHOOSE_WIDTH = 80.0f;
    private static final float CHOOSE_HEIGHT = 50.0f;
    private static final float CHOOSE_OFFSET_X = -75.0f;
    /**
     * Negative X puts the selection marker to the left of the row it marks.
     */
    private static final float CHOOSE_OFFSET_Y = 15.0f;

    // === 名牌微調 (skill_name) ===
    private static final float NAME_PLATE_W = 170.0f;  // 寬度
    private static final float NAME_PLATE_H = 50.0f;  // 高度
    private static final float NAME_PLATE_OFFSET_X = 90.0f; // X偏移 (負值往左, 正值往右)
    private static final float NAME_PLATE_OFFSET_Y = 15.0f; // Y偏移

    // === 文字微調 ===
    private static final float TEXT_OFFSET_X = 10.0f;  // 文字相對於名牌的X偏移
    private static final float TEXT_OFFSET_Y = 18.0f;  // 文字相對於名牌的Y偏移
    private static final float TEXT_SCALE = 1.6f;      // 文字縮放大小

    /**
     * Refilled by refreshSkills; its order defines row positions and what selectedSkillIndex
     * points to.
     */
    private final List<ItemStack> allSkills = new ArrayList<>();
    /**
     * Scroll offset in design units, kept between 0 and maxScroll by the drag and wheel handlers.
     */
    private double scrollAmount = 0;
    /**
     * Largest scroll offset in design units; 0 means everything fits, which disables the thumb,
     * its hit test and both scroll handlers.
     */
    private int maxScroll = 0;
    /**
     * Set by a left press inside the scrollbar track and cleared on any release.
     */
    private boolean isDraggingScroll = false;
    private ItemStack selectedSkillStack = ItemStack.f_41583_;
    /**
     * Index into allSkills of the selected row, or -1; always reset together with
     * selectedSkillStack so the marker and the pending assignment agree.
     */
    private int selectedSkillIndex = -1;

    public SkillLoadoutScreen() {
        super(Component.m_237113_("Skill Loadout"));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // The request goes out, but refreshSkills below reads the capability straight away, so the
        // list shows the skill data held at this moment; nothing in this screen reads it again
        // later.
        NetworkHandler.sendServer(new C2SRequestSkillData());
        calculateLayout();
        // Must run before updateMaxScroll, which sizes the scroll range from allSkills.
        refreshSkills();
        updateMaxScroll();
    }

    /**
     * Clears and refills allSkills with one skill item per learned id, in the order learnedSkills
     * yields them; with no player, no registered skill item or no capability the list stays empty.
     */
    private void refreshSkills() {
        allSkills.clear();
        net.minecraft.client.player.LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player != null && ItemRegistry.skill_item != null) {
            SkillData skillData = player.getCapability(SkillCapability.CAPABILITY).orElse(null);
            if (skillData == null) return;
            for (ResourceLocation id : skillData.learnedSkills()) {
                allSkills.add(SkillItem.withSkill(ItemRegistry.skill_item, id));
            }
        }
    }

    private void updateMaxScroll() {
        // Content is rows*(80+10)-10 units minus the 512-unit view: seven skills give 620-512 =
        // 108, six give 18, and none give a negative height, hence 0.
        int rows = (int)Math.ceil((double)allSkills.size() / COLS);
        float contentHeight = (rows * (SLOT_SIZE + SLOT_SPACING)) - SLOT_SPACING;
        maxScroll = (int)Math.max(0, contentHeight - LIST_HEIGHT);
    }

    private void calculateLayout() {
        // Takes the smaller per-axis ratio so the design fits both ways; a 960x600 screen gives
        // 0.5 and 0.555, so cachedScale is 0.5 and the background is 756x356 at (140,75).
        float scaleX = (float) this.f_96543_ / DESIGN_WIDTH;
        float scaleY = (float) this.f_96544_ / DESIGN_HEIGHT;
        this.cachedScale = Math.min(scaleX, scaleY);
        this.cachedWidth = GUI_BASE_WIDTH * cachedScale;
        this.cachedHeight = GUI_BASE_HEIGHT * cachedScale;
        float finalOffsetX = BASE_OFFSET_X * cachedScale;
        float finalOffsetY = BASE_OFFSET_Y * cachedScale;

        switch (SCREEN_ANCHOR) {
            case TOP_RIGHT: case BOTTOM_RIGHT: cachedX = this.f_96543_ - cachedWidth - finalOffsetX; break;
            case CENTER: cachedX = (this.f_96543_ - cachedWidth) / 2 + finalOffsetX; break;
            default: cachedX = finalOffsetX; break;
        }
        switch (SCREEN_ANCHOR) {
            case BOTTOM_RIGHT: case BOTTOM_LEFT: cachedY = this.f_96544_ - cachedHeight - finalOffsetY; break;
            case CENTER: cachedY = (this.f_96544_ - cachedHeight) / 2 + finalOffsetY; break;
            default: cachedY = finalOffsetY; break;
        }
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Draws the blended background, then the list, scrollbar and hotbar in that order, and
        // calls the base render last so its content lands on top.
        this.m_280273_(guiGraphics);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        blitCustom(guiGraphics.m_280168_(), BG_TEXTURE, cachedX, cachedY, cachedWidth, cachedHeight);
        RenderSystem.disableBlend();

        renderSkillGrid(guiGraphics, mouseX, mouseY);
        renderScrollbar(guiGraphics);
        renderHotbar(guiGraphics, mouseX, mouseY);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    // ==========================================
    // 渲染：上面清單 (含魔法數字)
    // ==========================================
    private void renderSkillGrid(GuiGraphics g, int mouseX, int mouseY) {
        // 計算物理座標
        float listRealX = cachedX + (LIST_X * cachedScale);
        // Draws each visible row as slot, name plate, icon and id text inside a clip region, and
        // only records where the selected row is so its marker can be drawn after clipping ends.
        float listRealY = cachedY + (LIST_Y * cachedScale);
        float listRealW = LIST_WIDTH * cachedScale;
        float listRealH = LIST_HEIGHT * cachedScale;

        float slotRealSize = SLOT_SIZE * cachedScale;
        float spacingReal = SLOT_SPACING * cachedScale;

        float chooseRealW = CHOOSE_WIDTH * cachedScale;
        float chooseRealH = CHOOSE_HEIGHT * cachedScale;
        float chooseOffX = CHOOSE_OFFSET_X * cachedScale;
        float chooseOffY = CHOOSE_OFFSET_Y * cachedScale;

        // 名牌物理座標計算
        float namePlateW = NAME_PLATE_W * cachedScale;
        float namePlateH = NAME_PLATE_H * cachedScale;
        float namePlateOffX = NAME_PLATE_OFFSET_X * cachedScale;
        float namePlateOffY = NAME_PLATE_OFFSET_Y * cachedScale;
        float textOffX = TEXT_OFFSET_X * cachedScale;
        float textOffY = TEXT_OFFSET_Y * cachedScale;

        float iconOffX = LIST_ICON_OFFSET_X * cachedScale;
        float iconOffY = LIST_ICON_OFFSET_Y * cachedScale;

        boolean drawSelection = false;
        float selectDrawX = 0, selectDrawY = 0;

        // 裁切區域：使用 LIST_WIDTH (展開後的大格子)
        // 這樣名牌就不會被容器裁切
        g.m_280588_((int)listRealX, (int)listRealY, (int)(listRealX + listRealW + namePlateW + namePlateOffX), (int)(listRealY + listRealH));

        // Converts the design-unit scroll to pixels so it matches the scaled row positions.
        float currentScroll = (float)(scrollAmount * cachedScale);

        for (int i = 0; i < allSkills.size(); i++) {
            int col = i % COLS;
            int row = i / COLS;
            float drawX = listRealX + col * (slotRealSize + spacingReal);
            float drawY = listRealY + row * (slotRealSize + spacingReal) - currentScroll;

            // Skips rows wholly above or below the view; partly visible rows are drawn and trimmed
            // by the clip.
            if (drawY + slotRealSize < listRealY || drawY > listRealY + listRealH) continue;

            ItemStack stack = allSkills.get(i);

            // 1. 背景格子
            RenderSystem.enableBlend();
            blitCustom(g.m_280168_(), SLOT_TEXTURE, drawX, drawY, slotRealSize, slotRealSize);

            // 2. 繪製名牌 (Skill Name Plate)
            // 相對格子向右、向下偏移
            blitCustom(g.m_280168_(), NAME_PLATE_TEXTURE, drawX + namePlateOffX, drawY + namePlateOffY, namePlateW, namePlateH);

            if (i == selectedSkillIndex) {
                drawSelection = true;
                selectDrawX = drawX; selectDrawY = drawY;
            }
            RenderSystem.disableBlend();

            // 3. 物品圖示
            renderScaledItem(g, stack, drawX + iconOffX, drawY + iconOffY, slotRealSize, LIST_ICON_SCALE);

            // 4. 文字顯示 (Skill Name)
            // 取得技能ID並顯示
            ResourceLocation skillId = SkillItem.getSkillId(stack);
            if (skillId != null) {
                // The path part of the skill id is shown as the name.
                String name = skillId.m_135815_();

                // 設置 Pose 進行縮放渲染
                g.m_280168_().m_85836_();
                // 平移到名牌位置 + 文字偏移
                g.m_280168_().m_252880_(drawX + namePlateOffX + textOffX, drawY + namePlateOffY + textOffY, 100);
                // Text scale is the layout scale times 1.6, so it grows with the window like the
                // rest of the layout.
                g.m_280168_().m_85841_(cachedScale * TEXT_SCALE, cachedScale * TEXT_SCALE, 1.0f);

                // 繪製文字
                g.m_280056_(this.f_96547_, name, 0, 0, 0xFFFFFF, false);

                g.m_280168_().m_85849_();
            }
        }
        g.m_280618_();

        // Drawn after the clip region closes, so the marker at -75 units can extend left of the
        // list without being cut.
        if (drawSelection) {
            RenderSystem.enableBlend();
            blitCustom(g.m_280168_(), CHOOSE_TEXTURE, selectDrawX + chooseOffX, selectDrawY + chooseOffY, chooseRealW, chooseRealH);
            RenderSystem.disableBlend();
        }
    }

    // ==========================================
    // 渲染：右側滑軌
    // ==========================================
    private void renderScrollbar(GuiGraphics g) {
        // No thumb when nothing scrolls; this also keeps maxScroll from being zero in the division
        // below.
        if (maxScroll <= 0) return;
        float trackX = cachedX + (SCROLL_X * cachedScale);
        float trackY = cachedY + (SCROLL_Y * cachedScale);
        float thumbW = SCROLL_W * cachedScale;
        float trackH = SCROLL_H * cachedScale;
        float thumbH = 50.0f * cachedScale;
        // Maps scroll fraction onto thumb travel: at scale 1 with scrollAmount 54 of 108, pct is
        // 0.5 and the thumb sits 0.5*(522-50) = 236 pixels below the track top.
        float pct = (float)(scrollAmount / maxScroll);
        float thumbY = trackY + (pct * (trackH - thumbH));

        RenderSystem.enableBlend();
        blitCustom(g.m_280168_(), SLIDER_TEXTURE, trackX, thumbY, thumbW, thumbH);
        RenderSystem.disableBlend();
    }

    // ==========================================
    // 渲染：下面快速鍵 (含魔法數字 + 獨立微調)
    // ==========================================
    private void renderHotbar(GuiGraphics g, int mouseX, int mouseY) {
        // Draws eight slots from the player's combat hotbar capability, highlights the hovered one
        // only while a skill is selected, and numbers them 1 to 8.
        float startX = cachedX + (HOTBAR_X * cachedScale);
        float startY = cachedY + (HOTBAR_Y * cachedScale);
        float slotRealSize = SLOT_SIZE * cachedScale;
        float spacingReal = HOTBAR_SPACING * cachedScale;

        // 熱鍵欄專屬微調計算
        float iconOffX = HOTBAR_ICON_OFFSET_X * cachedScale;
        float iconOffY = HOTBAR_ICON_OFFSET_Y * cachedScale;

        net.minecraft.client.player.LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // Without a player nothing is drawn, not even empty slot backgrounds.
        if (player == null) return;
        // When the capability is missing the slots still draw, just without icons.
        ICombatHotbarData cap = player.getCapability(com.welbevo.shukakureborn.common.combatbar.CombatHotbarProvider.CAPABILITY).orElse(null);

        for (int i = 0; i < 8; i++) {
            float drawX = startX + (i * (slotRealSize + spacingReal));
            float drawY = startY;

            // 背景
            RenderSystem.enableBlend();
            blitCustom(g.m_280168_(), SLOT_TEXTURE, drawX, drawY, slotRealSize, slotRealSize);
            RenderSystem.disableBlend();

            // 物品
            if (cap != null) {
                ItemStack stack = cap.getSlot(i);
                if (!stack.m_41619_()) {
                    // 使用專屬的熱鍵圖示設定
                    renderScaledItem(g, stack, drawX + iconOffX, drawY + iconOffY, slotRealSize, HOTBAR_ICON_SCALE);
                }
            }

            // Hover uses the same half-open bounds handleHotbarClick tests, so the highlighted
            // slot is the one a click would assign.
            if (!selectedSkillStack.m_41619_() && mouseX >= drawX && mouseX < drawX + slotRealSize && mouseY >= drawY && mouseY < drawY + slotRealSize) {
                g.m_280509_((int)drawX, (int)drawY, (int)(drawX + slotRealSize), (int)(drawY + slotRealSize), 0x40FFFFFF);
            }

            g.m_280168_().m_85836_();
            // Z 200 puts the slot number above the items, which renderScaledItem draws at z 100.
            g.m_280168_().m_252880_(drawX, drawY, 200);
            g.m_280168_().m_85841_(cachedScale, cachedScale, 1.0f);
            g.m_280056_(this.f_96547_, String.valueOf(i + 1), 2, 2, 0xFFFFFF, true);
            g.m_280168_().m_85849_();
        }
    }

    private void renderScaledItem(GuiGraphics g, ItemStack stack, float x, float y, float size, float scaleMod) {
        // Fits a 16-unit item into a square: 10% padding per side leaves 80% of the size, so an
        // 80-pixel slot gives 64/16 = 4, and a scaleMod of 1.25 makes it 5.
        float centerX = x + size / 2.0f;
        float centerY = y + size / 2.0f;
        float basePadding = size * 0.1f;
        float itemDrawSize = size - (basePadding * 2);
        float baseScale = itemDrawSize / 16.0f;
        float finalScale = baseScale * scaleMod;

        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(centerX, centerY, 100);
        g.m_280168_().m_85841_(finalScale, finalScale, 1.0f);
        // Shifting by half of 16 after scaling lands the item's centre, not its corner, on
        // centerX/centerY.
        g.m_280168_().m_252880_(-8, -8, 0);
        g.m_280480_(stack, 0, 0);
        g.m_280168_().m_85849_();
    }

    // ==========================================
    // 輸入邏輯
    // ==========================================
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Right click anywhere cancels the selection and consumes the click.
        if (button == 1) { selectedSkillStack = ItemStack.f_41583_; selectedSkillIndex = -1; return true; }
        if (button == 0) {
            // The track is tested before the list because its x range 375–395 lies inside the
            // list's 340-unit click area; with nothing to scroll, presses there fall through to
            // the list.
            if (maxScroll > 0) {
                float trackX = cachedX + (SCROLL_X * cachedScale);
                float trackY = cachedY + (SCROLL_Y * cachedScale);
                float trackW = SCROLL_W * cachedScale;
                float trackH = SCROLL_H * cachedScale;
                if (mouseX >= trackX && mouseX <= trackX + trackW && mouseY >= trackY && mouseY <= trackY + trackH) {
                    isDraggingScroll = true; return true;
                }
            }
            // The list and hotbar areas do not overlap vertically: the list ends at 552 design
            // units and the hotbar starts at 595.
            if (handleGridClick(mouseX, mouseY)) return true;
            if (handleHotbarClick(mouseX, mouseY)) return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    private boolean handleGridClick(double mx, double my) {
        float listRealX = cachedX + (LIST_X * cachedScale);
        float listRealY = cachedY + (LIST_Y * cachedScale);
        // Clickable width is 340 design units, much narrower than the 900-unit LIST_WIDTH, so
        // clicks far right of the rows miss.
        float fullRowWidth = 340.0f * cachedScale;
        float listRealH = LIST_HEIGHT * cachedScale;

        if (mx < listRealX || mx > listRealX + fullRowWidth || my < listRealY || my > listRealY + listRealH) return false;

        float slotRealSize = SLOT_SIZE * cachedScale;
        float spacingReal = SLOT_SPACING * cachedScale;
        float currentScroll = (float)(scrollAmount * cachedScale);

        // Adding the scroll in pixels makes row numbers count from the top of the content, not of
        // the view.
        float relY = (float)my - listRealY + currentScroll;
        int row = (int)(relY / (slotRealSize + spacingReal));
        float withinRowY = relY % (slotRealSize + spacingReal);
        // Clicks in the 10-unit gap between rows select nothing: at scale 1 with no scroll, a
        // click 95 pixels down gives row 1 with 5 left over, index 1; one 85 down leaves 85 > 80
        // and misses.
        if (withinRowY > slotRealSize) return false;

        // With one column no column is computed; the row alone is the index.
        int index = row * COLS;
        // Rows past the last skill fall through and return false.
        if (index >= 0 && index < allSkills.size()) {
            selectedSkillIndex = index;
            selectedSkillStack = allSkills.get(index).m_41777_();
            return true;
        }
        return false;
    }

    private boolean handleHotbarClick(double mx, double my) {
        // Tests the same eight rectangles renderHotbar draws.
        float startX = cachedX + (HOTBAR_X * cachedScale);
        float startY = cachedY + (HOTBAR_Y * cachedScale);
        float slotRealSize = SLOT_SIZE * cachedScale;
        float spacingReal = HOTBAR_SPACING * cachedScale;
        for(int i=0; i<8; i++) {
            float slotX = startX + (i * (slotRealSize + spacingReal));
            float slotY = startY;
            if (mx >= slotX && mx < slotX + slotRealSize && my >= slotY && my < slotY + slotRealSize) {
                // With a selection, sends the slot index and skill id, then clears the selection;
                // a selected item without a skill id sends nothing but still consumes the click.
                // With no selection the index goes out with a null id.
                if (!selectedSkillStack.m_41619_()) {
                    ResourceLocation skillId = SkillItem.getSkillId(selectedSkillStack);
                    if (skillId != null) { NetworkHandler.sendServer(new SetCombatSlotC2S(i, skillId)); selectedSkillStack = ItemStack.f_41583_; selectedSkillIndex = -1; }
                } else { NetworkHandler.sendServer(new SetCombatSlotC2S(i, null)); }
                return true;
            }
        }
        return false;
    }

    /**
     * Any release ends a thumb drag, wherever the pointer is.
     */
    @Override public boolean m_6348_(double mouseX, double mouseY, int button) { isDraggingScroll = false; return super.m_6348_(mouseX, mouseY, button); }
    @Override public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (isDraggingScroll && maxScroll > 0) {
            // Drag pixels are scaled by thumb travel: at scale 0.5 the travel is 236 pixels, so a
            // 23.6-pixel drag moves a tenth of maxScroll, 10.8 when it is 108; the sum is then
            // held within 0..maxScroll.
            float trackH = (SCROLL_H - 50) * cachedScale;
            if (trackH > 0) { scrollAmount += dragY / trackH * maxScroll; scrollAmount = net.minecraft.util.Mth.m_14008_(scrollAmount, 0, maxScroll); }
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }
    @Override public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Each wheel step moves 90 design units, one row plus its gap; a positive delta moves
        // toward the top.
        if (maxScroll > 0) { float scrollStep = 90; scrollAmount -= delta * scrollStep; scrollAmount = net.minecraft.util.Mth.m_14008_(scrollAmount, 0, maxScroll); return true; }
        return super.m_6050_(mouseX, mouseY, delta);
    }
    @Override public boolean m_7043_() { return false; }

    private static void blitCustom(PoseStack poseStack, ResourceLocation loc, float x, float y, float width, float height) {
        // Stretches the whole texture once over the given rectangle.
        blitCustom(poseStack, loc, x, y, width, height, 1.0f, 1.0f);
    }
    private static void blitCustom(PoseStack poseStack, ResourceLocation loc, float x, float y, float width, float height, float fileW, float fileH) {
        RenderSystem.enableBlend();
        // Uses the pose stack's current matrix, so any translation or scale pushed on it moves the
        // quad.
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        RenderSystem.setShaderTexture(0, loc);
        RenderSystem.setShader(GameRenderer::m_172817_);
        BufferBuilder bb = Tesselator.m_85913_().m_85915_();
        bb.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
        // Vertices run bottom-left, bottom-right, top-right, top-left with UVs from 0 to 1,
        // mapping the full image onto the rectangle at z 0.
        bb.m_252986_(matrix, x, y + height, 0).m_7421_(0, 1).m_5752_();
        bb.m_252986_(matrix, x + width, y + height, 0).m_7421_(1, 1).m_5752_();
        bb.m_252986_(matrix, x + width, y, 0).m_7421_(1, 0).m_5752_();
        bb.m_252986_(matrix, x, y, 0).m_7421_(0, 0).m_5752_();
        BufferUploader.m_231202_(bb.m_231175_());
        // Blending is off after every blit, whatever the caller set before it.
        RenderSystem.disableBlend();
    }
}
