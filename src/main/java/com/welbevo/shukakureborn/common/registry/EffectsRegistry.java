/*
 * Registers six mob effects under the "shukakureborn" namespace through a deferred register. Each
 * RegistryObject stays empty until register has attached MOB_EFFECTS to the mod event bus and the
 * effect registration event has fired. Two effects are built with arguments in place, while the
 * rest use constructor references, so their settings sit in their own classes.
 */
package com.welbevo.shukakureborn.common.registry;

import com.welbevo.shukakureborn.common.effect.DustInEyesEffect;
import com.welbevo.shukakureborn.common.effect.FreezeEffect;
import com.welbevo.shukakureborn.common.effect.HeavyBleedingEffect;
import com.welbevo.shukakureborn.common.effect.MediumBleedingEffect;
import com.welbevo.shukakureborn.common.effect.PoisonedEffect;
import com.welbevo.shukakureborn.common.effect.WeakBleedingEffect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class EffectsRegistry {
    public static final DeferredRegister<MobEffect> MOB_EFFECTS =
            DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "shukakureborn");

    /**
     * FREEZE and POISONED get MobEffectCategory.HARMFUL and 0xFF passed in here. The other four
     * use no-argument constructors, so their category and second value are set inside those
     * classes.
     */
    public static final RegistryObject<MobEffect> FREEZE =
            MOB_EFFECTS.register("freeze",
                    () -> new FreezeEffect(MobEffectCategory.HARMFUL, 0xFF));
    public static final RegistryObject<MobEffect> POISONED =
            MOB_EFFECTS.register("poisoned",
                    () -> new PoisonedEffect(MobEffectCategory.HARMFUL, 0xFF));

    /**
     * DustInEyesEffect::new serves as the supplier, which needs DustInEyesEffect to have a
     * constructor that takes no arguments.
     */
    public static final RegistryObject<MobEffect> DUST_IN_EYES =
            MOB_EFFECTS.register("dust_in_eyes", DustInEyesEffect::new);

    /**
     * The three bleeding levels are three separately registered effects, each with its own id, not
     * one effect split by amplifier.
     */
    public static final RegistryObject<MobEffect> WEAK_BLEEDING =
            MOB_EFFECTS.register("weak_bleeding", WeakBleedingEffect::new);

    public static final RegistryObject<MobEffect> MEDIUM_BLEEDING =
            MOB_EFFECTS.register("medium_bleeding", MediumBleedingEffect::new);

    public static final RegistryObject<MobEffect> HEAVY_BLEEDING =
            MOB_EFFECTS.register("heavy_bleeding", HeavyBleedingEffect::new);

    /**
     * Until this has run with the mod event bus, get() on any field above throws.
     */
    public static void register(IEventBus eventBus) {
        MOB_EFFECTS.register(eventBus);
    }
}
