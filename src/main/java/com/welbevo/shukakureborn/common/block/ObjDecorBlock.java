/*
 * Defines a one-cell decorative block whose appearance comes from its block entity. Each instance
 * carries an asset name and a vertical render offset given at construction and exposed through
 * getters, and the block renders as an animated entity block. Placement sets FACING from the
 * placement context without any room check, and both the selection and collision shapes are the
 * full 0–16 cube.
 */
package com.welbevo.shukakureborn.common.block;

import com.welbevo.shukakureborn.common.block.entity.ObjDecorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class ObjDecorBlock extends BaseEntityBlock {
	public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

	private static final VoxelShape FULL_BLOCK_SHAPE = Block.m_49796_(0.0D, 0.0D, 0.0D, 16.0D, 16.0D, 16.0D);

	/**
	 * Fixed per block instance, so different decorations are separate instances of this class.
	 */
	private final String assetName;
	private final float renderYOffset;

	public ObjDecorBlock(BlockBehaviour.Properties properties, String assetName, float renderYOffset) {
		super(properties);
		this.assetName = assetName;
		this.renderYOffset = renderYOffset;
		// NORTH is only the registered default; m_5573_ sets the real facing.
		m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
	}

	public String getAssetName() {
		return assetName;
	}

	public float getRenderYOffset() {
		return renderYOffset;
	}

	@SuppressWarnings("deprecation")
	@Override
	public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
		return FULL_BLOCK_SHAPE;
	}

	@SuppressWarnings("deprecation")
	@Override
	public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
		return FULL_BLOCK_SHAPE;
	}

	@Override
	public RenderShape m_7514_(BlockState state) {
		return RenderShape.ENTITYBLOCK_ANIMATED;
	}

	@Nullable
	@Override
	public BlockEntity m_142194_(BlockPos pos, BlockState state) {
		return new ObjDecorBlockEntity(pos, state);
	}

	@Nullable
	@Override
	public BlockState m_5573_(BlockPlaceContext ctx) {
		// Unlike the multi-cell blocks, this never returns null: every context gets a state.
		return m_49966_().m_61124_(FACING, ctx.m_8125_().m_122424_());
	}

	@Override
	protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
		builder.m_61104_(FACING);
	}
}
