/*
 * Holds a velocity, a scale and a life count as options for the FIRE_BREATH_SMOKE particle type,
 * which is also the name m_5942_ reports. CODEC encodes them by field name. m_7711_ writes vx, vy,
 * vz and scale as floats and then life through m_130130_, and DESERIALIZER.m_6507_ rebuilds the
 * object by reading in that same order. Parsing from a command only produces defaults.
 */
package com.welbevo.shukakureborn.common.particle.fx;

import com.mojang.brigadier.StringReader;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.welbevo.shukakureborn.common.registry.ParticleRegistry;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.FriendlyByteBuf;

public class SmokeTrailParticleData implements ParticleOptions {
    public static final Codec<SmokeTrailParticleData> CODEC = RecordCodecBuilder.create(i ->
            i.group(
                    Codec.FLOAT.fieldOf("vx").forGetter(d -> d.vx),
                    Codec.FLOAT.fieldOf("vy").forGetter(d -> d.vy),
                    Codec.FLOAT.fieldOf("vz").forGetter(d -> d.vz),
                    Codec.FLOAT.fieldOf("scale").forGetter(d -> d.scale),
                    Codec.INT.fieldOf("life").forGetter(d -> d.life)
            ).apply(i, SmokeTrailParticleData::new)
    );

    public final float vx, vy, vz;
    public final float scale;
    public final int life;

    public SmokeTrailParticleData(float vx, float vy, float vz, float scale, int life) {
        this.vx = vx;
        this.vy = vy;
        this.vz = vz;
        this.scale = scale;
        this.life = life;
    }

    @Override
    public ParticleType<?> m_6012_() {
        // The type is FIRE_BREATH_SMOKE even though the class is named for a smoke trail; renaming
        // either does not change the other.
        return ParticleRegistry.FIRE_BREATH_SMOKE.get();
    }

    @Override
    public void m_7711_(FriendlyByteBuf buf) {
        buf.writeFloat(vx);
        buf.writeFloat(vy);
        buf.writeFloat(vz);
        buf.writeFloat(scale);
        // life must stay the last value, because m_6507_ reads it after the four floats with
        // m_130242_.
        buf.m_130130_(life);
    }

    @Override
    public String m_5942_() {
        return "fire_breath_smoke";
    }

    public static final ParticleOptions.Deserializer<SmokeTrailParticleData> DESERIALIZER = new Deserializer<>() {
        @Override
        public SmokeTrailParticleData m_5739_(ParticleType<SmokeTrailParticleData> type,
                                              StringReader reader) {
            // The reader is never consulted: command use always yields zero velocity, scale 0.35f
            // and life 30.
            return new SmokeTrailParticleData(0, 0, 0, 0.35f, 30);
        }

        @Override
        public SmokeTrailParticleData m_6507_(ParticleType<SmokeTrailParticleData> type,
                                              FriendlyByteBuf buf) {
            // Left-to-right argument evaluation keeps each readFloat matched to vx, vy, vz and
            // scale, with life read last.
            return new SmokeTrailParticleData(buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(),
                                              buf.m_130242_()
            );
        }
    };
}
