/*
 * Spawns one instance of the WIND_STREAM_WALL effect from ModEffeks through AAALevel and draws
 * nothing itself. The Factory maps the provider's speed arguments onto yaw and scale, and the
 * constructor stores them. The first m_5989_ call then places the effect at the particle's
 * coordinates with that scale and yaw, and every call ends with m_107274_.
 */
package com.welbevo.shukakureborn.common.particle;

import com.welbevo.shukakureborn.util.ModEffeks;

import mod.chloeprime.aaaparticles.api.common.AAALevel;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.NoRenderParticle;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.core.particles.SimpleParticleType;

public class WindStreamWallAaaParticle extends NoRenderParticle {

    private final float yawDeg;
    private final float scale;
    /**
     * Guards the addParticle call so that repeated m_5989_ calls on the same instance add the
     * effect at most once.
     */
    private boolean spawned;

    protected WindStreamWallAaaParticle(
            ClientLevel level,
            double x, double y, double z,
            double yawDeg,
            double scale
    ) {
        super(level, x, y, z);
        this.yawDeg = (float) yawDeg;
        // A scale of exactly 0.0 is read as 1.0f, so a sender that leaves ySpeed at zero gets an
        // unscaled effect; ySpeed 2.5 gives 2.5f.
        this.scale = scale == 0.0 ? 1.0f : (float) scale;
        this.f_107225_ = 1; // one tick lifetime
    }

    @Override
    public void m_5989_() {
        if (!spawned) {
            AAALevel.addParticle(
                    this.f_107208_,
                    false,
                    ModEffeks.WIND_STREAM_WALL.clone().position(this.f_107212_, this.f_107213_, this.f_107214_).scale(this.scale)
                    .rotation(0, yawDeg, 0)
            );
            spawned = true;
        }

        this.m_107274_();
    }

    public static class Factory implements ParticleProvider<SimpleParticleType> {
        @Override
        public Particle m_6966_(
                SimpleParticleType type,
                ClientLevel level,
                double x, double y, double z,
                double xSpeed, double ySpeed, double zSpeed
        ) {
            // xSpeed becomes yawDeg and ySpeed becomes scale; zSpeed is dropped.
            return new WindStreamWallAaaParticle(level, x, y, z, xSpeed, ySpeed);
        }
    }
}
