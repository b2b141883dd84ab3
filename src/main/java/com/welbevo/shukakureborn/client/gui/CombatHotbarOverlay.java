/*
 * Draws a combat hotbar above the vanilla hotbar while the local player's combat-hotbar capability
 * reports combat mode. It shows a stretched scroll background and eight slot frames with the item
 * in each slot. Skill items also get a darkening cooldown overlay with a seconds counter. The
 * overlay is registered on the client mod bus. Each frame it reads the slot stacks from the
 * capability and the cooldown progress from ClientCooldowns. blitCustom draws each texture as a
 * single textured quad.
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

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "shukakureborn", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class CombatHotbarOverlay {

    private static final ResourceLocation BG_TEXTURE =
            new ResourceLocation("shukakureborn", "textures/gui/combat_hotbar_bg.png");
    private static final ResourceLocation SLOT_TEXTURE =
            new ResourceLocation("shukakureborn", "textures/gui/combat_hotbar_slot.png");

    private CombatHotbarOverlay() {}

    @SubscribeEvent
    public static void register(RegisterGuiOverlaysEvent e) {
        // Registered above the vanilla hotbar, so it draws after it.
        e.registerAbove(VanillaGuiOverlay.HOTBAR.id(), "combat_hotbar", CombatHotbarOverlay::render);
    }

    private static void render(ForgeGui gui, GuiGraphics g, float partial, int width, int height) {
        Minecraft mc = Minecraft.m_91087_();
        Player p = mc.f_91074_;
        if (p == null) return;

        LazyOptional<ICombatHotbarData> opt = p.getCapability(CombatHotbarProvider.CAPABILITY);
        if (!opt.isPresent()) return;
        ICombatHotbarData data = opt.orElse(null);
        // Nothing is drawn without a player, without the capability, or outside combat mode.
        if (data == null || !data.isCombatMode()) return;

        // Точные размеры из файлов (в пикселях)
        final int slotFileW = 39;
        final int slotFileH = 40;
        final int bgFileW = 425;
        final int bgFileH = 17;

        // Желаемые экранные размеры отдельных элементов
        final int scrollDisplayWidth = 215;
        final int scrollDisplayHeight = 35;
        final int scrollOffsetY = -25;

        final int slotDisplaySize = 18;   // размер слота
        final int slotSpacing = 22;       // расстояние между слотами
        final int slotsStartX = -85;
        final int slotsStartY = -50;

        // Смещение скила внутри слота (в пикселях экрана)
        final int skillOffsetX = 1;      // +вправо / -влево (в пикселях)
        final int skillOffsetY = 1;      // +вниз / -вверх (в пикселях)

        // Масштаб скила (дополнительно к базовому)
        final float skillScale = 1.17F;  // компенсация стандартного размера предмета

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1, 1, 1, 1);

        PoseStack pose = g.m_280168_();

        // 1. СВИТОК

        int scrollX = width / 2 - scrollDisplayWidth / 2;
        // The scroll is 215 wide and centred, with its bottom edge 25 above the screen bottom; on
        // a 240-high screen it spans y 180 to 215.
        int scrollY = height + scrollOffsetY - scrollDisplayHeight;

        blitCustom(pose, BG_TEXTURE,
                scrollX, scrollY,
                scrollDisplayWidth, scrollDisplayHeight,
                bgFileW, bgFileH);

        // 2. СЛОТЫ

        for (int i = 0; i < 8; i++) {
            // Slots step 22 pixels from 85 left of centre: on a 400-wide screen slot 0 is at x 115
            // and slot 7 at 269, all 50 above the bottom edge.
            int currentSlotX = width / 2 + slotsStartX + i * slotSpacing;
            int currentSlotY = height + slotsStartY;

            blitCustom(pose, SLOT_TEXTURE,
                    currentSlotX, currentSlotY,
                    slotDisplaySize, slotDisplaySize,
                    slotFileW, slotFileH);

            // Позиция скила с учётом смещения
            int currentSkillX = currentSlotX + skillOffsetX;
            int currentSkillY = currentSlotY + skillOffsetY;

            ItemStack stack = data.getSlot(i);
            if (!stack.m_41619_()) {
                // The push/pop pair keeps this scaling local to one item; scaling about the item's
                // centre lets the 16-pixel item grow to about 18.7 pixels without drifting off the
                // slot.
                pose.m_85836_();

                // Центр слота для трансформации
                float centerX = currentSkillX + 8;
                float centerY = currentSkillY + 8;
                pose.m_252880_(centerX, centerY, 0);
                pose.m_85841_(skillScale, skillScale, 1.0f);
                pose.m_252880_(-8, -8, 0);

                // Рендерим предмет в координатах (0,0) после трансформации
                g.m_280480_(stack, 0, 0);

                // Индикатор перезарядки
                ResourceLocation sid = SkillItem.getSkillId(stack);
                if (sid != null) {
                    float cooldown = ClientCooldowns.cooldownPercent(sid);
                    if (cooldown > 0) {
                        // The dark fill covers the bottom part of the 16-pixel icon in proportion
                        // to the remaining fraction, rounded to whole pixels, and shrinks toward
                        // the bottom as the cooldown runs out; 0.5 covers the lower 8 pixels.
                        int fillH = Mth.m_14167_(cooldown * 16);
                        pose.m_85836_();
                        // The raised depth puts the overlay over the item.
                        pose.m_252880_(0, 0, 200.0F);
                        g.m_280509_(0, 16 - fillH, 16, 16, 0xAA000000);
                        pose.m_85849_();

                        int ticks = ClientCooldowns.remainingTicks(sid);
                        // Whole seconds plus one: 19 ticks show 1, while 20 and 25 ticks both show
                        // 2.
                        String sec = String.valueOf((ticks / 20) + 1);

                        pose.m_85836_();
                        pose.m_252880_(8, 12, 200.0F);
                        // Divides out the item scale still on the stack, so the digits come out at
                        // 0.75 of normal size, centred at (8, 12) in item space.
                        float textScale = 0.75F / skillScale;

                        pose.m_85841_(textScale, textScale, 1.0F);
                        g.m_280137_(mc.f_91062_, sec, 0, 0, 0xFFFFFF);
                        pose.m_85849_();
                    }
                }

                pose.m_85849_();
            }
        }

        RenderSystem.disableBlend();
    }

    /**
     * Stretches the whole texture (UV 0 to 1) over the given rectangle, with vertices in
     * bottom-left, bottom-right, top-right, top-left order, transformed by the current pose. Blend
     * is switched on for this draw and off again before returning.
     */
    private static void blitCustom(PoseStack poseStack,
                                   ResourceLocation loc,
                                   float x, float y,
                                   float width, float height,
                                   float fileW, float fileH) {
        RenderSystem.enableBlend();
        Matrix4f matrix = poseStack.m_85850_().m_252922_();

        RenderSystem.setShaderTexture(0, loc);
        RenderSystem.setShader(GameRenderer::m_172817_);

        BufferBuilder bb = Tesselator.m_85913_().m_85915_();
        bb.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);

        bb.m_252986_(matrix, x, y + height, 0).m_7421_(0, 1).m_5752_();
        bb.m_252986_(matrix, x + width, y + height, 0).m_7421_(1, 1).m_5752_();
        bb.m_252986_(matrix, x + width, y, 0).m_7421_(1, 0).m_5752_();
        bb.m_252986_(matrix, x, y, 0).m_7421_(0, 0).m_5752_();

        BufferUploader.m_231202_(bb.m_231175_());
        RenderSystem.disableBlend();
    }
}
