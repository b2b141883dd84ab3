/*
 * Records entity ids under Kodoku poison and shows two effects for them. start plays the
 * ModEffeks.DOKUMUSHI_ON_TARGET effect once, bound to the entity. The tick handler emits a pair of
 * purple dust particles circling the entity on every second game tick. ACTIVE is shared by all
 * methods: start skips ids already in it, and the tick drops ids whose lookup is null or fails
 * m_6084_. The map is emptied whenever mc.f_91073_ is null and on logout.
 */
package com.welbevo.shukakureborn.client.clans.aburame;

import com.welbevo.shukakureborn.util.ModEffeks;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import mod.chloeprime.aaaparticles.api.common.AAALevel;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * Tracks Kodoku poison DOT VFX state on the client.
 */
@Mod.EventBusSubscriber(modid = "shukakureborn", value = Dist.CLIENT)
public final class KodokuVfxTracker {

    /**
     * Only the keys matter; every stored value is TRUE.
     */
    private static final Map<Integer, Boolean> ACTIVE = new HashMap<>();

    private KodokuVfxTracker() {
    }

    public static void start(int entityId) {
        // A repeated start returns here, so the bound effect is not played a second time.
        if (ACTIVE.containsKey(entityId)) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        Entity entity = mc.f_91073_.m_6815_(entityId);
        // An entity that is not found leaves its id unrecorded, so a later start can try again.
        if (entity == null) return;
        try {
            AAALevel.addParticle(
                    mc.f_91073_,
                    false,
                    ModEffeks.DOKUMUSHI_ON_TARGET.clone()
                            .bindOnEntity(entity)
                            .position(0.0, 0.4f, 0.0)
                            .rotation(0.0f, 0.0f, 0.0f)
                            .scale(1.15f));
        } catch (Exception ignored) {}
        // The id is recorded even if the effect threw above, so the dust still runs, and start
        // will not retry the effect.
        ACTIVE.put(entityId, Boolean.TRUE);
    }

    public static void stop(int entityId) {
        ACTIVE.remove(entityId);
    }

    public static boolean isActive(int entityId) {
        return ACTIVE.containsKey(entityId);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            ACTIVE.clear();
            return;
        }

        long time = mc.f_91073_.m_46467_();
        Iterator<Map.Entry<Integer, Boolean>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Boolean> entry = it.next();
            Entity entity = mc.f_91073_.m_6815_(entry.getKey());
            if (entity == null || !entity.m_6084_()) {
                // Removing through the iterator is what lets entries be dropped during the loop.
                it.remove();
                continue;
            }
            // Dust is emitted only on even game times, but the liveness check above still runs
            // every tick.
            if (time % 2L != 0L) continue;
            // The angle advances 22 degrees per game tick, so 44 degrees per emitted pair. The id
            // × 53 term offsets each entity's phase. For example, time 10 with id 1 gives 220 + 53
            // = 273 degrees.
            double angle = ((double) time * 22.0 + (double) entry.getKey() * 53.0) * Math.PI / 180.0;
            double r = 0.5;
            double cx = entity.m_20185_();
            double cy = entity.m_20186_() + entity.m_20206_() * 0.55;
            double cz = entity.m_20189_();
            mc.f_91073_.m_7106_(
                    new DustParticleOptions(new Vector3f(0.48f, 0.0f, 0.68f), 0.65f),
                    cx + Math.cos(angle) * r, cy, cz + Math.sin(angle) * r, 0.0, 0.025, 0.0);
            // The second, smaller and darker particle sits on the opposite side (angle + π) at 0.7
            // of the radius (0.35) and 0.2 higher.
            mc.f_91073_.m_7106_(
                    new DustParticleOptions(new Vector3f(0.35f, 0.0f, 0.55f), 0.5f),
                    cx + Math.cos(angle + Math.PI) * r * 0.7, cy + 0.2, cz + Math.sin(angle + Math.PI) * r * 0.7, 0.0, 0.02, 0.0);
        }
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        ACTIVE.clear();
    }
}
