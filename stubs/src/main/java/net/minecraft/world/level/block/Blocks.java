// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Blocks {
    /** air */
    public static final Block f_50016_ = new Block(Properties.m_284310_().m_60996_());
    /** stone */
    public static final Block f_50069_ = new Block(Properties.m_284310_().m_60913_(1.5F, 6.0F));
    /** water: a replaceable block without collision holding a full water source */
    public static final Block f_49990_ = new Block(Properties.m_284310_().m_60910_().m_280170_()) {
        @Override public FluidState m_5888_(BlockState state) { return Fluids.f_76193_.m_76145_(); }
        @Override public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) { return Shapes.m_83040_(); }
    };
}
