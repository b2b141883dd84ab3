// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.tags;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public final class FluidTags {
    private static final ResourceKey<?> FLUID = ResourceKey.m_135788_(new ResourceLocation("fluid"));
    /** water */
    public static final TagKey<Fluid> f_13131_ = TagKey.<Fluid>m_203882_(FLUID, new ResourceLocation("water")).with(Fluids.f_76193_);

    private FluidTags() { }
}
