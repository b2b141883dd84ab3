/*
 * Creates a DeferredRegister for enchantments under the "shukakureborn" namespace, holding one
 * entry, triple_shot, built by TripleShotEnchantment's constructor. register must be given the
 * event bus so the deferred entry is created when the registry event fires.
 */
package com.welbevo.shukakureborn.common.enchats;

import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The mod's enchantments; lives in this package because TripleShotEnchantment's constructor is
 * protected.
 */
public class ModEnchantments {
    public static final DeferredRegister<Enchantment> ENCHANTMENTS =
            DeferredRegister.create(ForgeRegistries.ENCHANTMENTS, "shukakureborn");

    public static final RegistryObject<Enchantment> TRIPLE_SHOT =
            ENCHANTMENTS.register("triple_shot", TripleShotEnchantment::new);

    public static void register(IEventBus eventBus) {
        ENCHANTMENTS.register(eventBus);
    }
}
