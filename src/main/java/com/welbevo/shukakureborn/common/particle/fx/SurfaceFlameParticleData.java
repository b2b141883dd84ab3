/*
 * Holds a velocity, a second vector stored as nx/ny/nz, a scale and a life count as options for
 * the SURFACE_FLAME particle type. CODEC maps all eight values by field name. m_7711_ writes seven
 * floats (vx, vy, vz, nx, ny, nz, scale) and then life through m_130130_, and DESERIALIZER.m_6507_
 * reads them back in that exact order. Command input yields a fixed default.
 */
package com.welbevo.shukakureborn.common.particle.fx;

import com.mojang.brigadier.StringReader;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.welbevo.shukakureborn.common.registry.ParticleRegistry;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.FriendlyByteBuf;

public class SurfaceFlameParticleData implements ParticleOptions {
    public static final Codec<SurfaceFlameParticleData> CODEC = RecordCodecBuilder.create(i ->
            i.group(
                    Codec.FLOAT.fieldOf("vx").forGetter(d -> d.vx),
                    Codec.FLOAT.fieldOf("vy").forGetter(d -> d.vy),
                    Codec.FLOAT.fieldOf("vz").forGetter(d -> d.vz),
                    Codec.FLOAT.fieldOf("nx").forGetter(d -> d.nx),
                    Codec.FLOAT.fieldOf("ny").forGetter(d -> d.ny),
                    Codec.FLOAT.fieldOf("nz").forGetter(d -> d.nz),
                    Codec.FLOAT.fieldOf("scale").forGetter(d -> d.scale),
                    Codec.INT.fieldOf("life").forGetter(d -> d.life)
            ).apply(i, SurfaceFlameParticleData::new)
    );

    /**
     * vx/vy/vz and nx/ny/nz have the same float type, so swapping the two triples at a call site
     * compiles but changes the meaning.
     */
    public final float vx, vy, vz;   // base velocity
    public final float nx, ny, nz;   // surface normal
    public final float scale;
    /**
     * life is the only integer; every other field is a float.
     */
    public final int life;

    public SurfaceFlameParticleData(float vx, float vy, float vz,
                                    float nx, float ny, float nz,
                                    float scale, int life) {
        this.vx = vx;
        this.vy = vy;
        this.vz = vz;
        this.nx = nx;
        this.ny = ny;
        this.nz = nz;
        this.scale = scale;
        this.life = life;
    }

    @Override
    public ParticleType<?> m_6012_() {
        return ParticleRegistry.SURFACE_FLAME.get();
    }

    @Override
    public void m_7711_(FriendlyByteBuf buf) {
        buf.writeFloat(vx);
        buf.writeFloat(vy);
        buf.writeFloat(vz);
        buf.writeFloat(nx);
        buf.writeFloat(ny);
        buf.writeFloat(nz);
        buf.writeFloat(scale);
        // The order here, velocity triple, then normal triple, then scale, then life, is the
        // layout m_6507_ expects; adding or reordering a write must be mirrored there.
        buf.m_130130_(life);
    }

    @Override
    public String m_5942_() {
        return "surface_flame";
    }

    public static final ParticleOptions.Deserializer<SurfaceFlameParticleData> DESERIALIZER = new Deserializer<>() {
        @Override
        public SurfaceFlameParticleData m_5739_(ParticleType<SurfaceFlameParticleData> type,
                                                StringReader reader) {
            // Command use ignores the reader and always gives zero velocity, normal (0, 1, 0),
            // scale 0.20f and life 15.
            return new SurfaceFlameParticleData(0, 0, 0, 0, 1, 0, 0.20f, 15);
        }

        @Override
        public SurfaceFlameParticleData m_6507_(ParticleType<SurfaceFlameParticleData> type,
                                                FriendlyByteBuf buf) {
            // The eight arguments evaluate left to right, so the first three reads fill vx, vy and
            // vz, the next three nx, ny and nz, and the seventh fills scale before m_130242_ reads
            // life.
            return new SurfaceFlameParticleData(
                    buf.readFloat(), buf.readFloat(), buf.readFloat(),
                    buf.readFloat(), buf.readFloat(), buf.readFloat(),
                    buf.readFloat(), buf.m_130242_()
            );
        }
    };
}
