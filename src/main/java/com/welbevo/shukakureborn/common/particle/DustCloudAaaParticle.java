/*
 * Invisible particle that launches the DUST_CLOUD effect through AAALevel. The Factory reads the x
 * and y speed arguments as yaw degrees and scale, the first tick spawns the effect at the
 * particle's own position with that scale and yaw, and then the particle removes itself.
 */
package com.welbevo.shukakureborn.common.particle;

import com.welbevo.shukakureborn.util.ModEffeks;

import mod.chloeprime.aaaparticles.api.common.AAALevel;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.NoRenderParticle;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.core.particles.SimpleParticleType;

public class DustCloudAaaParticle extends NoRenderParticle {
    private final float yawDeg;
    private final float scale;
    private boolean spawned;

    protected DustCloudAaaParticle(ClientLevel level,
                                   double x, double y, double z,
                                   double yawDeg, double scale
                                   ) {
        super(level, x, y, z);
        this.yawDeg = (float) yawDeg;
        // Only an exact 0 is replaced by 1.0; any other value, including a negative one, is used
        // as the effect scale as given.
        this.scale = (float) (scale == 0 ? 1.0 : scale);
        this.f_107225_ = 1;
    }

    @Override
    public void m_5989_() {
        // The spawned flag limits the effect to one spawn per particle instance.
        if (!spawned) {
            // The yaw is applied only to the middle rotation component, with the other two
            // rotation components fixed at zero.
            AAALevel.addParticle(
                    this.f_107208_, false,
                    ModEffeks.DUST_CLOUD.clone()
                            .position(this.f_107212_, this.f_107213_, this.f_107214_)
                            .scale(scale)
                            .rotation(0.0f, yawDeg, 0.0f)
            );
            spawned = true;
        }
        this.m_107274_();
    }

    public static class Factory implements ParticleProvider<SimpleParticleType> {
        public Factory(){}

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                                double x, double y, double z,
                                double xSpeed, double ySpeed, double zSpeed) {
            // zSpeed is ignored; e.g. speeds of (180, 0, 5) give a 180-degree yaw and, because the
            // scale is 0, a scale of 1.0.
            return new DustCloudAaaParticle(level, x, y, z, xSpeed, ySpeed);
        }
    }
}
