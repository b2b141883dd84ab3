/*
 * Draws a custom inventory screen from one 1024×1024 atlas. The background pass paints a 584×461
 * backdrop and a frame for the player model. It also paints slot frames for a 30-slot grid, a
 * 9-slot hotbar, a 4-slot armour column and two 3×3 pocket grids. The render pass runs the base
 * screen's drawing and then adds the player model inside the frame. Every position is an offset
 * from the panel's top-left corner (f_97735_, f_97736_), so the layout moves as one block.
 */
package com.welbevo.shukakureborn.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.welbevo.shukakureborn.common.gui.menu.CustomInventoryMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class CustomInventoryScreen extends AbstractContainerScreen<CustomInventoryMenu> {

    private static final ResourceLocation ATLAS_TEXTURE =
            new ResourceLocation("shukakureborn", "textures/gui/custom_inventory_atlas.png");

    // Размер всего атласа
    private static final int FILE_WIDTH = 1024;
    private static final int FILE_HEIGHT = 1024;

    // ==================== НАСТРОЙКИ ФОНА ====================
    private static final int BG_U = 9;
    private static final int BG_V = 29;
    private static final int BG_REAL_W = 584;
    private static final int BG_REAL_H = 461;
    private static final int SCREEN_W = 584;
    private static final int SCREEN_H = 461;

    private static final int DOLL_OFFSET_Y = -20;
    private static final int DOLL_OFFSET_X = 10;

    // ==================== НАСТРОЙКИ РАМКИ ====================
    private static final int FRAME_U = 9;
    private static final int FRAME_V = 871;

    private static final int FRAME_REAL_W = 126;
    private static final int FRAME_REAL_H = 151;

    private static final int FRAME_SCREEN_W = 116;
    private static final int FRAME_SCREEN_H = 141;

    private static final int FRAME_OFFSET_X = 169;
    private static final int FRAME_OFFSET_Y = 170;

    private static final int PLAYER_SCALE = 40;

    // ==================== НАСТРОЙКИ СЛОТОВ ====================
    private static final int SLOT_U = 9;
    private static final int SLOT_V = 829;
    private static final int SLOT_REAL_SIZE = 23;

    // Текстура для карманных слотов
    private static final int POCKET_SLOT_U = 36;
    private static final int POCKET_SLOT_V = 829;
    private static final int POCKET_SLOT_REAL_SIZE = 23;

    private static final int SLOT_SCREEN_SIZE = 22;

    // ==================== ПОЗИЦИИ СЛОТОВ ====================
    // Основной инвентарь
    private static final int INV_START_X = 285;
    private static final int INV_START_Y = 178;

    // Хотбар (нижняя панель)
    private static final int HOTBAR_START_X = 184;
    private static final int HOTBAR_START_Y = 385;

    // Слоты брони (ВЕРТИКАЛЬНАЯ КОЛОНКА)
    private static final int ARMOR_START_X = 176;      // X координата колонки
    private static final int ARMOR_START_Y = 196;      // Y самого верхнего слота (шлем)

    // Левый карман (3x3) слева во фронтальной части
    private static final int POCKET_LEFT_X = 15;
    private static final int POCKET_LEFT_Y = 250;

    // Правый карман (3x3) справа во фронтальной части
    private static final int POCKET_RIGHT_X = 485;
    private static final int POCKET_RIGHT_Y = 250;

    public CustomInventoryScreen(CustomInventoryMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // The panel size given to the base class equals the backdrop's on-screen size; the two
        // label coordinates set to -1000 push those labels far outside the panel.
        this.f_97726_ = SCREEN_W;
        this.f_97727_ = SCREEN_H;
        this.f_97731_ = -1000;
        this.f_97729_ = -1000;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        this.m_280072_(g, mouseX, mouseY);

        int frameScreenX = f_97735_ + FRAME_OFFSET_X;
        int frameScreenY = f_97736_ + FRAME_OFFSET_Y;
        // The model anchor is the frame's horizontal centre (58 of its 116 width) and 10 above its
        // 141-pixel bottom, then nudged by the doll offsets. In all it sits 68 right and 111 down
        // from the frame corner, which is 237, 281 from the panel corner.
        int startX = frameScreenX + 58;
        int startY = frameScreenY + 141 - 10;
        startX += DOLL_OFFSET_X;
        startY += DOLL_OFFSET_Y;
        // Scale 40; the two float arguments are the anchor minus the mouse position, the vertical
        // one measured from 94 above the anchor, so the model's angle follows the cursor's offset
        // from that point.
        InventoryScreen.m_274545_(g, startX, startY, PLAYER_SCALE,
                (float)startX - mouseX, (float)(startY - 94) - mouseY, this.f_96541_.f_91074_);
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        // Blend is enabled and the colour reset to white first, so the atlas pieces draw with
        // their own transparency and no tint left from earlier drawing.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);

        // Фон
        g.m_280411_(ATLAS_TEXTURE,
                f_97735_, f_97736_,
                SCREEN_W, SCREEN_H,
                (float)BG_U, (float)BG_V,
                BG_REAL_W, BG_REAL_H,
                FILE_WIDTH, FILE_HEIGHT);

        // Рамка
        int frameScreenX = f_97735_ + FRAME_OFFSET_X;
        int frameScreenY = f_97736_ + FRAME_OFFSET_Y;
        // The frame's atlas region is 126×151 but it is drawn at 116×141, so it is slightly
        // shrunk; the backdrop above is drawn 1:1, its 584×461 region matching its screen size.
        g.m_280411_(ATLAS_TEXTURE,
                frameScreenX, frameScreenY,
                FRAME_SCREEN_W, FRAME_SCREEN_H,
                (float)FRAME_U, (float)FRAME_V,
                FRAME_REAL_W, FRAME_REAL_H,
                FILE_WIDTH, FILE_HEIGHT);

        // === ОСНОВНОЙ ИНВЕНТАРЬ (30 слотов, 5x6) ===
        int cols = 5;
        // A row-major 5×6 grid with 22-pixel steps, spanning panel x 285 to 395 and y 178 to 310.
        for (int i = 0; i < 30; i++) {
            int col = i % cols;
            int row = i / cols;
            int slotX = f_97735_ + INV_START_X + col * SLOT_SCREEN_SIZE;
            int slotY = f_97736_ + INV_START_Y + row * SLOT_SCREEN_SIZE;
            drawSlot(g, slotX, slotY);
        }

        // === ХОТБАР (9 слотов) ===
        for (int i = 0; i < 9; i++) {
            // Hotbar frames run from panel x 184 to 382 at y 385.
            int slotX = f_97735_ + HOTBAR_START_X + i * SLOT_SCREEN_SIZE;
            int slotY = f_97736_ + HOTBAR_START_Y;
            drawSlot(g, slotX, slotY);
        }

        // === СЛОТЫ БРОНИ (4 слота вертикально) ===
        for (int i = 0; i < 4; i++) {
            int slotX = f_97735_ + ARMOR_START_X;
            // The armour column steps down from y 196, so the fourth frame starts at 262.
            int slotY = f_97736_ + ARMOR_START_Y + i * SLOT_SCREEN_SIZE;
            drawSlot(g, slotX, slotY);
        }

        // === ЛЕВЫЙ КАРМАН (3x3 = 9 слотов) - текстура карманных слотов ===
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                // The left pocket covers x 15 to 81; the right one below covers x 485 to 551,
                // inside the 584-pixel panel.
                int slotX = f_97735_ + POCKET_LEFT_X + col * SLOT_SCREEN_SIZE;
                int slotY = f_97736_ + POCKET_LEFT_Y + row * SLOT_SCREEN_SIZE;
                drawPocketSlot(g, slotX, slotY);
            }
        }

        // === ПРАВЫЙ КАРМАН (3x3 = 9 слотов) - текстура карманных слотов ===
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                int slotX = f_97735_ + POCKET_RIGHT_X + col * SLOT_SCREEN_SIZE;
                int slotY = f_97736_ + POCKET_RIGHT_Y + row * SLOT_SCREEN_SIZE;
                drawPocketSlot(g, slotX, slotY);
            }
        }
    }

    private void drawSlot(GuiGraphics g, int x, int y) {
        // Slot art is 23 pixels in the atlas but drawn at 22, the same step the grids use, so
        // neighbouring frames touch without overlapping.
        g.m_280411_(ATLAS_TEXTURE, x, y,
                SLOT_SCREEN_SIZE, SLOT_SCREEN_SIZE,
                (float)SLOT_U, (float)SLOT_V,
                SLOT_REAL_SIZE, SLOT_REAL_SIZE,
                FILE_WIDTH, FILE_HEIGHT);
    }

    // Рисует карманный слот
    private void drawPocketSlot(GuiGraphics g, int x, int y) {
        // Same sizing as drawSlot, sampled from the pocket art 27 pixels to the right of the
        // normal slot art.
        g.m_280411_(ATLAS_TEXTURE, x, y,
                SLOT_SCREEN_SIZE, SLOT_SCREEN_SIZE,
                (float)POCKET_SLOT_U, (float)POCKET_SLOT_V,
                POCKET_SLOT_REAL_SIZE, POCKET_SLOT_REAL_SIZE,
                FILE_WIDTH, FILE_HEIGHT);
    }
}
