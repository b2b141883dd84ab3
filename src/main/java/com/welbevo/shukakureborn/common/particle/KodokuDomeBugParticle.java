/*
 * Client particle for one bug inside the Kodoku dome. The factory passes the spawn velocity
 * through, and the particle keeps it with light friction. Small random nudges are added each tick,
 * and the bug fades during its last ticks.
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
 * A bug flying inside the Kodoku dome: it keeps its drift, jitters a little every tick and fades
 * out at the end of its life.
 */
public class KodokuDomeBugParticle extends TextureSheetParticle {
    private final SpriteSet sprites;

    protected KodokuDomeBugParticle(ClientLevel level, double x, double y, double z, double vx, double vy, double vz, SpriteSet sprites) {
        super(level, x, y, z, vx, vy, vz);
        this.sprites = sprites;
        // These assignments replace the motion the parent constructor derives from the same
        // arguments, so the bug starts with exactly the given drift.
        this.f_107215_ = vx;
        this.f_107216_ = vy;
        this.f_107217_ = vz;
        this.f_107226_ = 0.0F;
        this.f_172258_ = 0.95F;
        // Size ranges from 0.12 to just under 0.22 and life from 20 to 39 ticks, so bugs spawned
        // together do not vanish together.
        this.f_107663_ = 0.12F + this.f_107223_.m_188501_() * 0.1F;
        this.f_107225_ = 20 + this.f_107223_.m_188503_(20);
        this.f_107227_ = 0.18F;
        this.f_107228_ = 0.14F;
        this.f_107229_ = 0.10F;
        this.f_107230_ = 0.9F;
        this.m_108339_(sprites);
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        this.m_108339_(this.sprites);
        // Each nudge is at most 0.005 sideways and 0.003 vertically per tick, which makes the path
        // wander.
        this.f_107215_ += (this.f_107223_.m_188500_() - 0.5) * 0.01;
        this.f_107216_ += (this.f_107223_.m_188500_() - 0.5) * 0.006;
        this.f_107217_ += (this.f_107223_.m_188500_() - 0.5) * 0.01;
        // Over roughly the last eight ticks, alpha drops 0.11 per tick from 0.9 and reaches 0.02
        // after eight steps. The clamp keeps it from going negative.
        if (this.f_107224_ > this.f_107225_ - 8) {
            this.f_107230_ = Math.max(0.0F, this.f_107230_ - 0.11F);
        }
    }

    @Override
    public ParticleRenderType m_7556_() {
        return KikaiSwarmParticle.KIKAI_CUTOUT;
    }

    public static class Factory implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Factory(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y, double z, double vx, double vy, double vz) {
            return new KodokuDomeBugParticle(level, x, y, z, vx, vy, vz, sprites);
        }
    }
}
