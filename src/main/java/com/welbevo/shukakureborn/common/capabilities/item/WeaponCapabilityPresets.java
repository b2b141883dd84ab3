/*
 * Defines one Epic Fight weapon capability preset and registers it from the Forge mod event bus.
 * When Epic Fight fires its preset registry event, registerMovesets puts the RASENGAN builder
 * function into the event's type map under the id shukakureborn:rasengan, so that id resolves to
 * this builder from then on.
 */
package com.welbevo.shukakureborn.common.capabilities.item;

import com.welbevo.shukakureborn.common.registry.AnimationsRegistry;

import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import yesman.epicfight.api.animation.LivingMotions;
import yesman.epicfight.api.forgeevent.WeaponCapabilityPresetRegistryEvent;
import yesman.epicfight.world.capabilities.item.CapabilityItem;
import yesman.epicfight.world.capabilities.item.WeaponCapability;

@Mod.EventBusSubscriber(modid = "shukakureborn", bus = Mod.EventBusSubscriber.Bus.MOD)
public class WeaponCapabilityPresets {

    /**
     * Ignores its item argument: every item gets a builder whose style provider always answers
     * OCHS, with idle, walk, kneel and run motions mapped to registered animations, kneel reusing
     * the idle one.
     */
    public static final Function<Item, CapabilityItem.Builder> RASENGAN = (item) ->
            WeaponCapability.builder()
                    .styleProvider(spe -> CapabilityItem.Styles.OCHS)
                    .livingMotionModifier(CapabilityItem.Styles.OCHS, LivingMotions.IDLE, AnimationsRegistry.RASENGAN_IDLE)
                    .livingMotionModifier(CapabilityItem.Styles.OCHS, LivingMotions.WALK, AnimationsRegistry.RASENGAN_WALK)
                    .livingMotionModifier(CapabilityItem.Styles.OCHS, LivingMotions.KNEEL, AnimationsRegistry.RASENGAN_IDLE)
                    .livingMotionModifier(CapabilityItem.Styles.OCHS, LivingMotions.RUN, AnimationsRegistry.RASENGAN_RUN);

    @SubscribeEvent
    public static void registerMovesets(WeaponCapabilityPresetRegistryEvent event) {
        event.getTypeEntry().put(new ResourceLocation("shukakureborn", "rasengan"), RASENGAN);
    }

}
