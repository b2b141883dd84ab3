/*
 * Client-side swarm particle that picks one of four motion patterns when built and keeps it for
 * life. Each m_5989_ call runs the superclass update, refreshes the sprite, lets the chosen helper
 * add to the three velocity fields, and near the end fades f_107230_ down to zero. Every instance
 * draws through the shared KIKAI_CUTOUT render type. Factory hands its single SpriteSet to each
 * particle it makes and passes the spawn velocity through unchanged.
 */
package com.welbevo.shukakureborn.common.particle;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.core.particles.SimpleParticleType;

public class KikaiSwarmParticle extends TextureSheetParticle {

    /**
     * Returned by m_7556_ for every instance. m_6505_ turns depth writes off and blending on
     * before it starts a QUADS batch in the DefaultVertexFormat.f_85813_ layout. m_6294_ calls
     * m_85914_ on the tesselator, then resets the blend function, depth mask and blend flag,
     * undoing the depth and blend changes m_6505_ made.
     */
    public static final ParticleRenderType KIKAI_CUTOUT = new ParticleRenderType() {
        @Override public void m_6505_(BufferBuilder builder, TextureManager textureManager) {
            RenderSystem.depthMask(false);
            RenderSystem.setShader(GameRenderer::m_172829_);
            RenderSystem.setShaderTexture(0, TextureAtlas.f_118260_);
            RenderSystem.enableBlend();
            RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA, GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
            builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85813_);
        }

        @Override public void m_6294_(Tesselator tesselator) {
            tesselator.m_85914_();
            RenderSystem.defaultBlendFunc();
            RenderSystem.depthMask(true);
            RenderSystem.disableBlend();
        }

        @Override public String toString() {
            return "KIKAI_CUTOUT";
        }
    };

    private final SpriteSet sprites;

    /**
     * Fixed at construction and read only by the switch in m_5989_: 0 buzz, 1 dart, 2 circle, 3
     * drift. Any other value would add no extra motion.
     */
    private final int behaviorType;

    protected KikaiSwarmParticle(ClientLevel level, double x, double y, double z, double vx, double vy, double vz, SpriteSet sprites) {
        super(level, x, y, z, vx, vy, vz);
        this.sprites = sprites;
        this.behaviorType = this.f_107223_.m_188503_(4);
        this.f_107663_ = 0.14f + this.f_107223_.m_188501_() * 0.16f;
        this.f_107225_ = 16 + this.f_107223_.m_188503_(13);
        this.f_107227_ = 0.22f + this.f_107223_.m_188501_() * 0.10f;
        this.f_107228_ = 0.16f + this.f_107223_.m_188501_() * 0.08f;
        this.f_107229_ = 0.08f + this.f_107223_.m_188501_() * 0.06f;
        this.f_107230_ = 0.28f;
        this.f_107215_ = vx;
        this.f_107216_ = vy;
        this.f_107217_ = vz;
        this.f_107226_ = 0.0f;
        this.f_172258_ = 0.88f;
        this.m_108339_(sprites);
    }

    /**
     * The behaviour step runs after super.m_5989_(), so its velocity changes can only affect later
     * calls, never the superclass work of this call.
     */
    @Override public void m_5989_() {
        super.m_5989_();
        this.m_108339_(this.sprites);
        switch (behaviorType) {
            case 0 -> tickBuzz();
            case 1 -> tickDart();
            case 2 -> tickCircle();
            case 3 -> tickDrift();
        }
        // Fade. With f_107225_ at 20, the condition holds once f_107224_ exceeds 14. Each such
        // call takes 0.047 off the 0.28 start value, so it reaches the 0.0 floor after six calls:
        // 0.28 - 6 * 0.047 is -0.002, and Math.max clamps it.
        if (this.f_107224_ > this.f_107225_ - 6) {
            this.f_107230_ = Math.max(0.0f, this.f_107230_ - 0.047f);
        }
    }

    private void tickBuzz() {
        if (this.f_107223_.m_188503_(2) == 0) {
            this.f_107215_ += (this.f_107223_.m_188500_() - 0.5) * 0.022;
            this.f_107216_ += (this.f_107223_.m_188500_() - 0.5) * 0.016;
            this.f_107217_ += (this.f_107223_.m_188500_() - 0.5) * 0.022;
        }
    }

    /**
     * The gate m_188503_(5) == 0 is stricter than in tickBuzz, but the kicks are larger. The
     * horizontal scale is 0.14 against 0.022, about six times as much.
     */
    private void tickDart() {
        if (this.f_107223_.m_188503_(5) == 0) {
            this.f_107215_ += (this.f_107223_.m_188500_() - 0.5) * 0.14;
            this.f_107216_ += (this.f_107223_.m_188500_() - 0.5) * 0.08;
            this.f_107217_ += (this.f_107223_.m_188500_() - 0.5) * 0.14;
        }
    }

    /**
     * The horizontal push turns with f_107224_. The angle grows by 0.35 per unit, so the push
     * direction makes a full circle every 2π/0.35, about 18 units. Only the vertical part is
     * random.
     */
    private void tickCircle() {
        double angle = this.f_107224_ * 0.35;
        this.f_107215_ += Math.cos(angle) * 0.007;
        this.f_107217_ += Math.sin(angle) * 0.007;
        this.f_107216_ += (this.f_107223_.m_188500_() - 0.5) * 0.006;
    }

    /**
     * Small gated random nudges, plus a steady vertical sine of amplitude 0.003 whose period in
     * f_107224_ is 2π/0.4, about 15.7.
     */
    private void tickDrift() {
        if (this.f_107223_.m_188503_(4) == 0) {
            this.f_107215_ += (this.f_107223_.m_188500_() - 0.5) * 0.008;
            this.f_107216_ += (this.f_107223_.m_188500_() - 0.5) * 0.005;
            this.f_107217_ += (this.f_107223_.m_188500_() - 0.5) * 0.008;
        }
        this.f_107216_ += Math.sin(this.f_107224_ * 0.4) * 0.003;
    }

    @Override public ParticleRenderType m_7556_() {
        return KIKAI_CUTOUT;
    }

    public static class Factory implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Factory(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override public Particle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y, double z, double vx, double vy, double vz) {
            return new KikaiSwarmParticle(level, x, y, z, vx, vy, vz, sprites);
        }
    }
}
