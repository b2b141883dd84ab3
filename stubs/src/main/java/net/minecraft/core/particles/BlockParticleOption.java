// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.core.particles;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.level.block.state.BlockState;

/** Block-textured particles; the state is kept for the side that draws them, not sent as bytes. */
public class BlockParticleOption implements ParticleOptions {
    private final ParticleType<BlockParticleOption> type;
    private final BlockState state;

    public BlockParticleOption(ParticleType<BlockParticleOption> type, BlockState state) { this.type = type; this.state = state; }
    @Override public ParticleType<BlockParticleOption> m_6012_() { return type; }
    @Override public void m_7711_(FriendlyByteBuf buf) {}
    @Override public String m_5942_() { return type + " " + state; }
}
