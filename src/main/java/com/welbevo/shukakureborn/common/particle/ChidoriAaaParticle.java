/*
 * Invisible particle whose only job is to launch the CHIDORI effect through AAALevel. The Factory
 * turns the x and y speed arguments into a yaw in degrees and a scale. The first tick spawns the
 * effect at the particle's position, and then the particle removes itself.
 */
package com.welbevo.shukakureborn.common.particle;

import com.welbevo.shukakureborn.util.ModEffeks;

import mod.chloeprime.aaaparticles.api.common.AAALevel;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.NoRenderParticle;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.core.particles.SimpleParticleType;

public class ChidoriAaaParticle extends NoRenderParticle {
    private final float yawDeg;
    private final float scale;
    private boolean spawned;

    protected ChidoriAaaParticle(ClientLevel level, double x, double y, double z,
                                 double yawDeg, double scale) {
        super(level, x, y, z);
        this.yawDeg = (float) yawDeg;
        // A scale of exactly 0 becomes 1.0, so an omitted argument still gives a normal-sized
        // effect; negative values pass through unchanged.
        this.scale = (float) (scale == 0 ? 1.0 : scale);
        this.f_107225_ = 1;
    }

    @Override
    public void m_5989_() {
        // The flag limits each particle instance to a single effect spawn, even if it ticks again
        // before removal takes effect.
        if (!spawned) {
            AAALevel.addParticle(
                    this.f_107208_, false,
                    ModEffeks.CHIDORI.clone()
                            .position(this.f_107212_, this.f_107213_, this.f_107214_)
                            .scale(scale)
                            .rotation(0.0f, yawDeg, 0.0f)
            );
            spawned = true;
        }
        this.m_107274_();
    }

    public static class Factory implements ParticleProvider<SimpleParticleType> {
        public Factory() {}

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                                double x, double y, double z,
                                double xSpeed, double ySpeed, double zSpeed) {
            // zSpeed is unused; e.g. speeds of (90, 2, 0) give a 90-degree yaw at twice the
            // default scale.
            return new ChidoriAaaParticle(level, x, y, z, xSpeed, ySpeed);
        }
    }
}
