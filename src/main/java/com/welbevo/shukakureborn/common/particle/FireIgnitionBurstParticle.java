/*
 * Spawns a short additive burst sprite that plays a 16-frame flipbook once, slows quickly, grows
 * and then settles in size, and fades in before fading out. Tick handles motion, tint and roll,
 * while render and the size hook take frame, alpha and scale from age plus partial tick, so all
 * three follow one smooth time value between ticks.
 */
package com.welbevo.shukakureborn.common.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.welbevo.shukakureborn.common.particle.fx.ModParticleRenderTypes;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;

public class FireIgnitionBurstParticle extends TextureSheetParticle {
    private static final int FRAMES = 16;
    private final SpriteSet sprites;

    private final boolean additive = true;

    private float baseSize;

    private int lastFrame = -1;

    public FireIgnitionBurstParticle(ClientLevel level, double x, double y, double z, double vx, double vy, double vz, SpriteSet sprites) {
        super(level, x, y, z, vx, vy, vz);
        this.sprites = sprites;

        // Lifetime is 8 to 11 ticks.
        this.f_107225_ = 8 + this.f_107223_.m_188503_(4);
        this.f_107219_ = false;
        this.f_107226_ = 0.0f;
        this.f_172258_ = 0.96f;

        // Base size is 0.28 to 0.42 and is kept in baseSize because the size hook scales from it.
        this.f_107663_ = 0.28f + this.f_107223_.m_188501_() * 0.14f;
        this.baseSize = this.f_107663_;

        m_107253_(1.0f, 0.58f, 0.10f);
        this.f_107230_ = 1.0f;
        this.f_107215_ = vx;
        this.f_107216_ = vy;
        this.f_107217_ = vz;

        m_108337_(sprites.m_5819_(0, FRAMES));

        this.f_107231_ = 0.0f;
        this.f_107204_ = 0.0f;
    }

    @Override
    public void m_5989_() {
        // The base tick applies the 0.96 friction after moving, so together each tick keeps about
        // 0.94 × 0.96 ≈ 0.90 of the speed.
        this.f_107215_ *= 0.94;
        this.f_107216_ *= 0.94;
        this.f_107217_ *= 0.94;

        super.m_5989_();

        float t = (float) this.f_107224_ / (float) this.f_107225_;
        // Green slides from 0.60 to 0.45 with blue fixed at 0.12, so the constructor's tint lasts
        // only until the first tick.
        float g = Mth.m_14179_(t, 0.60f, 0.45f);
        m_107253_(1.0f, g, 0.12f);
        this.f_107231_ = 0.0f;
    }

    @Override
    public void m_5744_(VertexConsumer buffer, Camera camera, float partialTick) {
        float smoothAge = this.f_107224_ + partialTick;
        float t = Mth.m_14036_(smoothAge / (float) this.f_107225_, 0f, 1f);

        // With lifetime 10, age 3 and partial tick 0.5, t is 0.35 and the frame is 5; the sprite
        // is swapped only when the frame index changes.
        int frame = Mth.m_14045_((int) (t * FRAMES), 0, FRAMES - 1);
        if (frame != lastFrame) {
            m_108337_(sprites.m_5819_(frame, FRAMES));
            lastFrame = frame;
        }

        // Fade in over the first quarter, then fade out
        float oldAlpha = this.f_107230_;
        // Alpha rises linearly to 1 at t = 0.25, then drops to 0.325 at t = 1; the stored alpha is
        // put back after drawing so this per-frame value never persists.
        this.f_107230_ = (t < 0.25f) ? (t / 0.25f) : (1.0f - (t - 0.25f) * 0.90f);
        super.m_5744_(buffer, camera, partialTick);
        this.f_107230_ = oldAlpha;
    }

    @Override
    public float m_5902_(float partialTick) {
        float smoothAge = this.f_107224_ + partialTick;
        float t = Mth.m_14036_(smoothAge / (float) this.f_107225_, 0f, 1f);
        float grow;
        // Scale climbs from 0.95 to 1.20 over the first 30% of life, then eases back to 1.00; t
        // 0.65 gives u 0.5 and 1.10 × baseSize.
        if (t < 0.30f) {
            float u = t / 0.30f;
            grow = Mth.m_14179_(u, 0.95f, 1.20f);
        } else {
            float u = (t - 0.30f) / 0.70f;
            grow = Mth.m_14179_(u, 1.20f, 1.00f);
        }
        return baseSize * grow;
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ModParticleRenderTypes.ADDITIVE;
    }

    public static class Factory implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Factory(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y, double z, double vx, double vy, double vz) {
            return new FireIgnitionBurstParticle(level, x, y, z, vx, vy, vz, sprites);
        }
    }
}
