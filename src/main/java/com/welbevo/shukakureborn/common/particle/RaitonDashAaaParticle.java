/*
 * Particle that draws nothing and calls m_107274_ on its first m_5989_ call, with f_107225_ set to
 * 1. Factory passes only the position and discards the three speed arguments.
 */
package com.welbevo.shukakureborn.common.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.NoRenderParticle;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.core.particles.SimpleParticleType;

public class RaitonDashAaaParticle extends NoRenderParticle {

    private boolean spawned;

    protected RaitonDashAaaParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
        this.f_107225_ = 1;
    }

    @Override public void m_5989_() {
        this.m_107274_();
    }
    public static class Factory implements ParticleProvider<SimpleParticleType> {
        @Override public Particle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
            return new RaitonDashAaaParticle(level, x, y, z);
        }
    }
}
