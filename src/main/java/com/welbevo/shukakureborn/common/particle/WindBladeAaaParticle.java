/*
 * Adds one ModEffeks.WIND_BLADE effect through AAALevel where this particle spawns, then removes
 * itself, rendering nothing of its own. The Factory reuses xSpeed as yaw in degrees and ySpeed as
 * scale, ignoring zSpeed. On the first m_5989_ call a clone is positioned, scaled and rotated, and
 * the spawned flag guards against adding it again.
 */
package com.welbevo.shukakureborn.common.particle;

import com.welbevo.shukakureborn.util.ModEffeks;

import mod.chloeprime.aaaparticles.api.common.AAALevel;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.NoRenderParticle;

public class WindBladeAaaParticle extends NoRenderParticle {

    private final float yawDeg;
    private final float scale;
    private boolean spawned;

    protected WindBladeAaaParticle(ClientLevel level, double x, double y, double z, double yawDeg, double scale) {
        super(level, x, y, z);
        this.yawDeg = (float) yawDeg;
        // Scale 0 is treated as 1.0, so a spawn with zero speeds still yields a full-size effect.
        this.scale = (float) (scale == 0 ? 1.0 : scale);
        this.f_107225_ = 1;
    }

    @Override public void m_5989_() {
        if (!spawned) {
            // Only the second rotation argument carries the yaw; the first and third stay 0.
            AAALevel.addParticle(this.f_107208_, false,
                    ModEffeks.WIND_BLADE.clone()
                            .position(this.f_107212_, this.f_107213_, this.f_107214_)
                            .scale(scale)
                            .rotation(0, yawDeg, 0));
            spawned = true;
        }
        // Called unconditionally, so the particle is removed on the same call that adds the
        // effect.
        this.m_107274_();
    }

    public static class Factory implements net.minecraft.client.particle.ParticleProvider<net.minecraft.core.particles.SimpleParticleType> {
        @Override public net.minecraft.client.particle.Particle m_6966_(
                net.minecraft.core.particles.SimpleParticleType type, ClientLevel level,
                double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
            return new WindBladeAaaParticle(level, x, y, z, xSpeed, ySpeed);
        }
    }
}
