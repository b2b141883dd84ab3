/*
 * Defines three creative-mode tabs through one deferred register keyed to the shukakureborn
 * namespace, and hands that register to the mod event bus. Each tab is built inside a supplier, so
 * the item fields and BlockRegistry lookups it uses are read only when the register creates the
 * tab or requests its stacks, not when this class loads. Every builder gets three things: a
 * supplier for a single stack, a translatable component, and a lambda that pushes stacks into an
 * output one at a time. The register method must run on the mod bus during construction, or none
 * of the three entries will exist.
 */
package com.welbevo.shukakureborn.common;

import com.welbevo.shukakureborn.common.registry.BlockRegistry;
import com.welbevo.shukakureborn.common.registry.ItemRegistry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public class CreativeTabs {
    /**
     * All three tabs are added to this one register, and the second argument is the namespace, so
     * the tab ids become shukakureborn:shukakureborn, shukakureborn:shukakureborn_jutsu and
     * shukakureborn:shukakureborn_tools.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.f_279569_, "shukakureborn");

    /**
     * The returned RegistryObject is only a handle whose value is filled in when the register
     * fires on the mod bus, so calling get on it before then fails.
     */
    public static final RegistryObject<CreativeModeTab> SHUKAKU_REBORN_TAB = CREATIVE_MODE_TABS.register("shukakureborn",
            () -> CreativeModeTab.builder()
                    .m_257737_(() -> new ItemStack(ItemRegistry.poisonsmokegrenade))
                    .m_257941_(Component.m_237115_("creativetab.shukakureborn_tab"))
                    .m_257501_((parameters, output) -> {
                        // Stacks are added in the listed order, one stack with a count of one per
                        // item, so reordering these calls changes the order in which the entries
                        // are pushed into the tab's output.
                        output.m_246342_(new ItemStack(ItemRegistry.shuriken));
                        output.m_246342_(new ItemStack(ItemRegistry.kunai));
                        output.m_246342_(new ItemStack(ItemRegistry.explosionkunai));
                        output.m_246342_(new ItemStack(ItemRegistry.fuumashurikencontrolled));
                        output.m_246342_(new ItemStack(ItemRegistry.fuumashuriken));
                        output.m_246342_(new ItemStack(ItemRegistry.scroll_item));
                        output.m_246342_(new ItemStack(ItemRegistry.invisibleitem));
                        output.m_246342_(new ItemStack(ItemRegistry.invisiblejutsu));
                        output.m_246342_(new ItemStack(ItemRegistry.poisonsmokegrenade));
                        output.m_246342_(new ItemStack(ItemRegistry.smokegrenade));
                        output.m_246342_(new ItemStack(ItemRegistry.moleopening));
                        output.m_246342_(new ItemStack(ItemRegistry.itemMoneyKiri));
                        output.m_246342_(new ItemStack(ItemRegistry.itemmoney));
                        output.m_246342_(new ItemStack(ItemRegistry.ItemMoneyRain));
                        output.m_246342_(new ItemStack(ItemRegistry.ItemMoneyEarth));
                        output.m_246342_(new ItemStack(ItemRegistry.ItemMoneyWind));
                        output.m_246342_(new ItemStack(ItemRegistry.ItemMoneyWaterfall));
                        output.m_246342_(new ItemStack(ItemRegistry.ItemMoneyGrass));
                        output.m_246342_(new ItemStack(ItemRegistry.ItemMoneyZvyk));
                        output.m_246342_(new ItemStack(ItemRegistry.ItemMoneyLightning));
                        output.m_246342_(new ItemStack(ItemRegistry.ItemLethalSmokeBomb));
                        output.m_246342_(new ItemStack(ItemRegistry.PoisonSmokeJutsu));
                        output.m_246342_(new ItemStack(ItemRegistry.ItemBombSeal));
                        output.m_246342_(new ItemStack(ItemRegistry.itemRasengunJutsu));
                        output.m_246342_(new ItemStack(ItemRegistry.weaponRasengan));
                        output.m_246342_(new ItemStack(ItemRegistry.chakratrackjutsu));
                        output.m_246342_(new ItemStack(ItemRegistry.syringe));
                        output.m_246342_(new ItemStack(ItemRegistry.clonejutsu));
                        output.m_246342_(new ItemStack(ItemRegistry.demonicilusion));
                    })
                    .m_257652_()
    );
    /**
     * Under the id shukakureborn_jutsu and the key creativetab.shukakureborn_elements_fire, this
     * tab lists the eight konoha, kirigakure and sunagakure entries below. konoha_outfit is also
     * the stack supplied by its first builder call.
     */
    public static final RegistryObject<CreativeModeTab> SHUKAKU_REBORN_JUTSU_TAB = CREATIVE_MODE_TABS.register("shukakureborn_jutsu",
            () -> CreativeModeTab.builder()
                    .m_257737_(() -> new ItemStack(ItemRegistry.konoha_outfit))
                    .m_257941_(Component.m_237115_("creativetab.shukakureborn_elements_fire"))
                    .m_257501_((parameters, output) -> {
                        output.m_246342_(new ItemStack(ItemRegistry.konoha_outfit));
                        output.m_246342_(new ItemStack(ItemRegistry.konoha_legs));
                        output.m_246342_(new ItemStack(ItemRegistry.konoha_armor));
                        output.m_246342_(new ItemStack(ItemRegistry.konoha_boots));
                        output.m_246342_(new ItemStack(ItemRegistry.kirigakure_armor));
                        output.m_246342_(new ItemStack(ItemRegistry.kirigakure_pants));
                        output.m_246342_(new ItemStack(ItemRegistry.sunagakure_pants));
                        output.m_246342_(new ItemStack(ItemRegistry.sunagakure_vest));
                    })
                    .m_257652_()
    );
    /**
     * Every entry here comes from a BlockRegistry RegistryObject, so each .get() needs the block
     * register to have fired already. These calls sit inside inner lambdas that run only when the
     * tab asks for its stacks, not while this class initialises.
     */
    public static final RegistryObject<CreativeModeTab> SHUKAKU_REBORN_TOOLS_TAB = CREATIVE_MODE_TABS.register("shukakureborn_tools",
            () -> CreativeModeTab.builder()
                    .m_257737_(() -> new ItemStack(BlockRegistry.TRAINING_POST_ITEM.get()))
                    .m_257941_(Component.m_237115_("creativetab.shukakureborn_tools"))
                    .m_257501_((parameters, output) -> {
                        // TRAINING_POST_ITEM is both the first listed entry and the tab's supplied
                        // stack, so changing it in BlockRegistry affects both.
                        output.m_246342_(new ItemStack(BlockRegistry.TRAINING_POST_ITEM.get()));
                        output.m_246342_(new ItemStack(BlockRegistry.INVISIBLE_LIGHT_BLOCK_ITEM.get()));
                        output.m_246342_(new ItemStack(BlockRegistry.GREEN_FENCE.get()));
                        output.m_246342_(new ItemStack(BlockRegistry.ELECTRIC_POLE.get()));
                        output.m_246342_(new ItemStack(BlockRegistry.CONDITIONER.get()));
                        output.m_246342_(new ItemStack(BlockRegistry.WENDING_MACHINE_3_ITEM.get()));
                        output.m_246342_(new ItemStack(BlockRegistry.WENDING_MACHINE_2_ITEM.get()));
                        output.m_246342_(new ItemStack(BlockRegistry.CART_ITEM.get()));
                        output.m_246342_(new ItemStack(BlockRegistry.FLAG_ITEM.get()));
                        output.m_246342_(new ItemStack(BlockRegistry.TRASH_CAN_ITEM.get()));
                        output.m_246342_(new ItemStack(BlockRegistry.BOX_ITEM.get()));
                        output.m_246342_(new ItemStack(BlockRegistry.GREEN_FLAG_ITEM.get()));
                        output.m_246342_(new ItemStack(BlockRegistry.YELLOW_FLAG_ITEM.get()));
                        output.m_246342_(new ItemStack(BlockRegistry.WHITE_LAMP_ITEM.get()));
                        output.m_246342_(new ItemStack(BlockRegistry.RED_LAMP_ITEM.get()));
                        output.m_246342_(new ItemStack(BlockRegistry.LAMP_ITEM.get()));
                        output.m_246342_(new ItemStack(BlockRegistry.GAS_ITEM.get()));
                    })
                    .m_257652_()
    );

    /**
     * Attaches the register to the given bus. It must be the mod event bus and must be called
     * during mod construction, as ShukakuReborn does, or none of the three tabs are registered.
     */
    public static void register(IEventBus eventBus) {
        CREATIVE_MODE_TABS.register(eventBus);
    }
}
