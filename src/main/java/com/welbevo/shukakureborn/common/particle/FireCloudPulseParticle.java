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
 * Short additive burst that lives 14 to 18 ticks. It travels in a straight line along its spawn
 * direction at a fixed 0.5 per tick, steps through a 16-frame sheet and fades out over its life.
 */
public class FireCloudPulseParticle extends TextureSheetParticle {
    // --- Tunables ---
    private static final int FRAMES = 16; // frames in the sprite sheet
    private static final float BASE_MOVE_SPEED = 0.5f;  // blocks/tick along initial direction
    private static final float SIZE_FROM_LEN = 8.0f;    // how strongly initial vel length affects size
    private static final float SIZE_MIN = 5.0f;
    private static final float SIZE_MAX = 5.4f;

    private final SpriteSet sprites;
    private final boolean additive = true;
    private float baseSize;
    private int lastFrame = -1;

    // movement direction (fixed, normalized)
    private final float nx, ny, nz;

    public FireCloudPulseParticle(ClientLevel level,
                                  double x, double y, double z,
                                  double vx, double vy, double vz,
                                  SpriteSet sprites) {
        super(level, x, y, z, vx, vy, vz);
        this.sprites = sprites;

        // --- Lifetime & physics ---
        this.f_107225_ = 14 + this.f_107223_.m_188503_(5);  // short burst
        this.f_107219_ = false;                       // no collision
        this.f_107226_ = 0f;
        this.f_172258_ = 1.0f;

        // --- Movement dir: lock to initial renderer-supplied velocity ---
        double len = Math.sqrt(vx * vx + vy * vy + vz * vz);
        // Near-zero velocity has no direction, so the particle stays still instead of dividing by
        // zero. Example: (0, 0.3, 0.4) gives len 0.5 and direction (0, 0.6, 0.8).
        if (len < 1.0e-6) { nx = ny = nz = 0f; } else { nx = (float) (vx / len); ny = (float) (vy / len); nz = (float) (vz / len); }

        // --- Size: speed-scaled ---
        float sizeScale = (float) Mth.m_14008_(len * SIZE_FROM_LEN, SIZE_MIN, SIZE_MAX);
        // The base size is 0.22 to 0.30 times the clamped scale.
        this.baseSize = (0.22f + this.f_107223_.m_188501_() * 0.08f) * sizeScale;
        this.f_107663_ = this.baseSize;

        // --- Color: warm core ---
        float g = 0.62f;                       // base G (0..1)
        this.m_107253_(1.0f, g, 0.12f);      // keep red bright; modulate green
        this.f_107230_ = 1.0f;

        // --- Sprite setup ---
        this.m_108337_(sprites.m_5819_(0, FRAMES)); // first frame

        // --- Movement ---
        this.f_107215_ = nx * BASE_MOVE_SPEED;
        this.f_107216_ = ny * BASE_MOVE_SPEED;
        this.f_107217_ = nz * BASE_MOVE_SPEED;

        // No rotation at all
        this.f_107231_ = 0f;       // start orientation
        this.f_107204_ = 0f;
    }

    @Override
    public void m_5989_() {
        // Hard-lock direction so no physics can alter it
        this.f_107215_ = nx * BASE_MOVE_SPEED;
        this.f_107216_ = ny * BASE_MOVE_SPEED;
        this.f_107217_ = nz * BASE_MOVE_SPEED;

        // Runs after the reset above, so the base tick moves by exactly the locked velocity no
        // matter what changed it last tick.
        super.m_5989_(); // advances x/y/z, age, etc.

        // Life ratio (0..1)
        float t = (float) this.f_107224_ / (float) this.f_107225_;

        // --- Color: smooth green cool-down over life (0.62 -> 0.50) ---
        float g = Mth.m_14179_(t, 0.62f, 0.50f);
        // Green eases linearly over life. At t = 0.5 it is 0.56.
        this.m_107253_(1.0f, g, 0.10f);

        // Lock roll to avoid any twisting
        this.f_107231_ = 0f;
    }

    @Override
    public void m_5744_(VertexConsumer vertexConsumer, Camera camera, float partialTicks) {
        // Animate frames based on life ratio (0..1 across particle's life)
        float age = (float) this.f_107224_ + partialTicks;
        float t = Mth.m_14036_(age / (float) this.f_107225_, 0f, 1f);
        // The clamp maps t = 1 to the last frame (15) rather than 16. t = 0.5 gives frame 8.
        int frame = Mth.m_14045_((int) (t * FRAMES), 0, FRAMES - 1);
        // The sprite is swapped only when the frame index changes, not on every render call.
        if (frame != lastFrame) {
            this.m_108337_(sprites.m_5819_(frame, FRAMES));
            lastFrame = frame;
        }

        // ---- Quadratic fade-out over life ----
        float a = 1f - t * t;

        // Use super.render() but temporarily adjust alpha so fade is local to this call
        float old = this.f_107230_;
        // 1 - t*t keeps the particle bright early and fades it fast late. t = 0.5 gives 0.75; t =
        // 0.9 gives 0.19.
        this.f_107230_ = a;
        super.m_5744_(vertexConsumer, camera, partialTicks);
        // Restores the stored alpha so the fade stays local to this render call.
        this.f_107230_ = old;
    }

    @Override
    public float m_5902_(float partialTicks) {
        // Pulse: 1.0 .. 1.05 around the base size over life (slight ramp up then down)
        float a = (float) this.f_107224_ + partialTicks;
        float t = Mth.m_14036_(a / (float) this.f_107225_, 0f, 1f);
        float triangle = t < 0.5f ? t * 2f : (2f - t * 2f); // ramp up then down
        // Peaks at 1.05 at mid-life. t = 0.25 gives 1.025.
        float pulse = 1f + 0.05f * triangle;
        // Scales the fixed baseSize rather than a running value, so the pulse never compounds from
        // tick to tick.
        return this.baseSize * pulse;
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ModParticleRenderTypes.ADDITIVE;
    }

    /** Factory: holds the SpriteSet for this particle. */
    public static class Factory implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        public Factory(SpriteSet set) { this.sprites = set; }

        @Override
        public Particle m_6966_(SimpleParticleType type,
                                ClientLevel level, double x, double y, double z,
                                double vx, double vy, double vz) {
            return new FireCloudPulseParticle(level, x, y, z, vx, vy, vz, sprites);
        }
    }
}
