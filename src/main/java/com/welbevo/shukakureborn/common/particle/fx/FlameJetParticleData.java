/*
 * Stores a velocity, a scale and a life count as options for the FLAME_JET_CORE particle type,
 * though m_5942_ reports the name flame_jet. CODEC maps the values by field name. m_7711_ and
 * DESERIALIZER.m_6507_ share one buffer layout of four floats (vx, vy, vz, scale) followed by
 * life. A command string gives fixed defaults.
 */
package com.welbevo.shukakureborn.common.particle.fx;

import com.mojang.brigadier.StringReader;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.welbevo.shukakureborn.common.registry.ParticleRegistry;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.FriendlyByteBuf;

public class FlameJetParticleData implements ParticleOptions {
    public static final Codec<FlameJetParticleData> CODEC = RecordCodecBuilder.create(i ->
            i.group(
                    Codec.FLOAT.fieldOf("vx").forGetter(d -> d.vx),
                    Codec.FLOAT.fieldOf("vy").forGetter(d -> d.vy),
                    Codec.FLOAT.fieldOf("vz").forGetter(d -> d.vz),
                    Codec.FLOAT.fieldOf("scale").forGetter(d -> d.scale),
                    Codec.INT.fieldOf("life").forGetter(d -> d.life)
            ).apply(i, FlameJetParticleData::new)
    );

    public final float vx, vy, vz;
    public final float scale;
    public final int life;

    public FlameJetParticleData(float vx, float vy, float vz, float scale, int life) {
        // Values are kept as given; nothing is clamped, so a negative scale or life passes through
        // unchanged.
        this.vx=vx; this.vy=vy; this.vz=vz; this.scale=scale; this.life=life;
    }

    @Override
    public ParticleType<?> m_6012_() {
        return ParticleRegistry.FLAME_JET_CORE.get();
    }

    @Override
    public void m_7711_(FriendlyByteBuf buf) {
        buf.writeFloat(vx); buf.writeFloat(vy); buf.writeFloat(vz);
        // life is written with m_130130_ after the floats, and m_6507_ reads it last with
        // m_130242_.
        buf.writeFloat(scale); buf.m_130130_(life);
    }

    @Override
    public String m_5942_() {
        return "flame_jet";
    }

    public static final ParticleOptions.Deserializer<FlameJetParticleData> DESERIALIZER = new Deserializer<>() {
        @Override
        public FlameJetParticleData m_5739_(ParticleType<FlameJetParticleData> type,
                                            StringReader reader) {
            // Command input ignores the reader: zero velocity, scale 0.20f and life 10, half the
            // fringe's default life.
            return new FlameJetParticleData(0,0,0,0.20f,10);
        }
        @Override
        public FlameJetParticleData m_6507_(ParticleType<FlameJetParticleData> type,
                                            FriendlyByteBuf buf){
            // The reads rely on left-to-right argument evaluation to match the write order of vx,
            // vy, vz, scale and then life.
            return new FlameJetParticleData(
                    buf.readFloat(),buf.readFloat(),buf.readFloat(),buf.readFloat(),buf.m_130242_());
        }
    };
}
