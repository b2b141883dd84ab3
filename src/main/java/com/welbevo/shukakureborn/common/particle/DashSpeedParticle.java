/*
 * Client particle for a dash streak. Its factory passes the dash direction in the speed arguments,
 * and the particle turns that into a small backward drift. The drift slows each tick, and the
 * alpha fades to zero over an eight-tick life.
 */
package com.welbevo.shukakureborn.common.particle;

import com.welbevo.shukakureborn.common.particle.fx.ModParticleRenderTypes;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * Speed streak left where a player dashed: it drifts back against the dash direction given as
 * its motion, and fades over a few ticks.
 */
public class DashSpeedParticle extends TextureSheetParticle {
    private final SpriteSet sprites;

    protected DashSpeedParticle(ClientLevel level, double x, double y, double z,
                                double dirX, double dirY, double dirZ, SpriteSet sprites) {
        // The parent gets zero speed and a point 0.9 above the given one, because the motion is
        // set below instead.
        super(level, x, y + 0.9, z, 0, 0, 0);
        this.sprites = sprites;
        // A direction of (1, 0, 0) gives a motion of (-0.15, 0, 0), which the 0.8 factor cuts each
        // tick to 0.12, then to 0.096.
        this.f_107215_ = -dirX * 0.15;
        this.f_107216_ = -dirY * 0.15;
        this.f_107217_ = -dirZ * 0.15;
        this.f_172258_ = 0.8F;
        this.f_107226_ = 0.0F;
        this.f_107219_ = false;
        this.f_107225_ = 8;
        this.f_107663_ = 0.6F;
        this.f_107230_ = 0.8F;
        this.m_108339_(sprites);
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        this.m_108339_(this.sprites);
        // Alpha falls linearly from 0.8: at age 4 of 8 it is 0.4, and at age 8 it reaches 0.
        this.f_107230_ = 0.8F * (1.0F - (float) this.f_107224_ / this.f_107225_);
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ModParticleRenderTypes.SOFT_TRANSLUCENT;
    }

    public static class Factory implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Factory(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y, double z, double vx, double vy, double vz) {
            return new DashSpeedParticle(level, x, y, z, vx, vy, vz, sprites);
        }
    }
}
