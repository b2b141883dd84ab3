// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public interface BlockGetter {
    BlockState m_8055_(BlockPos pos);
    BlockEntity m_7702_(BlockPos pos);
    FluidState m_6425_(BlockPos pos);
}
