/*
 * Holds a velocity, a scale and a life count for the FIRE_CRESCENT particle type and moves them
 * through three paths: CODEC by named fields, m_7711_ into a buffer, and DESERIALIZER from a
 * buffer or from a command. The buffer layout is four floats in the order vx, vy, vz, scale,
 * followed by life written with m_130130_. m_6507_ has to read in exactly that order.
 */
package com.welbevo.shukakureborn.common.particle.fx;

import com.mojang.brigadier.StringReader;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.welbevo.shukakureborn.common.registry.ParticleRegistry;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.FriendlyByteBuf;

public class FireCrescentParticleData implements ParticleOptions {
    public static final Codec<FireCrescentParticleData> CODEC = RecordCodecBuilder.create(i ->
            i.group(
                    Codec.FLOAT.fieldOf("vx").forGetter(d -> d.vx),
                    Codec.FLOAT.fieldOf("vy").forGetter(d -> d.vy),
                    Codec.FLOAT.fieldOf("vz").forGetter(d -> d.vz),
                    Codec.FLOAT.fieldOf("scale").forGetter(d -> d.scale),
                    Codec.INT.fieldOf("life").forGetter(d -> d.life)
            ).apply(i, FireCrescentParticleData::new)
    );

    public final float vx, vy, vz;
    public final float scale;
    public final int life;

    public FireCrescentParticleData(float vx, float vy, float vz, float scale, int life) {
        this.vx = vx;
        this.vy = vy;
        this.vz = vz;
        this.scale = scale;
        this.life = life;
    }

    @Override
    public ParticleType<?> m_6012_() {
        return ParticleRegistry.FIRE_CRESCENT.get();
    }

    @Override
    public void m_7711_(FriendlyByteBuf buf) {
        buf.writeFloat(vx);
        buf.writeFloat(vy);
        buf.writeFloat(vz);
        buf.writeFloat(scale);
        // life goes last and through m_130130_ rather than writeFloat, and the reader takes it
        // with m_130242_ as its final read.
        buf.m_130130_(life);
    }

    @Override
    public String m_5942_() {
        return "fire_crescent";
    }

    public static final ParticleOptions.Deserializer<FireCrescentParticleData> DESERIALIZER = new Deserializer<>() {
        @Override
        public FireCrescentParticleData m_5739_(ParticleType<FireCrescentParticleData> type, StringReader reader) {
            // The command text is never read: the reader argument is ignored and the result is
            // always zero velocity, scale 0.30f and life 40.
            return new FireCrescentParticleData(0f, 0f, 0f, 0.30f, 40);
        }

        @Override
        public FireCrescentParticleData m_6507_(ParticleType<FireCrescentParticleData> type,
                                                FriendlyByteBuf buf) {
            return new FireCrescentParticleData(
                    buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.m_130242_()
            );
        }
    };
}
