// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.core.particles;

import net.minecraft.network.FriendlyByteBuf;
import org.joml.Vector3f;

public class DustParticleOptions implements ParticleOptions {
    static final ParticleOptions.Deserializer<DustParticleOptions> DESERIALIZER = new ParticleOptions.Deserializer<>() {
        public DustParticleOptions m_5739_(ParticleType<DustParticleOptions> type, com.mojang.brigadier.StringReader reader) {
            // The game reads colour and scale from command text, but this stub always throws.
            throw new UnsupportedOperationException("Dust is not read from command text here");
        }
        public DustParticleOptions m_6507_(ParticleType<DustParticleOptions> type, FriendlyByteBuf buf) {
            return new DustParticleOptions(new Vector3f(buf.readFloat(), buf.readFloat(), buf.readFloat()), buf.readFloat());
        }
    };
    private final Vector3f color;
    private final float scale;

    public DustParticleOptions(Vector3f color, float scale) { this.color = color; this.scale = Math.max(0.01f, Math.min(scale, 4f)); }
    @Override public ParticleType<DustParticleOptions> m_6012_() { return ParticleTypes.f_123811_; }
    @Override public void m_7711_(FriendlyByteBuf buf) { buf.writeFloat(color.x); buf.writeFloat(color.y); buf.writeFloat(color.z); buf.writeFloat(scale); }
    /**
     * The game formats each number with two decimals.
     */
    @Override public String m_5942_() { return m_6012_() + " " + color.x + " " + color.y + " " + color.z + " " + scale; }
}
