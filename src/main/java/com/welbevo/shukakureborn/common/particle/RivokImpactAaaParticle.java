/*
 * One-shot trigger with no drawing of its own. The first m_5989_ call adds ModEffeks.RIVOK_IMPACT,
 * via clone(), to AAALevel at the particle's position and scale, and every call ends with
 * m_107274_. Factory reuses xSpeed as the scale: zero or negative values become 1.0, so -1 gives
 * 1.0 while 2.5 stays 2.5.
 */
package com.welbevo.shukakureborn.common.particle;

import com.welbevo.shukakureborn.util.ModEffeks;

import mod.chloeprime.aaaparticles.api.common.AAALevel;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.NoRenderParticle;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.core.particles.SimpleParticleType;

public class RivokImpactAaaParticle extends NoRenderParticle {

    /**
     * Set right after the effect is added, so the effect is added at most once per particle.
     */
    private boolean spawned;
    private final float scale;

    protected RivokImpactAaaParticle(ClientLevel level, double x, double y, double z, double scale) {
        super(level, x, y, z);
        this.scale = (float) (scale <= 0 ? 1.0 : scale);
        this.f_107225_ = 1;
    }

    @Override public void m_5989_() {
        if (!this.spawned) {
            AAALevel.addParticle(
                    this.f_107208_,
                    false,
                    ModEffeks.RIVOK_IMPACT
                            .clone()
                            .position(this.f_107212_, this.f_107213_, this.f_107214_)
                            .scale(this.scale)
            );
            this.spawned = true;
        }
        this.m_107274_();
    }

    public static class Factory implements ParticleProvider<SimpleParticleType> {
        @Override public Particle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
            return new RivokImpactAaaParticle(level, x, y, z, xSpeed);
        }
    }
}
