/*
 * Declares the mod's menu types in a deferred register, whose entries are created only once
 * register(modBus) has attached it to the mod event bus.
 */
package com.welbevo.shukakureborn.common.registry;

import com.welbevo.shukakureborn.common.gui.menu.CustomInventoryMenu;
import com.welbevo.shukakureborn.common.menu.TradeMenu;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class MenuTypeRegistry {
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(ForgeRegistries.MENU_TYPES, "shukakureborn");

    /**
     * Ignores the extra buffer data and passes the inventory's f_35978_ field as the third
     * argument.
     */
    public static final RegistryObject<MenuType<CustomInventoryMenu>> CUSTOM_INVENTORY =
            MENUS.register("custom_inventory", () -> IForgeMenuType.create(
                    (windowId, inv, data) ->
                            new CustomInventoryMenu(windowId, inv, inv.f_35978_)));

    /**
     * TradeMenu::new must match the factory shape (window id, inventory, buffer).
     */
    public static final RegistryObject<MenuType<TradeMenu>> TRADE_MENU = MENUS.register("trade_menu", () ->       IForgeMenuType.create(TradeMenu::new));

    /**
     * Must run during mod setup, before menu registration.
     */
    public static void register(IEventBus modBus) {
        MENUS.register(modBus);
    }
}
