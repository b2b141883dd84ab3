/*
 * Cancels any dismount from an ObjEntity whose isDismountLocked check is true, so the rider stays
 * seated while the lock holds. Mount attempts always pass through.
 */
package com.welbevo.shukakureborn.common.events;

import com.welbevo.shukakureborn.common.entity.ObjEntity;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.entity.EntityMountEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.FORGE, modid = "shukakureborn")
public class MountLockHandler {
    @SubscribeEvent
    public static void onMount(EntityMountEvent e) {
        if (!e.isDismounting()) return; // only care about dismounts
        Entity vehicle = e.getEntityBeingMounted();
        // The pattern binding means only ObjEntity vehicles are tested, so dismounts from any
        // other vehicle are never cancelled.
        if (vehicle instanceof ObjEntity orb && orb.isDismountLocked()) {
            e.setCanceled(true); // block stopRiding while locked
        }
    }
}
