/*
 * Drifts an additive flipbook sprite whose velocity, size and lifetime come from a
 * FireCrescentParticleData, so it swells and then shrinks while fading as it ages. The factory
 * builds it from the data's fields, the constructor fixes lifetime, damping and base scale, and
 * each tick works out sprite, size and alpha again from age over lifetime.
 */
package com.welbevo.shukakureborn.common.particle;

import com.welbevo.shukakureborn.common.particle.fx.FireCrescentParticleData;
import com.welbevo.shukakureborn.common.particle.fx.ModParticleRenderTypes;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;

public class FireCrescentParticle extends TextureSheetParticle {
    private final SpriteSet sprites;
    private final float base;

    protected FireCrescentParticle(ClientLevel level, double x, double y, double z, double vx, double vy, double vz, float scale, int life, SpriteSet sprites) {
        super(level, x, y, z, vx, vy, vz);
        this.f_107215_ = vx;
        this.f_107216_ = vy;
        this.f_107217_ = vz;
        this.sprites = sprites;
        
        // Lifetime is never below 20 ticks, so a data life of 5 still lives 20.
        this.f_107225_ = Math.max(20, life);
        this.f_107219_ = false;
        this.f_172258_ = 0.90f;
        this.f_107226_ = 0.0f;

        this.base = scale;
        this.f_107663_ = scale;

        this.f_107230_ = 0.95f;
        this.m_108339_(sprites);
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        
        // Pick the sprite matching the current age
        this.m_108339_(sprites);

        float t = (float) this.f_107224_ / (float) this.f_107225_;
        // Size follows a sine hump that peaks at 1.2 × base at mid-life; with life 20 at age 10, t
        // is 0.5 and size is 1.2 × base, and it is back to base at t = 1.
        this.f_107663_ = base * (1.0f + 0.20f * (float) Math.sin(t * Math.PI));
        // Alpha falls linearly from 0.95 to 0.095 at end of life, so age 10 of 20 gives 0.5225.
        this.f_107230_ = 0.95f * (1.0f - t * 0.90f);
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ModParticleRenderTypes.ADDITIVE;
    }

    public static class Factory implements ParticleProvider<FireCrescentParticleData> {
        private final SpriteSet sprites;

        public Factory(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(
                FireCrescentParticleData typeIn,
                ClientLevel level,
                double x, double y, double z,
                double xSpeed, double ySpeed, double zSpeed
        ) {
            // Velocity comes from the data's own fields, and the speed arguments passed to the
            // provider are not used.
            return new FireCrescentParticle(level, x, y, z, typeIn.vx, typeIn.vy, typeIn.vz, typeIn.scale, typeIn.life, sprites);
        }
    }
}
