package com.welbevo.shukakureborn.common.genjutsu;

import com.welbevo.shukakureborn.common.registry.ParticleRegistry;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;

public final class GenjutsuEffects {
    private GenjutsuEffects() {}
    /**
     * Spawns count separate particles around p; each one gets its own random height, radius, start
     * angle and rise from the level's random source.
     */
    public static void spawnLeafVortex(ServerPlayer p, int count) {
        ServerLevel sl = p.m_284548_();
        RandomSource r = sl.f_46441_;

        // Feet-centered cylinder around player
        final double cx = p.m_20185_();
        final double cz = p.m_20189_();

        // Use world AABB to ensure correct base alignment
        final double baseY = p.m_20191_().f_82289_;
        final double height = Math.max(1.6, p.m_20206_());

        for (int i = 0; i < count; i++) {
            // Spread over the player's height
            double y01 = r.m_188500_();
            // y runs from baseY + 0.05 up to baseY + 0.05 + (height - 0.1); with the 1.6 floor
            // that is up to 1.55 above the base.
            double cy = baseY + 0.05 + (y01 * Math.max(0.1, height - 0.1));

            // Radius depends slightly on height (wider mid-height)
            double radius = 0.85 + r.m_188500_() * 1.25; // 0.85..2.10
            // The cosine term peaks at mid-height (y01 = 0.5) and adds at most 0.25, so the radius
            // can reach 2.35.
            radius += Math.cos((y01 - 0.5) * Math.PI) * 0.25 * r.m_188500_();

            // Random start angle around the player
            double angle = r.m_188500_() * Math.PI * 2.0;

            // Upward speed for swirl climb
            double rise = 0.010 + r.m_188500_() * 0.018;

            // Count 0: the offsets are handed to the particle as angle, radius and rise
            sl.m_8624_(p, ParticleRegistry.LEAVES_PARTICLE.get(), true,
                    cx, cy, cz,
                    0,
                    angle, radius, rise, 1.0);
        }
    }
}
