/*
 * Creates a client-side smoke-trail puff whose velocity, scale and life come from a
 * SmokeTrailParticleData, not from the provider's speed arguments. The constructor clamps life and
 * scale, sets a grey tint and starts f_107230_ near zero. Each m_5989_ call recomputes f_107230_
 * from t = f_107224_ / f_107225_ with a fade-in then fade-out curve, grows f_107663_ linearly with
 * t, and jitters f_107231_.
 */
package com.welbevo.shukakureborn.common.particle;

import com.welbevo.shukakureborn.common.particle.fx.SmokeTrailParticleData;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;

/**
 * Smoke trail particle: fades in, then fades out linearly while growing and slowly spinning.
 */
public class SmokeTrailParticle extends TextureSheetParticle {
    private final SpriteSet sprites;
    private final float startScale;
    private final float targetAlpha;
    private final float fadeInFrac = 0.28f;

    protected SmokeTrailParticle(ClientLevel level, double x, double y, double z,
                                 double vx, double vy, double vz, float scale, int life, SpriteSet sprites) {
        super(level, x, y, z);
        this.sprites = sprites;
        // Uses 90% of the requested life with a floor of 16: life 40 gives 36, while life 10 gives
        // 9 and is raised to 16.
        this.f_107225_ = Math.max(16, (int) (life * 0.9f));
        this.f_107663_ = this.startScale = Math.max(0.08f, scale);
        this.f_107219_ = false;
        this.f_172258_ = 0.935f;
        this.f_107226_ = -0.002f;
        this.f_107215_ = vx;
        // A constant 0.0035 is added to the supplied vertical component.
        this.f_107216_ = vy + 0.0035;
        this.f_107217_ = vz;
        this.m_107253_(0.28f, 0.25f, 0.24f);
        this.targetAlpha = 0.42f;
        this.f_107230_ = (float) 0.01;
        this.m_108339_(sprites);
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        this.m_108339_(sprites);
        // Fade-in covers t below 0.28: at t = 0.14, k is 0.5 and f_107230_ is 0.01 + 0.21 = 0.22.
        // Fade-out maps the rest linearly toward zero: at t = 0.64, k is 0.5 and f_107230_ is
        // 0.21.
        float t = (float) this.f_107224_ / (float) this.f_107225_;
        if (t < fadeInFrac) {
            float k = t / fadeInFrac;
            this.f_107230_ = 0.01f + k * targetAlpha;
        } else {
            float k = (t - fadeInFrac) / (1f - fadeInFrac);
            this.f_107230_ = targetAlpha * (1f - k);
        }
        // When t passes 1, the fade-out formula goes negative, so it is clamped at 0.
        if (this.f_107230_ < 0f) this.f_107230_ = 0f;
        // f_107663_ grows from startScale to 1.6 times startScale as t goes from 0 to 1.
        this.f_107663_ = startScale * (1.0f + 0.60f * t);
        // f_107204_ takes the old f_107231_ before the random change, so the two hold consecutive
        // values.
        this.f_107204_ = this.f_107231_;
        this.f_107231_ += (this.f_107223_.m_188501_() - 0.5f) * 0.03f;
    }

    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    public static class Factory implements ParticleProvider<SmokeTrailParticleData> {
        private final SpriteSet sprites;

        public Factory(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(SmokeTrailParticleData type, ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
            // The xd, yd and zd arguments are ignored; motion, scale and life all come from the
            // data object.
            return new SmokeTrailParticle(level, x, y, z, type.vx, type.vy, type.vz, type.scale, type.life, sprites);
        }
    }
}
