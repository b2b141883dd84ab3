/*
 * Creates an additive-blended flame particle whose velocity, surface normal, scale and life come
 * from a SurfaceFlameParticleData. The constructor normalises the normal and sets f_107230_ to
 * 0.90. Each m_5989_ call lowers f_107230_ linearly with f_107224_ / f_107225_ and subtracts 0.003
 * times the normal from f_107215_, f_107216_ and f_107217_, pulling motion against the normal.
 */
package com.welbevo.shukakureborn.common.particle;

import com.welbevo.shukakureborn.common.particle.fx.ModParticleRenderTypes;
import com.welbevo.shukakureborn.common.particle.fx.SurfaceFlameParticleData;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.world.phys.Vec3;

/**
 * Flame particle on a surface; pulled back against the surface normal while it fades out.
 */
public class SurfaceFlameParticle extends TextureSheetParticle {
    private final SpriteSet sprites;
    private final Vec3 normal;

    protected SurfaceFlameParticle(ClientLevel level, double x, double y, double z,
                                   double vx, double vy, double vz,
                                   float nx, float ny, float nz,
                                   float scale, int life, SpriteSet sprites) {
        super(level, x, y, z, vx, vy, vz);
        // The supplied components are assigned again after the inherited constructor, so these
        // fields hold exactly vx, vy and vz whatever that constructor stored.
        this.f_107215_ = vx;
        this.f_107216_ = vy;
        this.f_107217_ = vz;
        this.sprites = sprites;
        // Any life below 8 is raised to 8.
        this.f_107225_ = Math.max(8, life);
        this.f_107219_ = false;
        this.f_172258_ = 0.84f;
        this.f_107226_ = 0.0f;
        this.f_107663_ = scale;
        this.f_107230_ = 0.90f;
        // Normalising once gives the per-call pull a size of 0.003 whatever the length of (nx, ny,
        // nz).
        this.normal = new Vec3(nx, ny, nz).m_82541_();
        this.m_108339_(sprites);
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        this.m_108339_(sprites);

        // At t = 0.5, f_107230_ is 0.45; it reaches 0 when f_107224_ equals f_107225_.
        float t = (float) this.f_107224_ / (float) this.f_107225_;
        this.f_107230_ = 0.90f * (1.0f - t);

        // pull back toward the surface
        this.f_107215_ -= normal.f_82479_ * 0.003;
        // With a normal of (0, 1, 0), only this line changes anything, lowering f_107216_ by 0.003
        // per call.
        this.f_107216_ -= normal.f_82480_ * 0.003;
        this.f_107217_ -= normal.f_82481_ * 0.003;
    }

    public ParticleRenderType m_7556_() {
        return ModParticleRenderTypes.ADDITIVE;
    }

    public static class Factory implements ParticleProvider<SurfaceFlameParticleData> {
        private final SpriteSet sprites;

        public Factory(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(SurfaceFlameParticleData type, ClientLevel level, double x, double y, double z, double vx, double vy, double vz) {
            // The vx, vy and vz parameters of this method are unused; the data object's fields are
            // used instead.
            return new SurfaceFlameParticle(level, x, y, z, type.vx, type.vy, type.vz, type.nx, type.ny, type.nz, type.scale, type.life, sprites);
        }
    }
}
