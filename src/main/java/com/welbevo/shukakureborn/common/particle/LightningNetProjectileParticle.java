/*
 * One-shot trigger with no drawing of its own. The first m_5989_ call adds
 * ModEffeks.LIGHTNING_NET_PROJECTILE, via clone(), to AAALevel at the particle's position with a
 * fixed scale of 1.0, and every call then ends with m_107274_. Factory reuses xSpeed as yaw and
 * ySpeed as pitch and ignores zSpeed. rotation takes pitch first, then yaw, then 0, so swapping
 * the two would turn the effect on the wrong axes.
 */
package com.welbevo.shukakureborn.common.particle;

import com.welbevo.shukakureborn.util.ModEffeks;

import mod.chloeprime.aaaparticles.api.common.AAALevel;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.NoRenderParticle;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.core.particles.SimpleParticleType;

public class LightningNetProjectileParticle extends NoRenderParticle {

    /**
     * Guards the AAALevel call so the effect is added at most once per particle.
     */
    private boolean spawned;
    private final float yaw;
    private final float pitch;

    protected LightningNetProjectileParticle(ClientLevel level, double x, double y, double z, double yaw, double pitch) {
        super(level, x, y, z);
        this.yaw = (float) yaw;
        this.pitch = (float) pitch;
        this.f_107225_ = 1;
    }

    @Override public void m_5989_() {
        if (!this.spawned) {
            AAALevel.addParticle(
                    this.f_107208_,
                    false,
                    ModEffeks.LIGHTNING_NET_PROJECTILE
                            .clone()
                            .position(this.f_107212_, this.f_107213_, this.f_107214_)
                            .rotation(this.pitch,this.yaw,0)
                            .scale(1.0f)
            );
            this.spawned = true;
        }
        this.m_107274_();
    }

    public static class Factory implements ParticleProvider<SimpleParticleType> {
        @Override public Particle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
            return new LightningNetProjectileParticle(level, x, y, z, xSpeed, ySpeed);
        }
    }
}
