/*
 * Creates a stationary ring particle whose size, opacity and sprite frame are all computed at
 * render time from how much of its ten-step f_107225_ has passed. m_5744_ builds a
 * partial-tick-smoothed t, feeds it to evalSize and evalAlpha, then draws up to twice to
 * cross-fade two adjacent sprite frames. Afterwards it restores f_107663_ and f_107230_. m_5989_
 * adds nothing to the inherited step, so all animation happens while rendering.
 */
package com.welbevo.shukakureborn.common.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;

public class StoneImpactRingParticle extends TextureSheetParticle {
    private final SpriteSet sprites;
    private final float baseScale;
    private final float inflate;

    /**
     * Used both as f_107225_ and as the sprite count passed to m_5819_, so t * FRAMES maps
     * directly to a frame index.
     */
    private static final int FRAMES = 10;
    private static final float FADE_IN_END = 0.12f;
    private static final float HOLD_END = 0.85f;
    private static final float SHRINK_START = 0.70f;

    public StoneImpactRingParticle(ClientLevel level, double x, double y, double z, SpriteSet sprites) {
        super(level, x, y, z);
        this.sprites = sprites;
        this.f_107219_ = false;
        this.f_107226_ = 0.0f;
        this.f_107225_ = FRAMES;
        // Base size is 0.46 plus 0.06 times m_188501_(), so each ring differs slightly.
        this.baseScale = 0.46f + f_107223_.m_188501_() * 0.06f;
        this.inflate = 1.10f;
        TextureAtlasSprite s = sprites.m_5819_(0, FRAMES);
        this.m_108337_(s);
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
    }

    /**
     * Size rises with sine easing to baseScale * (1 + inflate) by t = 0.25, holds until
     * SHRINK_START, then shrinks quadratically to baseScale at t = 1. With baseScale 0.5, the peak
     * is 1.05. At t = 0.85, k = 0.5 and e = 0.75, so size = 0.5 * (1 + 1.1 * 0.7 * 0.75) ≈ 0.79.
     */
    private float evalSize(float t) {
        if (t < 0.25f) {
            float k = t / 0.25f;
            float e = Mth.m_14031_(k * (float) (Math.PI / 2.0));
            return baseScale * (1.0f + inflate * e);
        } else if (t < SHRINK_START) {
            return baseScale * (1.0f + inflate);
        } else {
            float k = (t - SHRINK_START) / (1.0f - SHRINK_START);
            float e = 1.0f - k * k;
            return baseScale * (1.0f + inflate * 0.7f * e);
        }
    }

    /**
     * Quadratic fade-in until FADE_IN_END (t = 0.06 gives 0.25), full opacity until HOLD_END, then
     * quadratic fade-out (t = 0.925 gives 0.75).
     */
    private float evalAlpha(float t) {
        if (t < FADE_IN_END) {
            float k = t / FADE_IN_END;
            return k * k;
        } else if (t < HOLD_END) {
            return 1f;
        } else {
            float k = (t - HOLD_END) / (1.0f - HOLD_END);
            return 1f - k * k;
        }
    }

    @Override
    public void m_5744_(VertexConsumer buffer, Camera camera, float partialTicks) {
        float t = ((float) this.f_107224_ + partialTicks) / (float) this.f_107225_;
        // Keeping t below 1 keeps frame below FRAMES, so frame0 stays a valid index even once
        // f_107224_ reaches f_107225_.
        t = Mth.m_14036_(t, 0f, 0.999f);

        float size = evalSize(t);
        float alpha = evalAlpha(t);

        // Example: t = 0.537 gives frame 5.37, frame0 5, frame1 6 and mix 0.37. Frame 5 is drawn
        // at 63% of alpha and frame 6 at 37%.
        float frame = t * FRAMES;
        int frame0 = Mth.m_14045_((int) frame, 0, FRAMES - 1);
        int frame1 = Mth.m_14045_(frame0 + 1, 0, FRAMES - 1);
        float mix = frame - (float) frame0;

        // The size and opacity set below apply to this draw only; restoring them at the end leaves
        // the stored fields as they were.
        float saveS = this.f_107663_;
        float saveA = this.f_107230_;

        this.f_107663_ = size;

        this.m_108337_(sprites.m_5819_(frame0, FRAMES));
        this.f_107230_ = alpha * (1.0f - mix);
        // Skips the first draw when its weight is zero, either because alpha is 0 or because mix
        // is 1.
        if (this.f_107230_ > 0f) {
            super.m_5744_(buffer, camera, partialTicks);
        }

        // On frame 9, frame1 is clamped to frame0, so the second draw is skipped and only the
        // first, weighted draw happens.
        if (frame1 != frame0 && mix > 0f) {
            this.m_108337_(sprites.m_5819_(frame1, FRAMES));
            this.f_107230_ = alpha * mix;
            super.m_5744_(buffer, camera, partialTicks);
        }

        this.f_107663_ = saveS;
        this.f_107230_ = saveA;
    }

    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    public static class Factory implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Factory(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y, double z, double vx, double vy, double vz) {
            return new StoneImpactRingParticle(level, x, y, z, sprites);
        }
    }
}
