/*
 * Makes an item whose only custom behaviour is a fixed tooltip for a currency note, with its own
 * region line.
 */
package com.welbevo.shukakureborn.common.item;

import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class ItemMoneyEarth extends Item {
    public ItemMoneyEarth(Properties properties) {
        super(properties);
    }

    /**
     * The four leading lines are always added; the region line carries its own § codes. The two
     * Screen.m_96638_() checks are complementary, so exactly one ending is appended: the hint
     * line, or a spacer and the multi-line description split by \n.
     */
    @Override
    public void m_7373_(ItemStack stack, Level world, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_(""));
        tooltip.add(Component.m_237113_("Напечатанный символ  свидетельствует о том, что эта денежная единица используется только на территории §7§lСтраны Земли"));
        tooltip.add(Component.m_237113_("Номинал - 6000 Рьё"));
        tooltip.add(Component.m_237113_(""));

        if (!Screen.m_96638_()) {
            tooltip.add(Component.m_237113_("Нажмите на шифт для дополнительной информации."));
        }

        if (Screen.m_96638_()) {
            tooltip.add(Component.m_237113_(""));
            tooltip.add(Component.m_237113_("Рьё (両) — валюта, используемая в мире Проекта \"Глаз Луны\". \nОна основана на старой золотой монете с таким же названием.\nКурс валюты: 10 иен к 1 рьё."));
        }
    }
}
