/*
 * Registers the player clone entity type under "shukakureborn" through a deferred register.
 * PLAYER_CLONE is filled only after register has hooked ENTITIES to the mod event bus and the
 * entity type event has fired.
 */
package com.welbevo.shukakureborn.common.registry;

import com.welbevo.shukakureborn.common.entity.PlayerCloneEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class CloneEntityRegistry {
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "shukakureborn");

    /**
     * The last builder call gets the string form of the ResourceLocation,
     * "shukakureborn:player_clone", the same namespace and path as the registry id. m_20699_
     * receives 0.6F and 1.8F.
     */
    public static final RegistryObject<EntityType<PlayerCloneEntity>> PLAYER_CLONE =
        ENTITIES.register("player_clone",
        () -> EntityType.Builder.m_20704_(PlayerCloneEntity::new, MobCategory.MISC)
                .m_20699_(0.6F, 1.8F)
                .m_20702_(64)                         // trackingRange
                .m_20717_(2)                          // updateInterval
                .m_20712_(new ResourceLocation("shukakureborn", "player_clone").toString())
        );


    public static void register(IEventBus eventBus) {
        ENTITIES.register(eventBus);
    }
}
