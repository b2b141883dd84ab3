/*
 * Creates a client-side smoke puff that is pushed by a wind direction chosen from its spawn
 * position. The Factory rejects a null SpriteSet, takes ±0.3 wind components from the signs of x
 * and z, and constructs the particle. The constructor multiplies the given velocity by 1.1 and
 * stores the wind with strength 0.03. Each m_5989_ call nudges f_107216_ upward and adds jitter
 * plus wind to f_107215_ and f_107217_.
 */
package com.welbevo.shukakureborn.common.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * Custom smoke particle with directional wind effect.
 */
public class SmokeParticleBombLethal extends TextureSheetParticle {

    private final SpriteSet spriteSet;
    private final double windDirectionX;
    private final double windDirectionZ;
    /**
     * Always 0.03, so a ±0.3 direction becomes a ±0.009 change per m_5989_ call.
     */
    private final double windStrength;

    public SmokeParticleBombLethal(ClientLevel world, double x, double y, double z, double xd, double yd, double zd, SpriteSet spriteSet, double windDirectionX, double windDirectionZ) {
        super(world, x, y, z, xd, yd, zd);
        this.spriteSet = spriteSet;
        // Set the initial size of the particle
        this.m_6569_(15F);
        this.f_107215_ *= 1.1F;
        this.f_107216_ *= 1.1F;
        this.f_107217_ *= 1.1F;
        // f_107225_ is 20 plus m_188503_(50), so puffs from the same burst vary.
        this.f_107225_ = 20 + this.f_107223_.m_188503_(50);
        this.m_107253_(1F, 1F, 1F);
        this.f_107230_ = 1F;

        // The final wind fields are set only when the SpriteSet is present; the else branch
        // throws, so no instance exists without them. The throw happens after the earlier fields
        // are already written.
        if (this.spriteSet != null) {
            this.m_108339_(this.spriteSet);
            this.windDirectionX = windDirectionX;
            this.windDirectionZ = windDirectionZ;
            this.windStrength = 0.03;
        } else {
            throw new IllegalArgumentException("SpriteSet cannot be null");
        }
    }

    @Override
    public void m_5989_() {
        // The additions below are applied on top of whatever the inherited step left. Example:
        // spawn at x = 3, z = -2 gives wind (0.3, -0.3), adding 0.009 to f_107215_ and -0.009 to
        // f_107217_ each call, each with its own jitter.
        super.m_5989_();
        this.f_107216_ += 0.001;
        // Each horizontal jitter term is (m_188500_() - 0.5) * 0.01, drawn independently for x and
        // z.
        this.f_107215_ += (this.f_107223_.m_188500_() - 0.5) * 0.01;
        this.f_107217_ += (this.f_107223_.m_188500_() - 0.5) * 0.01;
        this.f_107215_ += this.windDirectionX * this.windStrength;
        this.f_107217_ += this.windDirectionZ * this.windStrength;
        if (this.spriteSet != null) {
            this.m_108339_(this.spriteSet);
        }
    }


    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107430_;
    }

    public static class Factory implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet spriteSet;

        public Factory(SpriteSet spriteSet) {
            this.spriteSet = spriteSet;
        }

        @Override
        public Particle m_6966_(SimpleParticleType typeIn, ClientLevel worldIn, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
            // Checked here so a misconfigured provider fails before the wind is computed.
            if (this.spriteSet == null) {
                throw new IllegalArgumentException("SpriteSet cannot be null");
            }
            double windDirectionX = calculateWindDirectionX(x);
            double windDirectionZ = calculateWindDirectionZ(z);
            SmokeParticleBombLethal particle = new SmokeParticleBombLethal(worldIn, x, y, z, xSpeed, ySpeed, zSpeed, this.spriteSet, windDirectionX, windDirectionZ);
            particle.f_107230_ = 1.0F;
            return particle;
        }

        // Wind direction based on the sign of the particle position
        private double calculateWindDirectionX(double x) {
            // A coordinate of exactly 0 falls to the else branch and yields -0.3; no other
            // magnitude is possible.
            return x > 0 ? 0.3 : -0.3;
        }

        private double calculateWindDirectionZ(double z) {
            return z > 0 ? 0.3 : -0.3;
        }
    }
}
