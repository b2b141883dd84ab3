// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.core.particles;

import com.mojang.serialization.Codec;
import net.minecraft.network.FriendlyByteBuf;

/** The vanilla particle types the mod names, each named after its field. */
public final class ParticleTypes {
    public static final SimpleParticleType f_123744_ = simple("f_123744_"), f_123747_ = simple("f_123747_"), f_123755_ = simple("f_123755_"),
            f_123756_ = simple("f_123756_"), f_123759_ = simple("f_123759_"), f_123762_ = simple("f_123762_"), f_123771_ = simple("f_123771_"),
            f_123783_ = simple("f_123783_"), f_123796_ = simple("f_123796_"), f_123810_ = simple("f_123810_"), f_123812_ = simple("f_123812_");
    /** block */
    public static final ParticleType<BlockParticleOption> f_123794_ = type("block", new ParticleOptions.Deserializer<>() {
        // The game reads the block state from command text and from the buffer, but both methods
        // throw in this stub.
        public BlockParticleOption m_5739_(ParticleType<BlockParticleOption> type, com.mojang.brigadier.StringReader reader) { throw new UnsupportedOperationException("Block particles are not read here"); }
        public BlockParticleOption m_6507_(ParticleType<BlockParticleOption> type, FriendlyByteBuf buf) { throw new UnsupportedOperationException("Block particles are not read here"); }
    });
    /** dust */
    public static final ParticleType<DustParticleOptions> f_123811_ = type("dust", DustParticleOptions.DESERIALIZER);

    private ParticleTypes() {}
    private static SimpleParticleType simple(String name) { SimpleParticleType t = new SimpleParticleType(false); t.name = "minecraft:" + name; return t; }
    private static <T extends ParticleOptions> ParticleType<T> type(String name, ParticleOptions.Deserializer<T> d) {
        ParticleType<T> t = new ParticleType<>(false, d) {
            // The game's particle types return a codec, but asking for one here throws.
            @Override public Codec<T> m_7652_() { throw new UnsupportedOperationException("No codec for " + this); }
        };
        t.name = "minecraft:" + name;
        return t;
    }
}
