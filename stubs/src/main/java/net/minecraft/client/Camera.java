// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** The view: placed at the camera entity's eyes (or behind it when detached) and turned as it looks. */
public class Camera {
    private Vec3 position = new Vec3(0, 0, 0);
    private float xRot;
    private float yRot;
    private final Quaternionf rotation = new Quaternionf();
    private final Vector3f forwards = new Vector3f(0, 0, 1);
    private Entity entity;
    private boolean detached;

    /** setup(level, entity, detached, mirrored, partialTick); the level is not consulted (no collision of the view). */
    public void m_90575_(net.minecraft.world.level.BlockGetter level, Entity entity, boolean detached, boolean mirrored, float partialTick) {
        this.entity = entity;
        this.detached = detached;
        float y = entity.m_5675_(partialTick), x = entity.m_5686_(partialTick);
        if (detached && mirrored) {
            y += 180;
            x = -x;
        }
        setAnglesInternal(y, x);
        position = entity.m_20299_(partialTick);
        if (detached) position = position.m_82520_(-forwards.x * 4, -forwards.y * 4, -forwards.z * 4);
    }

    /** Sets yaw and pitch and turns the look vector to match. */
    public void setAnglesInternal(float yaw, float pitch) {
        yRot = yaw;
        xRot = pitch;
        rotation.rotationYXZ((float) Math.toRadians(-yaw), (float) Math.toRadians(pitch), 0);
        forwards.set(0, 0, 1).rotate(rotation);
    }

    public Vec3 m_90583_() {
        return position;
    }

    public Vector3f m_253058_() {
        return forwards;
    }

    public Quaternionf m_253121_() {
        return rotation;
    }

    public float m_90589_() {
        return xRot;
    }

    public float m_90590_() {
        return yRot;
    }

    public Entity m_90592_() {
        return entity;
    }

    /** isDetached: the view stands away from its entity (third person). */
    public boolean m_90594_() {
        return detached;
    }

}
