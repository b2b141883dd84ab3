// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.core.particles;

import com.mojang.serialization.Codec;
import net.minecraft.network.FriendlyByteBuf;

/** A particle type without parameters: it is its own options. */
public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    private static final ParticleOptions.Deserializer<SimpleParticleType> DESERIALIZER = new ParticleOptions.Deserializer<>() {
        public SimpleParticleType m_5739_(ParticleType<SimpleParticleType> type, com.mojang.brigadier.StringReader reader) { return (SimpleParticleType) type; }
        public SimpleParticleType m_6507_(ParticleType<SimpleParticleType> type, FriendlyByteBuf buf) { return (SimpleParticleType) type; }
    };
    private final Codec<SimpleParticleType> codec = Codec.unit(this);

    public SimpleParticleType(boolean overrideLimiter) { super(overrideLimiter, DESERIALIZER); }
    @Override public SimpleParticleType m_6012_() { return this; }
    @Override public Codec<SimpleParticleType> m_7652_() { return codec; }
    @Override public void m_7711_(FriendlyByteBuf buf) {}
    /**
     * The game gives the registry id, while this gives the name ParticleTypes set, or the default
     * object text.
     */
    @Override public String m_5942_() { return toString(); }
}
