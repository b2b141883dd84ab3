/*
 * Places a textured particle that follows an entity on the client. The Factory looks up the entity
 * id carried in EntityAttachedParticleData and fails when that entity is not present. Each tick,
 * the particle moves to that entity's position plus a fixed offset, until the entity stops being
 * alive or the 40-tick lifetime runs out. It is drawn with the additive render type.
 */
package com.welbevo.shukakureborn.common.particle;

import com.welbevo.shukakureborn.common.particle.fx.EntityAttachedParticleData;
import com.welbevo.shukakureborn.common.particle.fx.ModParticleRenderTypes;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.world.entity.Entity;

public class AttachedParticle extends TextureSheetParticle {
    private final Entity target;
    private final double offX, offY, offZ;
    private final SpriteSet sprites;

    protected AttachedParticle(ClientLevel level, Entity target,
                               double offX, double offY, double offZ,
                               SpriteSet sprites) {
        // The particle starts at the target's current coordinates; the offset is only applied from
        // the first tick onward.
        super(level, target.m_20185_(), target.m_20186_(), target.m_20189_());
        this.target = target;
        this.offX = offX; this.offY = offY; this.offZ = offZ;
        this.sprites = sprites;

        m_108339_(sprites);
        // The lifetime is 40 ticks, and collision is off so the parent tick does not push the
        // particle against blocks before it is moved back to the target.
        this.f_107225_ = 40;
        this.f_107219_ = false;
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        // The particle removes itself on the first tick after the target stops being alive, and
        // returns early so it never repositions onto a dead entity.
        if (!target.m_6084_()) {
            this.m_107274_();
            return;
        }

        // This runs after super.m_5989_(), so the target position plus offset overwrites any
        // movement the parent tick applied; e.g. an offset of (0, 2, 0) keeps the particle two
        // blocks above the entity.
        this.f_107212_ = target.m_20185_() + offX;
        this.f_107213_ = target.m_20186_() + offY;
        this.f_107214_ = target.m_20189_() + offZ;

        // advance animation frame as it ages
        m_108339_(sprites);
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ModParticleRenderTypes.ADDITIVE;
    }

    /** Factory: the sprite set is injected into the provider. */
    public static class Factory implements ParticleProvider<EntityAttachedParticleData> {
        private final SpriteSet sprites;
        public Factory(SpriteSet sprites) { this.sprites = sprites; }

        @Override
        public Particle m_6966_(EntityAttachedParticleData type, ClientLevel level,
                                double x, double y, double z,
                                double dx, double dy, double dz) {
            // The spawn coordinates and velocity are ignored, and placement comes only from the
            // entity id and offsets in the data. A null return means no particle is added when the
            // entity is not in this client level.
            Entity e = level.m_6815_(type.getEntityId());
            if (e == null) return null;
            return new AttachedParticle(level, e, type.getOffX(), type.getOffY(), type.getOffZ(), sprites);
        }
    }
}
