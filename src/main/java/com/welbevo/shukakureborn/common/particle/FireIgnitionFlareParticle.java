/*
 * Spawns a brief additive flare that plays a 25-frame flipbook once, slows sharply, swells to a
 * mid-life peak and fades out quadratically. Tick handles motion, tint and roll, while render and
 * the size hook take frame, alpha and scale from age plus partial tick so they stay in step
 * between ticks.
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

public class FireIgnitionFlareParticle extends TextureSheetParticle {
    private static final int FRAMES = 25;
    private final SpriteSet sprites;

    private final boolean additive = true;

    private float baseSize;
    private int lastFrame = -1;

    public FireIgnitionFlareParticle(ClientLevel level, double x, double y, double z, double vx, double vy, double vz, SpriteSet sprites) {
        super(level, x, y, z, vx, vy, vz);
        this.sprites = sprites;

        // Lifetime is 6 to 10 ticks, so each tick moves the 25-frame flipbook on by about 2.5 to 4
        // frames.
        this.f_107225_ = 6 + this.f_107223_.m_188503_(5);
        this.f_107219_ = false;
        this.f_107226_ = 0.0f;
        this.f_172258_ = 0.92f;

        // Base size is 0.18 to 0.28 and is kept in baseSize for the size hook.
        this.f_107663_ = 0.18f + this.f_107223_.m_188501_() * 0.10f;
        this.baseSize = this.f_107663_;

        m_107253_(1.0f, 0.62f, 0.12f);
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
        // The base tick's 0.92 friction also applies, so each tick keeps about 0.92 × 0.92 ≈ 0.85
        // of the speed.
        this.f_107215_ *= 0.92;
        this.f_107216_ *= 0.92;
        this.f_107217_ *= 0.92;

        super.m_5989_();

        float t = (float) this.f_107224_ / (float) this.f_107225_;
        float g = Mth.m_14179_(t, 0.60f, 0.45f);
        // Green slides from 0.60 to 0.45 over life, while red and blue stay fixed.
        m_107253_(1.0f, g, 0.12f);

        this.f_107231_ = 0.0f;
    }

    @Override
    public void m_5744_(VertexConsumer buffer, Camera camera, float partialTick) {
        float smoothAge = this.f_107224_ + partialTick;
        float t = Mth.m_14036_(smoothAge / (float) this.f_107225_, 0f, 1f);

        // The frame is the integer part of t × 25, clamped to 0–24, and the sprite is reset only
        // when that index changes.
        int frame = Mth.m_14045_((int) (t * FRAMES), 0, FRAMES - 1);
        if (frame != lastFrame) {
            m_108337_(sprites.m_5819_(frame, FRAMES));
            lastFrame = frame;
        }

        float oldAlpha = this.f_107230_;
        // Alpha is 1 − t², which is 0.75 at half life and 0 at the end, and the stored alpha is
        // restored after drawing.
        this.f_107230_ = 1.0f - (t * t);
        super.m_5744_(buffer, camera, partialTick);
        this.f_107230_ = oldAlpha;
    }

    @Override
    public float m_5902_(float partialTick) {
        float smoothAge = this.f_107224_ + partialTick;
        float t = Mth.m_14036_(smoothAge / (float) this.f_107225_, 0f, 1f);
        // A triangle pulse rises to 1 at t = 0.5 and falls back to 0, so size peaks at 1.35 ×
        // baseSize; t 0.25 gives 1.175 ×.
        float pulse = (t < 0.5f) ? (t * 2.0f) : (2.0f - t * 2.0f);
        return baseSize * (1.0f + 0.35f * pulse);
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
            return new FireIgnitionFlareParticle(level, x, y, z, vx, vy, vz, sprites);
        }
    }
}
