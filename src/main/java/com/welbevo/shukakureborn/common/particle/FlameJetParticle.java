/*
 * Draws additive flame sprites for a jet in two variants that share one tick: CORE is paler, keeps
 * its speed a little longer, grows less and fades quadratically, while FRINGE is a deeper yellow
 * and fades linearly. Each of the two factories reads velocity, scale and life from its own
 * particle data and fixes the variant. Every tick then works out sprite, size, alpha and a random
 * roll wobble from age over lifetime.
 */
package com.welbevo.shukakureborn.common.particle;

import com.welbevo.shukakureborn.common.particle.fx.FlameJetFringeParticleData;
import com.welbevo.shukakureborn.common.particle.fx.FlameJetParticleData;
import com.welbevo.shukakureborn.common.particle.fx.ModParticleRenderTypes;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;

/**
 * Additive flame particle used for the flame jet, in a core and a fringe variant.
 */
public class FlameJetParticle extends TextureSheetParticle {
    /**
     * Selects the tint, damping, size growth, fade curve and wobble strength given to the
     * particle.
     */
    public enum Variant {
        CORE,
        FRINGE
    }

    private final SpriteSet sprites;
    private final float startScale;
    private final Variant variant;

    protected FlameJetParticle(
            ClientLevel level,
            double x, double y, double z,
            double vx, double vy, double vz,
            float scale, int life,
            SpriteSet sprites,
            Variant variant
    ) {
        super(level, x, y, z, vx, vy, vz);
        this.f_107215_ = vx;
        this.f_107216_ = vy;
        this.f_107217_ = vz;
        this.sprites = sprites;
        this.variant = variant;

        // Lifetime is never below 6 ticks.
        this.f_107225_ = Math.max(6, life);
        this.f_107219_ = false;

        // CORE keeps its speed slightly longer than FRINGE.
        this.f_172258_ = (variant == Variant.CORE) ? 0.88f : 0.86f;
        // A negative gravity value makes the base tick nudge the particle slightly upward each
        // tick.
        this.f_107226_ = -0.006f;

        this.startScale = scale;
        this.f_107663_ = scale;

        this.f_107230_ = (variant == Variant.CORE) ? 0.98f : 0.92f;
        // CORE is a pale white-yellow, FRINGE a deeper yellow.
        if (variant == Variant.CORE) {
            m_107253_(1.0f, 0.96f, 0.86f);
        } else {
            m_107253_(1.0f, 0.88f, 0.25f);
        }

        m_108339_(sprites);
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        m_108339_(sprites);

        float t = (float) this.f_107224_ / (float) this.f_107225_;
        float grow = (variant == Variant.CORE) ? 0.60f : 0.90f;
        // Size starts enlarged and shrinks to startScale at end of life; at t 0.5, CORE is 1.3 ×
        // startScale and FRINGE is 1.45 ×.
        this.f_107663_ = startScale * (1.0f + grow * (1.0f - t));

        // CORE fades quadratically, FRINGE linearly.
        float fade = (variant == Variant.CORE) ? (1.0f - t * t) : (1.0f - t);
        // Alpha is floored at 0.02; at t 0.5 CORE gives 0.735 and FRINGE gives 0.46.
        this.f_107230_ = Math.max(0.02f, ((variant == Variant.CORE) ? 0.98f : 0.92f) * fade);

        // Small random roll wobble
        this.f_107204_ = this.f_107231_;
        // Each tick adds a random step of up to ±0.05 radians for CORE and ±0.03 for FRINGE.
        this.f_107231_ += (this.f_107223_.m_188501_() - 0.5f) * ((variant == Variant.CORE) ? 0.10f : 0.06f);
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ModParticleRenderTypes.ADDITIVE;
    }

    public static class FactoryCore implements ParticleProvider<FlameJetParticleData> {
        private final SpriteSet sprites;

        public FactoryCore(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(
                FlameJetParticleData typeIn,
                ClientLevel level,
                double x, double y, double z,
                double xSpeed, double ySpeed, double zSpeed
        ) {
            // Velocity, scale and life come from the data, and the provider's speed arguments are
            // ignored.
            return new FlameJetParticle(level, x, y, z, typeIn.vx, typeIn.vy, typeIn.vz, typeIn.scale, typeIn.life, sprites, Variant.CORE);
        }
    }

    public static class FactoryFringe implements ParticleProvider<FlameJetFringeParticleData> {
        private final SpriteSet sprites;

        public FactoryFringe(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(
                FlameJetFringeParticleData typeIn,
                ClientLevel level,
                double x, double y, double z,
                double xSpeed, double ySpeed, double zSpeed
        ) {
            // Same as the core factory, except that the data type differs and the variant is
            // FRINGE.
            return new FlameJetParticle(level, x, y, z, typeIn.vx, typeIn.vy, typeIn.vz, typeIn.scale, typeIn.life, sprites, Variant.FRINGE);
        }
    }
}
