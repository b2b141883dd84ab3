// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.core.particles;

import com.mojang.serialization.Codec;

/**
 * toString gives the name field when set; Minecraft's ParticleType keeps Object's toString.
 */
public abstract class ParticleType<T extends ParticleOptions> {
    private final boolean overrideLimiter;
    private final ParticleOptions.Deserializer<T> deserializer;
    String name;

    protected ParticleType(boolean overrideLimiter, ParticleOptions.Deserializer<T> deserializer) {
        this.overrideLimiter = overrideLimiter; this.deserializer = deserializer;
    }
    public boolean m_123742_() { return overrideLimiter; }
    public ParticleOptions.Deserializer<T> m_123743_() { return deserializer; }
    public abstract Codec<T> m_7652_();
    @Override public String toString() { return name != null ? name : super.toString(); }
}
