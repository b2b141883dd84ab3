/*
 * Keeps a set of entity ids and, at the end of every client tick, spawns ten KIKAI_BUG particles
 * around each matching entity. startSwarm, stopSwarm and clearAll edit the set. The tick handler
 * looks each id up in mc.f_91073_ and drops ids whose result is not a LivingEntity passing
 * m_6084_, so entries also remove themselves. While mc.f_91073_ is null nothing is spawned, but
 * the set is kept.
 */
package com.welbevo.shukakureborn.client.clans.aburame;

import com.welbevo.shukakureborn.common.registry.ParticleRegistry;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Tracks client-side insect-swarm VFX state.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "shukakureborn", value = Dist.CLIENT)
public final class KikaiSwarmVfxTracker {

    private KikaiSwarmVfxTracker() {}

    /**
     * Being a set, repeated startSwarm calls keep one entry, and a single stopSwarm removes it
     * however many starts came before.
     */
    private static final Set<Integer> swarmedEntities = new HashSet<>();
    private static final Random RNG = new Random();

    public static void startSwarm(int entityId) {
        swarmedEntities.add(entityId);
    }

    public static void stopSwarm(int entityId) {
        swarmedEntities.remove(entityId);
    }

    public static void clearAll() {
        swarmedEntities.clear();
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        if (swarmedEntities.isEmpty()) return;
        // Iterating over a copy lets the loop remove ids from the set without a
        // ConcurrentModificationException.
        Integer[] ids = swarmedEntities.toArray(new Integer[0]);
        for (int id : ids) {
            Entity e = mc.f_91073_.m_6815_(id);
            if (e instanceof LivingEntity target && target.m_6084_()) {
                spawnSwarmParticles(mc, target);
            } else {
                // A null lookup also lands here, because instanceof is false for null.
                swarmedEntities.remove(id);
            }
        }
    }

    private static void spawnSwarmParticles(Minecraft mc, LivingEntity target) {
        final double cx = target.m_20185_();
        final double cy = target.m_20186_();
        final double cz = target.m_20189_();
        final double h = target.m_20206_();
        // Ten bugs per tick scattered around the target.
        for (int i = 0; i < 10; i++) {
            double angle = RNG.nextDouble() * Math.PI * 2.0;
            // Each bug sits 0.25 to 0.8 blocks from the centre, in a random direction around it.
            double radius = 0.25 + RNG.nextDouble() * 0.55;
            double bx = cx + radius * Math.cos(angle);
            // Spread vertically over the target's height.
            double by = cy + 0.10 + RNG.nextDouble() * h;
            double bz = cz + radius * Math.sin(angle);
            // Small random drift, mostly horizontal.
            double vx = (RNG.nextDouble() - 0.5) * 0.06;
            // Each component is centred on zero: horizontal drift lies in ±0.03 and vertical drift
            // in ±0.02.
            double vy = (RNG.nextDouble() - 0.5) * 0.04;
            double vz = (RNG.nextDouble() - 0.5) * 0.06;
            mc.f_91073_.m_7106_(ParticleRegistry.KIKAI_BUG.get(), bx, by, bz, vx, vy, vz);
        }
    }
}
