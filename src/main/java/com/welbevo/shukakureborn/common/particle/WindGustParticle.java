/*
 * Creates a wind-gust sprite that keeps the spawner's velocity, then fades, grows and spins over a
 * short random f_107225_. The constructor picks one sprite with m_108335_ and never changes it.
 * Each m_5989_ call, after the inherited step, recomputes f_107230_ from f_107224_ / f_107225_,
 * adds 0.05 to f_107663_ and advances f_107231_ by 0.1.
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

public class WindGustParticle extends TextureSheetParticle {

    protected WindGustParticle(ClientLevel level, double x, double y, double z,
                               double xd, double yd, double zd, SpriteSet sprites) {
        super(level, x, y, z, xd, yd, zd);

        this.f_172258_ = 0.96F; // slow deceleration
        this.f_107226_ = 0.0F;  // no gravity
        this.f_107219_ = false;

        // Inherit velocity from spawning logic
        this.f_107215_ = xd;
        this.f_107216_ = yd;
        this.f_107217_ = zd;

        // Random scale variety
        this.f_107663_ = 0.5F + this.f_107223_.m_188501_() * 0.5F;
        // f_107225_ is 10 plus m_188503_(10), so gusts end at different times.
        this.f_107225_ = 10 + this.f_107223_.m_188503_(10);

        // White tint, partly transparent
        this.f_107227_ = 1.0F;
        this.f_107228_ = 1.0F;
        this.f_107229_ = 1.0F;
        this.f_107230_ = 0.6F;

        this.m_108335_(sprites);
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        // Example: with f_107225_ 15 at f_107224_ 5, f_107230_ is 0.6 * (1 - 1/3) = 0.4.
        float lifeRatio = (float) this.f_107224_ / (float) this.f_107225_;
        this.f_107230_ = 0.6F * (1.0F - lifeRatio); //alpha to 0
        // Growth is fixed per call rather than tied to t: over 15 calls f_107663_ rises by 0.75.
        this.f_107663_ += 0.05F; //increase scale
        this.f_107204_ = this.f_107231_;  // rotation starter
        // Because the copy happens first, f_107204_ always trails f_107231_ by exactly 0.1.
        this.f_107231_ += 0.1F;
    }

    public ParticleRenderType m_7556_() {
        return ModParticleRenderTypes.SOFT_TRANSLUCENT;
    }

    public static class Factory implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Factory(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(SimpleParticleType typeIn, ClientLevel worldIn, double x, double y, double z, double xd, double yd, double zd) {
            // Unlike the data-driven particles, velocity comes straight from this method's xd, yd
            // and zd.
            return new WindGustParticle(worldIn, x, y, z, xd, yd, zd, this.sprites);
        }
    }
}
