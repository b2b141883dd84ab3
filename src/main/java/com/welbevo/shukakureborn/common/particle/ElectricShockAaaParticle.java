/*
 * Invisible placeholder particle: the Factory ignores the velocity arguments, and the particle,
 * given a one-tick lifetime, removes itself on its first tick without producing any effect.
 */
package com.welbevo.shukakureborn.common.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.NoRenderParticle;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.core.particles.SimpleParticleType;

public class ElectricShockAaaParticle extends NoRenderParticle {
    private boolean spawned;

    protected ElectricShockAaaParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
        this.f_107225_ = 1;
    }

    @Override
    public void m_5989_() {
        // Removal is unconditional, so this call is all that ever happens during the particle's
        // life.
        this.m_107274_();
    }

    public static class Factory implements ParticleProvider<SimpleParticleType> {
        public Factory() {}

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                                double x, double y, double z,
                                double xSpeed, double ySpeed, double zSpeed) {
            return new ElectricShockAaaParticle(level, x, y, z);
        }
    }
}
