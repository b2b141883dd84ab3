/*
 * Packs a velocity, a scale and a life count into options for the FLAME_JET_FRINGE particle type.
 * The same five values travel by three routes. CODEC uses the named fields vx, vy, vz, scale and
 * life. m_7711_ writes four floats and then life through m_130130_, and DESERIALIZER.m_6507_ reads
 * them back in that order. A command string yields fixed defaults instead.
 */
package com.welbevo.shukakureborn.common.particle.fx;

import com.mojang.brigadier.StringReader;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.welbevo.shukakureborn.common.registry.ParticleRegistry;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.FriendlyByteBuf;

public class FlameJetFringeParticleData implements ParticleOptions {
    public static final Codec<FlameJetFringeParticleData> CODEC = RecordCodecBuilder.create(i ->
            i.group(
                    Codec.FLOAT.fieldOf("vx").forGetter(d -> d.vx),
                    Codec.FLOAT.fieldOf("vy").forGetter(d -> d.vy),
                    Codec.FLOAT.fieldOf("vz").forGetter(d -> d.vz),
                    Codec.FLOAT.fieldOf("scale").forGetter(d -> d.scale),
                    Codec.INT.fieldOf("life").forGetter(d -> d.life)
            ).apply(i, FlameJetFringeParticleData::new)
    );

    public final float vx, vy, vz;
    public final float scale;
    public final int life;

    public FlameJetFringeParticleData(float vx, float vy, float vz, float scale, int life) {
        this.vx = vx;
        this.vy = vy;
        this.vz = vz;
        this.scale = scale;
        this.life = life;
    }

    @Override
    public ParticleType<?> m_6012_() {
        // Options built here are always tied to the FLAME_JET_FRINGE registry entry, whatever the
        // field values.
        return ParticleRegistry.FLAME_JET_FRINGE.get();
    }

    @Override
    public void m_7711_(FriendlyByteBuf buf) {
        buf.writeFloat(vx);
        buf.writeFloat(vy);
        buf.writeFloat(vz);
        buf.writeFloat(scale);
        // Writing life after the floats fixes the layout; adding a field means inserting it at the
        // same spot in m_6507_.
        buf.m_130130_(life);
    }

    @Override
    public String m_5942_() {
        return "flame_jet_fringe";
    }

    public static final ParticleOptions.Deserializer<FlameJetFringeParticleData> DESERIALIZER = new Deserializer<>() {
        @Override
        public FlameJetFringeParticleData m_5739_(ParticleType<FlameJetFringeParticleData> type,
                                                  StringReader reader) {
            // The reader is ignored, so every command use gets zero velocity, scale 0.20f and life
            // 20, which is a longer life than the core jet's command default of 10.
            return new FlameJetFringeParticleData(0, 0, 0, 0.20f, 20);
        }

        @Override
        public FlameJetFringeParticleData m_6507_(ParticleType<FlameJetFringeParticleData> type,
                                                  FriendlyByteBuf buf) {
            // The arguments evaluate left to right, which lines the reads up with the write order:
            // vx, vy, vz, scale, then life.
            return new FlameJetFringeParticleData(buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(),
                                                  buf.m_130242_()
            );
        }
    };
}
