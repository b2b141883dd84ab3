/*
 * Client-only setup for the mod bus: once FMLClientSetupEvent fires, each of two menu types from
 * MenuTypeRegistry is bound through MenuScreens.m_96206_ to a factory that builds its screen from
 * the menu, the player's inventory and the title.
 */
package com.welbevo.shukakureborn.client;

import com.welbevo.shukakureborn.client.gui.CustomInventoryScreen;
import com.welbevo.shukakureborn.client.gui.TradeScreen;
import com.welbevo.shukakureborn.common.menu.TradeMenu;
import com.welbevo.shukakureborn.common.registry.MenuTypeRegistry;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = "shukakureborn", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ClientSetup {

    @SubscribeEvent
    public static void onRegisterParticleProviders(RegisterParticleProvidersEvent event) {
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Register the CustomInventoryMenu and corresponding screen
        MenuScreens.m_96206_(MenuTypeRegistry.CUSTOM_INVENTORY.get(),
                (menu, playerInventory, title) -> new CustomInventoryScreen(menu, playerInventory, title));
        // The trade factory casts the menu to TradeMenu, so TRADE_MENU must only ever create
        // TradeMenu instances or opening it throws ClassCastException.
        MenuScreens.m_96206_(
                MenuTypeRegistry.TRADE_MENU.get(),
                (menu, playerInvenotry, title) -> new TradeScreen((TradeMenu) menu, playerInvenotry, title)
        );


    }
}
