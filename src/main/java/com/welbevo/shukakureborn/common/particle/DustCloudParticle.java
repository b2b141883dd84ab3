/*
 * A soft, brownish dust puff that drifts with its spawn velocity, slows each tick, grows steadily
 * and fades out near the end of its life. The Factory passes its stored sprite set straight into
 * the constructor.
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

public class DustCloudParticle extends TextureSheetParticle {
    protected DustCloudParticle(ClientLevel level,
                                double x, double y, double z,
                                double xSpeed, double ySpeed, double zSpeed,
                                SpriteSet sprites) {
        super(level, x, y, z, xSpeed, ySpeed, zSpeed);
        // Velocity is damped by 0.96 per tick and there is no gravity, so a puff keeps drifting
        // along its spawn direction and gradually slows.
        this.f_172258_ = 0.96f;
        this.f_107226_ = 0.00f;
        // The given speeds replace whatever velocity the parent constructor set, so the puff moves
        // exactly as requested.
        this.f_107215_ = xSpeed;
        this.f_107216_ = ySpeed;
        this.f_107217_ = zSpeed;
        // The starting size ranges from 1.5 to 2.5, and the lifetime from 40 to 59 ticks.
        this.f_107663_ = 1.5f + this.f_107223_.m_188501_();
        this.f_107225_ = 40 + this.f_107223_.m_188503_(20);
        this.f_107227_ = 0.75f;
        this.f_107228_ = 0.7f;
        this.f_107229_ = 0.6f; // brownish smoke color
        this.m_108335_(sprites);
    }

    @Override
    public void m_5989_() {
        // The parent tick runs first, so the age used below already includes this tick.
        super.m_5989_();

        // Fade out over the last 30% of life
        float fadeStart = 0.7f;
        // For example, with lifetime 50 at age 44 the ratio is 0.88, giving alpha 1 - 0.18 / 0.3 =
        // 0.4; alpha reaches 0 when age equals lifetime.
        float lifetimeRatio = (float)this.f_107224_ / (float)this.f_107225_;
        if (lifetimeRatio > fadeStart) {
            this.f_107230_ = 1.0f - (lifetimeRatio - fadeStart) / (1.0f - fadeStart);
        } else {
            this.f_107230_ = 1.0f;
        }

        // Grow slowly each tick
        this.f_107663_ += 0.02f;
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
        public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                                double x, double y, double z,
                                double xSpeed, double ySpeed, double zSpeed) {
            return new DustCloudParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, this.sprites);
        }
    }
}
