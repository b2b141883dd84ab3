/*
 * Drifting poison-smoke sprite. The constructor calls m_6569_(25F), multiplies the given velocity
 * by 1.1 and sets f_107225_ to 20 plus m_188503_(50). Each m_5989_ call adds a 0.001 vertical
 * nudge, random horizontal jitter and a constant wind push. Factory rejects a null SpriteSet,
 * picks the wind direction from the signs of the spawn coordinates and sets m_107271_ to 0.9 after
 * construction.
 */
package com.welbevo.shukakureborn.common.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

public class PoisonSmokeParticleJutsu extends TextureSheetParticle {

    private final SpriteSet spriteSet;
    private final double windDirectionX;
    private final double windDirectionZ;
    private final double windStrength;

    public PoisonSmokeParticleJutsu(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, SpriteSet spriteSet, double windDirectionX, double windDirectionZ) {
        super(level, x, y, z, xd, yd, zd);
        this.spriteSet = spriteSet;
        this.m_6569_(25F);
        this.f_107215_ *= 1.1F;
        this.f_107216_ *= 1.1F;
        this.f_107217_ *= 1.1F;
        this.f_107225_ = 20 + this.f_107223_.m_188503_(50);
        this.m_107253_(1F, 1F, 1F);
        this.f_107230_ = 0.9F;

        // A null set throws here, after super and the spriteSet assignment have run but before the
        // wind fields are set. Through Factory this branch is not reached, since Factory throws
        // first.
        if (this.spriteSet != null) {
            this.m_108339_(this.spriteSet);
        } else {
            throw new IllegalArgumentException("SpriteSet cannot be null");
        }

        this.windDirectionX = windDirectionX;
        this.windDirectionZ = windDirectionZ;
        this.windStrength = 0.03D;

    }

    @Override public void m_5989_() {
        super.m_5989_();
        this.f_107216_ += 0.001D;
        this.f_107215_ += (this.f_107223_.m_188500_() - 0.5D) * 0.01D;
        this.f_107217_ += (this.f_107223_.m_188500_() - 0.5D) * 0.01D;
        // Wind push per call is direction times 0.03, so 0.3 * 0.03 = 0.009 on each horizontal
        // axis, in the sign Factory chose.
        this.f_107215_ += this.windDirectionX * this.windStrength;
        this.f_107217_ += this.windDirectionZ * this.windStrength;
        if (this.spriteSet != null) {
            this.m_108339_(this.spriteSet);
        }
    }

    @Override public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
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
            // Wind follows the sign of the spawn coordinate: x = -12.5, z = 40 gives (-0.3, 0.3).
            // Exactly 0 counts as negative, so particles on either side of x = 0 or z = 0 are
            // pushed further apart.
            double windDirectionX = calculateWindDirectionX(x);
            double windDirectionZ = calculateWindDirectionZ(z);

            PoisonSmokeParticleJutsu particle = new PoisonSmokeParticleJutsu(level, x, y, z, xd, yd, zd, this.spriteSet, windDirectionX, windDirectionZ);
            particle.m_107271_(0.9f);

            return particle;
        }

        private double calculateWindDirectionX(double x) {
            return x > 0 ? 0.3 : -0.3;
        }

        private double calculateWindDirectionZ(double z) {
            return z > 0 ? 0.3 : -0.3;
        }


    }
}
