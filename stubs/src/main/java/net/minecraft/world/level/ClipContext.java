// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** A ray from one point to another, against block collision or outline shapes, and fluids or not. */
public class ClipContext {
    private final Vec3 from, to;
    final Block block;
    final Fluid fluid;
    private final Entity entity;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from; this.to = to; this.block = block; this.fluid = fluid; this.entity = entity;
    }

    public Vec3 m_45702_() { return from; }
    public Vec3 m_45693_() { return to; }

    public enum Block {
        COLLIDER, OUTLINE, VISUAL
    }

    public enum Fluid {
        NONE, SOURCE_ONLY, ANY
    }
}
