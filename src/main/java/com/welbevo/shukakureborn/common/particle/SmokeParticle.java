/*
 * Smoke sprite with the same motion as the poison smoke. The constructor calls m_6569_(20F),
 * multiplies the given velocity by 1.1, sets f_107225_ to 20 plus m_188503_(50) and calls
 * m_107271_(1f). Each m_5989_ call adds a 0.001 vertical nudge, random horizontal jitter and a
 * constant wind push. Factory derives the wind from the spawn coordinates' signs, and the particle
 * renders with ParticleRenderType.f_107430_.
 */
package com.welbevo.shukakureborn.common.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

public class SmokeParticle extends TextureSheetParticle {

    private final SpriteSet spriteSet;
    private final double windDirectionX;
    private final double windDirectionZ;
    private final double windStrength;

    public SmokeParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, SpriteSet spriteSet, double windDirectionX, double windDirectionZ) {
        super(level, x, y, z, xd, yd, zd);
        this.spriteSet = spriteSet;
        this.windDirectionX = windDirectionX;
        this.windDirectionZ = windDirectionZ;
        this.windStrength = 0.03D;

        this.m_6569_(20F);
        this.f_107215_ *= 1.1F;
        this.f_107216_ *= 1.1F;
        this.f_107217_ *= 1.1F;
        this.f_107225_ = 20 + this.f_107223_.m_188503_(50);
        this.m_107253_(1F, 1F, 1F);
        this.m_107271_(1f);

        // A null set throws IllegalArgumentException and no particle is returned. Built through
        // Factory, this branch is not reached, because Factory throws first on a null set.
        if (this.spriteSet != null) {
            this.m_108339_(this.spriteSet);
        } else {
            throw new IllegalArgumentException("SpriteSet cannot be null");
        }
    }

    @Override public void m_5989_() {
        super.m_5989_();
        this.f_107216_ += 0.001D;
        this.f_107215_ += (this.f_107223_.m_188500_() - 0.5D) * 0.01D;
        this.f_107217_ += (this.f_107223_.m_188500_() - 0.5D) * 0.01D;
        // Each call adds ±0.009 (0.3 * 0.03) to both horizontal velocity fields, in the direction
        // Factory picked, on top of the jitter.
        this.f_107215_ += this.windDirectionX * this.windStrength;
        this.f_107217_ += this.windDirectionZ * this.windStrength;

        if (this.spriteSet != null) {
            this.m_108339_(this.spriteSet);
        }
    }

    @Override public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107430_;
    }

    public static class Factory implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet spriteSet;

        public Factory(SpriteSet spriteSet) {
            this.spriteSet = spriteSet;
        }

        @Override public Particle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
            if (this.spriteSet == null) {
                throw new IllegalArgumentException("SpriteSet cannot be null");
            }
            double windDirectionX = calculateWindDirectionX(x);
            double windDirectionZ = calculateWindDirectionZ(z);
            SmokeParticle particle = new SmokeParticle(level, x, y, z, xd, yd, zd, this.spriteSet, windDirectionX, windDirectionZ);
            // Repeats the constructor's own m_107271_ call with the same value 1f.
            particle.m_107271_(1f);
            return particle;
        }

        private double calculateWindDirectionX(double x) {
            // x > 0 gives 0.3 and anything else, including 0, gives -0.3. Spawning at x = 5, z = 0
            // yields wind (0.3, -0.3).
            return x > 0 ? 0.3 : -0.3;
        }

        private double calculateWindDirectionZ(double z) {
            return z > 0 ? 0.3 : -0.3;
        }
    }
}
