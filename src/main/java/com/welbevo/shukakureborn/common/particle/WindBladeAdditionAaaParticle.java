/*
 * Adds one ModEffeks.WIND_BLADE effect through AAALevel at this particle's position, then removes
 * itself without drawing. The Factory maps xSpeed to yaw in degrees and ySpeed to scale, leaving
 * zSpeed unused. The first m_5989_ call positions, scales and rotates a clone, and spawned ensures
 * it is added at most once.
 */
package com.welbevo.shukakureborn.common.particle;

import com.welbevo.shukakureborn.util.ModEffeks;

import mod.chloeprime.aaaparticles.api.common.AAALevel;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.NoRenderParticle;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.core.particles.SimpleParticleType;

public class WindBladeAdditionAaaParticle extends NoRenderParticle {
    private final float yawDeg;
    private final float scale;
    private boolean spawned;

    protected WindBladeAdditionAaaParticle(ClientLevel level, double x, double y, double z, double yawDeg, double scale) {
        super(level, x, y, z);
        this.yawDeg = (float) yawDeg;
        // A scale argument of 0 becomes 1.0, so zero speeds still give a full-size effect.
        this.scale = (float) (scale == 0 ? 1.0 : scale);
        this.f_107225_ = 1;
    }

    @Override
    public void m_5989_() {
        if (!spawned) {
            // The rotation passes yaw as the middle argument, with the other two at 0.
            AAALevel.addParticle(this.f_107208_, false, ModEffeks.WIND_BLADE.clone().position(this.f_107212_, this.f_107213_, this.f_107214_).scale(scale).rotation(0, yawDeg, 0));
            spawned = true;
        }
        // Runs on the first call as well, so this particle never outlives one m_5989_ call.
        this.m_107274_();
    }


    public static class Factory implements ParticleProvider<SimpleParticleType> {
        @Override
        public Particle m_6966_(SimpleParticleType typeIn, ClientLevel worldIn, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
            return new WindBladeAdditionAaaParticle(worldIn, x, y, z, xSpeed, ySpeed);
        }
    }
}
