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

/**
 * Additive fire cloud particle that drifts along the emitter direction at a constant speed
 * and plays a 16-frame texture once over its lifetime.
 * <p>
 * The texture is tinted orange (1.0, 0.62, 0.12) and shifts toward yellow-orange as it ages.
 */
public class FireCloudPulseParticleForThread extends TextureSheetParticle {
    private static final int FRAMES = 16;
    private final SpriteSet sprites;

    // Render type flag
    private final boolean additive = true;

    // Per-instance size
    private float baseSize;

    // Frame selection state
    private int lastFrame = -1;

    // Direction (normalized)
    private final float nx, ny, nz;

    // Velocity constants
    private static final float BASE_MOVE_SPEED = 0.4f;

    // Size tuning
    private static final float SIZE_FROM_LEN = 4.0f;
    private static final float SIZE_MIN = 0.6f;
    private static final float SIZE_MAX = 0.9f;

    // Scale curve tuning
    private static final float SPAWN_SIZE_MULT = 0.2f;  // Very small at spawn (20% of full size)
    private static final float GROWTH_DURATION = 0.25f; // Fast growth over first 25% of lifetime

    /**
     * Sets a unit direction from the velocity and a size from its length. The velocity's length
     * affects size only, never speed.
     */
    public FireCloudPulseParticleForThread(ClientLevel level, double x, double y, double z, double vx, double vy, double vz, SpriteSet sprites) {
        super(level, x, y, z, vx, vy, vz);
        this.sprites = sprites;

        // Lifetime: 16-21 ticks
        this.f_107225_ = 16 + this.f_107223_.m_188503_(6);
        this.f_107219_ = false;
        this.f_107226_ = 0.0f;
        this.f_172258_ = 1.0f;

        // Derive normalized direction from emitter velocity
        double len = Math.sqrt(vx * vx + vy * vy + vz * vz);
        // Below 1e-6 the division would blow up, so a near-zero velocity gives a zero direction
        // and the particle stays in place.
        if (len < 1.0E-6) {
            nx = 0.0f;
            ny = 0.0f;
            nz = 0.0f;
        } else {
            nx = (float) (vx / len);
            ny = (float) (vy / len);
            nz = (float) (vz / len);
        }

        // Size derived from emitter speed
        float sizeScale = (float) Mth.m_14008_(len * SIZE_FROM_LEN, SIZE_MIN, SIZE_MAX);
        // Example: a velocity length of 0.2 gives len * SIZE_FROM_LEN = 0.8, which lies between
        // SIZE_MIN and SIZE_MAX.
        baseSize = (0.15f + this.f_107223_.m_188501_() * 0.06f) * sizeScale;

        // Start very small for spawn-in effect
        this.f_107663_ = baseSize * SPAWN_SIZE_MULT;

        // Orange tint
        m_107253_(1.0f, 0.62f, 0.12f);
        // The render pass sets its own value for the draw and then puts this one back, so 0.8 is
        // what the field holds between frames.
        this.f_107230_ = 0.8f;

        // First frame of the flipbook
        m_108337_(sprites.m_5819_(0, FRAMES));

        // Constant motion along emitter direction
        this.f_107215_ = nx * BASE_MOVE_SPEED;
        // Speed is always BASE_MOVE_SPEED along the unit direction, so it is 0.4 for any non-zero
        // emitter velocity.
        this.f_107216_ = ny * BASE_MOVE_SPEED;
        this.f_107217_ = nz * BASE_MOVE_SPEED;

        // No roll
        this.f_107231_ = 0.0f;
        this.f_107204_ = 0.0f;
    }


    @Override
    public void m_5989_() {
        // Re-apply the constant velocity every tick so it never decays.
        this.f_107215_ = nx * BASE_MOVE_SPEED;
        this.f_107216_ = ny * BASE_MOVE_SPEED;
        this.f_107217_ = nz * BASE_MOVE_SPEED;

        // The velocity is set before this call so each tick starts from the fixed value, whatever
        // the call left in these fields on the previous tick.
        super.m_5989_();

        // Color interpolation over lifetime: orange (1.0, 0.62, 0.12) -> yellow-orange (1.0, 0.45, 0.08)
        float t = (float) this.f_107224_ / (float) this.f_107225_;
        float r = 1.0f;
        // t is not clamped here, unlike in the render and size methods.
        float g = Mth.m_14179_(t, 0.62f, 0.45f);
        float b = Mth.m_14179_(t, 0.12f, 0.08f);
        m_107253_(r, g, b);

        // No roll
        this.f_107231_ = 0.0f;
    }

    @Override
    public void m_5744_(VertexConsumer buffer, Camera camera, float partialTick) {
        
        // Add partialTick to get smooth age progression between ticks
        float smoothAge = this.f_107224_ + partialTick;
        // Clamped so the frame index and fade stay in range if smoothAge runs past f_107225_.
        float t = Mth.m_14036_(smoothAge / (float) this.f_107225_, 0f, 1f);
        
        // Drive sprite stepping from smooth time (same as quadSize calculation)
        int frame = Mth.m_14045_((int) (t * FRAMES), 0, FRAMES - 1);
        // Example: t = 0.5 gives frame 8 of 0 to 15, and t = 1 is clamped to frame 15. The sprite
        // is only looked up when the index changes.
        if (frame != lastFrame) {
            m_108337_(sprites.m_5819_(frame, FRAMES));
            lastFrame = frame;
        }

        // Fade out at the tail end of the animation
        float oldAlpha = this.f_107230_;
        float fadeStart = 0.7f; // Start fading at 70% of lifetime
        if (t > fadeStart) {
            // Fade from 1.0 to 0.2 over the last 30% of lifetime
            float fadeT = (t - fadeStart) / (1.0f - fadeStart);
            // Example: t = 0.85 gives fadeT = 0.5 and alpha 0.8, and t = 1 gives 0.2.
            this.f_107230_ = 1.0f - fadeT * fadeT * 0.8f; // Quadratic fade to 20% alpha
        } else {
            // Before the fade the draw uses full alpha, not the 0.8 set in the constructor.
            this.f_107230_ = 1.0f;
        }

        super.m_5744_(buffer, camera, partialTick);
        // Restored so the override lasts only for this draw.
        this.f_107230_ = oldAlpha;
    }

    @Override
    public float m_5902_(float partialTick) {
        // Growth curve followed by pulsation
        // Average scale ~1.0, peak scale ~1.03 during pulses
        float smoothAge = this.f_107224_ + partialTick;
        float t = Mth.m_14036_(smoothAge / (float) this.f_107225_, 0f, 1f);
        
        float scale;
        // Growth ends at scale 1.0 and the pulse starts at 1.0, so the curve has no jump at
        // GROWTH_DURATION.
        if (t < GROWTH_DURATION) {
            // Fast linear growth
            float normalizedT = t / GROWTH_DURATION;
            float eased = Mth.m_14179_(normalizedT, SPAWN_SIZE_MULT, 1.0f);
            scale = eased;
        } else {
            // Slow rhythmic breathing pulsation at full size
            float pulseT = (t - GROWTH_DURATION) / (1.0f - GROWTH_DURATION);
            // sin(pulseT * 4π) runs two full cycles over the last 75% of life and stays within ±3%
            // of full size.
            float pulse = 1.0f + 0.03f * (float) Math.sin(pulseT * Math.PI * 4);
            scale = pulse;
        }
        
        // At t = 0 this equals baseSize * SPAWN_SIZE_MULT, the same size the constructor sets.
        return baseSize * scale;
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
            return new FireCloudPulseParticleForThread(level, x, y, z, vx, vy, vz, sprites);
        }
    }
}
