/*
 * Registers the attribute set for the PLAYER_CLONE entity type on the mod bus. It starts from the
 * default Mob attributes and overrides three of them with 10.0, 0.28 and 2.0. m_22265_ then builds
 * the supplier handed to event.put.
 */
package com.welbevo.shukakureborn.common.events;

import com.welbevo.shukakureborn.common.registry.CloneEntityRegistry;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "shukakureborn", bus = Mod.EventBusSubscriber.Bus.MOD)
public class CloneAttributes {
    @SubscribeEvent
    public static void onEntityAttributeCreation(final EntityAttributeCreationEvent event) {
        AttributeSupplier.Builder attrs = Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 10.0D)
                .m_22268_(Attributes.f_22279_, 0.28D)
                .m_22268_(Attributes.f_22281_, 2.0D);

        event.put(CloneEntityRegistry.PLAYER_CLONE.get(), attrs.m_22265_());
    }
}
