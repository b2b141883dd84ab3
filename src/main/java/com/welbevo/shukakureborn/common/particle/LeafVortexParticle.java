/*
 * Leaf particle that orbits a fixed centre on a ring instead of moving by velocity. Factory's
 * three speed arguments are reused as start angle, ring radius and per-call rise. Each m_5989_
 * call advances the roll and orbit angles, eases the radius toward a wobbling target, and places
 * the particle on the ring a little higher. It also fades f_107230_ linearly from 1 to 0 and
 * removes the particle once f_107224_ reaches f_107225_.
 */
package com.welbevo.shukakureborn.common.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

public class LeafVortexParticle extends TextureSheetParticle {

    private final SpriteSet sprites;

    /**
     * Orbit centre, fixed at the spawn point. The constructor then moves the particle off it onto
     * the ring.
     */
    private final double cx;
    private final double cy;
    private final double cz;


    private double angle;
    private double radius;

    private final double targetR;
    private final double angVel;
    private final double rise;
    private final double springK;
    private final double wobbleAmp;
    private final double wobbleFreq;
    private final double wobblePhi;

    private final float rollVel;

    protected LeafVortexParticle(ClientLevel level,
                                 double x, double y, double z,
                                 double angle, double radius, double rise,
                                 SpriteSet sprites) {
        super(level, x, y, z);
        this.sprites = sprites;

        this.cx = x;
        this.cy = y;
        this.cz = z;

        this.angle = angle + (level.f_46441_.m_188500_() - 0.5) * 0.35;
        // Requested radius is clamped to 0.7–2.2, so 3.0 becomes 2.2 and 0.3 becomes 0.7. Rise is
        // clamped the same way to 0.006–0.035.
        this.targetR = Math.max(0.7, Math.min(2.2, radius));
        this.radius = targetR + (level.f_46441_.m_188500_() - 0.5) * 0.20;

        this.angVel   = 0.34 + level.f_46441_.m_188500_() * 0.22;
        this.rise     = Math.max(0.006, Math.min(0.035, rise));
        this.springK  = 0.10 + level.f_46441_.m_188500_() * 0.06;
        this.wobbleAmp = 0.06 + level.f_46441_.m_188500_() * 0.12;
        this.wobbleFreq = 0.10 + level.f_46441_.m_188500_() * 0.15;
        this.wobblePhi  = level.f_46441_.m_188500_() * Math.PI * 2.0;

        this.f_107231_ = level.f_46441_.m_188501_() * ((float)Math.PI * 2f);
        this.f_107204_ = this.f_107231_;
        this.rollVel   = (level.f_46441_.m_188499_() ? 1 : -1) * (0.10f + level.f_46441_.m_188501_() * 0.15f);

        this.f_107225_ = 30 + this.f_107223_.m_188503_(12);
        this.f_107663_ = 0.09f + this.f_107223_.m_188501_() * 0.06f;
        this.f_107230_ = 1.0f;
        this.f_107219_ = false;

        double x0 = this.cx + this.radius * Math.cos(this.angle);
        double z0 = this.cz + this.radius * Math.sin(this.angle);
        this.m_107264_(x0, this.cy, z0);
        this.m_108339_(this.sprites);
    }

    @Override
    public void m_5989_() {
        // Copies the current roll into f_107204_ before f_107231_ advances, so the pair stays
        // exactly one step apart.
        this.f_107204_ = this.f_107231_;
        this.f_107231_ += this.rollVel;

        super.m_5989_();
        float t = (float)this.f_107224_ / (float)this.f_107225_;

        this.angle += this.angVel;

        double desired = targetR + Math.sin(this.f_107224_ * wobbleFreq + wobblePhi) * wobbleAmp;
        // Spring step. With springK 0.10 the factor is 0.02, so a radius of 1.0 chasing a desired
        // 1.5 moves to 1.01. The clamp below has a 0.75 floor, above targetR's 0.7 floor, so a 0.7
        // target still orbits at 0.75.
        this.radius += (desired - radius) * (0.20 * springK);
        if (this.radius < 0.75) this.radius = 0.75;
        if (this.radius > 2.2) this.radius = 2.2;

        double nx = cx + radius * Math.cos(this.angle);
        double nz = cz + radius * Math.sin(this.angle);
        // y builds on f_107213_ and climbs by rise each call, while x and z are recomputed from
        // the centre, tracing a helix.
        double ny = this.f_107213_ + this.rise;
        this.m_107264_(nx, ny, nz);

        // t comes from float division: f_107224_ 10 of f_107225_ 40 gives t 0.25 and alpha 0.75.
        // Integer division would give 0.
        this.f_107230_ = 1.0f - t;
        this.m_108339_(this.sprites);

        if (this.f_107224_ >= this.f_107225_) {
            this.m_107274_();
        }
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    public static class Factory implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        public Factory(SpriteSet sprites) { this.sprites = sprites; }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                                double x, double y, double z,
                                double xd, double yd, double zd) {
            return new LeafVortexParticle(level, x, y, z, xd, yd, zd, sprites);
        }
    }
}
