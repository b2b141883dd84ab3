// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** A particle drawn as one camera-facing quad. */
public abstract class SingleQuadParticle extends Particle {
    protected float f_107663_ = 0.1f * (f_107223_.m_188501_() * 0.5f + 0.5f) * 2f;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z) { super(level, x, y, z); }

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) { super(level, x, y, z, xd, yd, zd); }

    @Override
    public void m_5744_(VertexConsumer buffer, Camera camera, float partialTick) {
        Vec3 cam = camera.m_90583_();
        float x = (float) (f_107209_ + (f_107212_ - f_107209_) * partialTick - cam.f_82479_);
        float y = (float) (f_107210_ + (f_107213_ - f_107210_) * partialTick - cam.f_82480_);
        float z = (float) (f_107211_ + (f_107214_ - f_107211_) * partialTick - cam.f_82481_);
        Quaternionf rot = new Quaternionf(camera.m_253121_());
        float roll = f_107204_ + (f_107231_ - f_107204_) * partialTick;
        if (roll != 0f) rot.rotateZ(roll);
        float size = m_5902_(partialTick);
        float[][] corners = {{-1, -1}, {-1, 1}, {1, 1}, {1, -1}};
        float[][] uv = {{m_5952_(), m_5950_()}, {m_5952_(), m_5951_()}, {m_5970_(), m_5951_()}, {m_5970_(), m_5950_()}};
        for (int i = 0; i < 4; i++) {
            Vector3f v = rot.transform(new Vector3f(corners[i][0], corners[i][1], 0f)).mul(size).add(x, y, z);
            buffer.m_5483_(v.x(), v.y(), v.z()).m_7421_(uv[i][0], uv[i][1]).m_85950_(f_107227_, f_107228_, f_107229_, f_107230_).m_85969_(0xF000F0).m_5752_();
        }
    }

    public float m_5902_(float partialTick) { return f_107663_; }

    @Override
    public Particle m_6569_(float scale) {
        f_107663_ *= scale;
        return super.m_6569_(scale);
    }

    protected abstract float m_5970_();

    protected abstract float m_5952_();

    protected abstract float m_5951_();

    protected abstract float m_5950_();
}
