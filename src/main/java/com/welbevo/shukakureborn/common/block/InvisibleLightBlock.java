/*
 * Defines a block with no rendered model and no shape from m_5939_ or m_7952_, for which m_7357_
 * answers true for every path computation type; all its other behaviour comes from the properties
 * passed to the constructor.
 */
package com.welbevo.shukakureborn.common.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class InvisibleLightBlock extends Block {
	public InvisibleLightBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	@Override
	public RenderShape m_7514_(BlockState state) {
		return RenderShape.INVISIBLE;
	}

	@Override
	public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		// The same Shapes.m_83040_ value is returned here and in m_7952_, for every state and
		// position.
		return Shapes.m_83040_();
	}

	@Override
	public VoxelShape m_7952_(BlockState state, BlockGetter level, BlockPos pos) {
		return Shapes.m_83040_();
	}

	@Override
	public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) {
		return true;
	}
}
