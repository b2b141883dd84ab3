/*
 * Carries an entity id and an x/y/z offset as particle options of the ATTACHED_FIRE_CLOUD type.
 * m_7711_ writes the id with m_130130_ and then three doubles. DESERIALIZER.m_6507_ reads them
 * back with m_130242_ and readDouble in that same order, so the writer and the reader must change
 * together. Building from a command string is refused, and CODEC carries none of the fields.
 */
package com.welbevo.shukakureborn.common.particle.fx;

import com.mojang.brigadier.StringReader;
import com.mojang.serialization.Codec;
import com.welbevo.shukakureborn.common.registry.ParticleRegistry;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.FriendlyByteBuf;

public class EntityAttachedParticleData implements ParticleOptions {
    public static final Deserializer<EntityAttachedParticleData> DESERIALIZER =
            new Deserializer<EntityAttachedParticleData>() {
                @Override
                public EntityAttachedParticleData m_5739_(ParticleType<EntityAttachedParticleData> type,
                                                          StringReader reader) {
                    // Building this from command text throws UnsupportedOperationException rather
                    // than falling back to defaults.
                    throw new UnsupportedOperationException("Not supported from command");
                }

                @Override
                public EntityAttachedParticleData m_6507_(ParticleType<EntityAttachedParticleData> type,
                                                          FriendlyByteBuf buf) {
                    int id = buf.m_130242_();
                    double ox = buf.readDouble();
                    double oy = buf.readDouble();
                    double oz = buf.readDouble();
                    return new EntityAttachedParticleData(id, ox, oy, oz);
                }
            };

    public static final Codec<EntityAttachedParticleData> CODEC =
            Codec.unit(new EntityAttachedParticleData(-1, 0.0, 0.0, 0.0));

    private final int entityId;
    private final double offX, offY, offZ;

    public EntityAttachedParticleData(int entityId, double offX, double offY, double offZ) {
        this.entityId = entityId;
        this.offX = offX;
        this.offY = offY;
        this.offZ = offZ;
    }

    @Override
    public ParticleType<?> m_6012_() {
        return ParticleRegistry.ATTACHED_FIRE_CLOUD.get();
    }

    @Override
    public void m_7711_(FriendlyByteBuf buf) {
        buf.m_130130_(entityId);
        buf.writeDouble(offX);
        buf.writeDouble(offY);
        buf.writeDouble(offZ);
    }

    @Override
    public String m_5942_() {
        // The same string is returned for every instance; the id and offsets are not part of it.
        return "attached_particle";
    }

    public int getEntityId() {
        return entityId;
    }

    public double getOffX() {
        return offX;
    }

    public double getOffY() {
        return offY;
    }

    public double getOffZ() {
        return offZ;
    }
}
