/*
 * Invisible one-tick particle type whose Factory passes the x speed through as a scale, which the
 * constructor normalizes before storing it.
 */
package com.welbevo.shukakureborn.common.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.NoRenderParticle;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.core.particles.SimpleParticleType;

public class ChidoriNagashiAaaParticle extends NoRenderParticle {
    private boolean spawned;
    private final float scale;

    protected ChidoriNagashiAaaParticle(ClientLevel level, double x, double y, double z,
                                        double scale) {
        super(level, x, y, z);
        // Zero or negative scales fall back to 1.0; e.g. an x speed of -0.5 is stored as 1.0,
        // while 0.3 is kept.
        this.scale = (float) (scale <= 0 ? 1.0 : scale);
        this.f_107225_ = 1;
    }

    @Override
    public void m_5989_() {
        // Marker only: removes itself on the first tick without spawning an effect.
        if (!spawned) {
            this.m_107274_();
            spawned = true;
        }
    }

    public static class Factory implements ParticleProvider<SimpleParticleType> {
        public Factory() {}

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                                double x, double y, double z,
                                double xSpeed, double ySpeed, double zSpeed) {
            // Only xSpeed is read, and the y and z speeds are dropped along with the particle
            // type.
            return new ChidoriNagashiAaaParticle(level, x, y, z, xSpeed);
        }
    }
}
