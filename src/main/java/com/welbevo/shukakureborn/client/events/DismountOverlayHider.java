package com.welbevo.shukakureborn.client.events;

import com.welbevo.shukakureborn.common.entity.ObjEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityMountEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Клиентская обработка посадки:
 *  - Подавляет стандартную оверлейную подсказку о спешивании, пока игрок сидит в ObjEntity.
 *  - Стандартные оверлеи для других entity остаются видимыми.
 */
@Mod.EventBusSubscriber(value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE, modid = "shukakureborn")
public class DismountOverlayHider {

    /** Каждый клиентский тик: если сейчас сидим в ObjEntity — гасим оверлей. */
    @SubscribeEvent
    public static void onClientTickStart(TickEvent.ClientTickEvent e) {
        // Runs every tick while riding, so anything set later is blanked again within one tick.
        if (e.phase != TickEvent.Phase.START) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91065_ == null) return;

        Entity v = mc.f_91074_.m_20202_();
        if (v instanceof ObjEntity) {
            mc.f_91065_.m_93063_(Component.m_237119_(), false);
        }
    }

    /** Мгновенный сброс подсказки в самом событии посадки игрока в ObjEntity. */
    @SubscribeEvent
    public static void onClientMount(EntityMountEvent e) {
        if (!e.isMounting()) return;
        // Checked before touching Minecraft, so mounts on other entities exit early.
        if (!(e.getEntityBeingMounted() instanceof ObjEntity)) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91065_ == null) return;
        // The event fires for any entity that mounts. Only the local player's mount passes the
        // empty component.
        if (e.getEntityMounting() == mc.f_91074_) {
            mc.f_91065_.m_93063_(Component.m_237119_(), false);
        }
    }
}
