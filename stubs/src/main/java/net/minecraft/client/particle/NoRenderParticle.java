// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;

public class NoRenderParticle extends Particle {
    protected NoRenderParticle(ClientLevel level, double x, double y, double z) { super(level, x, y, z); }

    protected NoRenderParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) { super(level, x, y, z, xd, yd, zd); }

    @Override public final void m_5744_(VertexConsumer buffer, Camera camera, float partialTick) {}

    @Override public ParticleRenderType m_7556_() { return ParticleRenderType.f_107434_; }
}
