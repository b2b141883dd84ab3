// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;

/** A fluid and its amount (8 = source, 0 = empty). */
public class FluidState {
    private final Fluid fluid;
    private final int amount;

    FluidState(Fluid fluid, int amount) { this.fluid = fluid; this.amount = amount; }

    public Fluid m_76152_() { return fluid; }
    public boolean m_205070_(TagKey<Fluid> tag) { return tag.contains(fluid); }
    public boolean m_76178_() { return fluid == Fluids.f_76191_; }

    /** Height of the fluid surface in the block: full when the same fluid lies above. */
    public float m_76155_(Level level, BlockPos pos) {
        return m_76178_() ? 0 : fluid == level.m_6425_(pos.m_7494_()).m_76152_() ? 1.0F : amount / 9.0F;
    }
}
