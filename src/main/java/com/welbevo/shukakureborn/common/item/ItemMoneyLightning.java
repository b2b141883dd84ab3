/*
 * Builds the hover tooltip for the Lightning Country's 6000-ryo banknote item. The overridden
 * tooltip method appends fixed text lines to the list it is given. A static Screen check then
 * decides whether a shift hint or an extra block about the currency is added. No state is kept,
 * and the stack, level and flag arguments are never read.
 */
package com.welbevo.shukakureborn.common.item;

import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class ItemMoneyLightning extends Item {

    public ItemMoneyLightning(Properties properties) {
        super(properties);
    }

    @Override
    public void m_7373_(ItemStack stack, Level world, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_(""));
        // The §e formatting code turns the country name yellow.
        tooltip.add(Component.m_237113_("Напечатанный символ  свидетельствует о том, что эта денежная единица используется только на территории §eСтраны Молнии"));
        tooltip.add(Component.m_237113_("Номинал - 6000 Рьё"));
        tooltip.add(Component.m_237113_(""));
        if(!Screen.m_96638_()) {
            tooltip.add(Component.m_237113_("Нажмите на шифт для дополнительной информации."));
        }

        if(Screen.m_96638_()) {
            tooltip.add(Component.m_237113_(""));
            tooltip.add(Component.m_237113_("Рьё (両) — валюта, используемая в мире Проекта \"Глаз Луны\". \nОна основана на старой золотой монете с таким же названием.\nКурс валюты: 10 иен к 1 рьё."));
        }
    }
}
