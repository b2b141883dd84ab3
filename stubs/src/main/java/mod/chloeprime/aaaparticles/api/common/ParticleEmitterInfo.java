// Stand-in for AAA Particles (see README): only what the mod calls, plain behaviour.
package mod.chloeprime.aaaparticles.api.common;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/** What to emit: effect id, position, rotation (degrees), scale, and the entity it may follow. */
public class ParticleEmitterInfo implements Cloneable {
    public final ResourceLocation effek;
    public double x, y, z;
    public float rotX, rotY, rotZ, scaleX = 1, scaleY = 1, scaleZ = 1;
    public Entity boundEntity;
    /** Position and rotation relative to the bound entity's head rather than its feet. */
    public boolean entityHeadSpace;

    public ParticleEmitterInfo(ResourceLocation effek) {
        this.effek = effek;
    }

    @Override
    public ParticleEmitterInfo clone() {
        try {
            return (ParticleEmitterInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public ParticleEmitterInfo position(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    public ParticleEmitterInfo rotation(float x, float y, float z) {
        rotX = x;
        rotY = y;
        rotZ = z;
        return this;
    }

    public ParticleEmitterInfo scale(float scale) {
        scaleX = scaleY = scaleZ = scale;
        return this;
    }

    public ParticleEmitterInfo bindOnEntity(Entity entity) {
        boundEntity = entity;
        return this;
    }

    public ParticleEmitterInfo useEntityHeadSpace(boolean headSpace) {
        entityHeadSpace = headSpace;
        return this;
    }
}
