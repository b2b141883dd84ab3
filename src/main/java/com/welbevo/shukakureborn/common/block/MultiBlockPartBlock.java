/*
 * Fills the extra cells of a multi-block structure with invisible part blocks that each store, in
 * three integer properties, the offset back to the master block that owns them. The master side
 * builds part states with stateFor, and getMasterPos decodes the position again. When a part is
 * broken while f_46443_ is false, it breaks the master through m_46953_, or, if no master of the
 * expected type is there, clears the leftover parts itself. Each instance serves one structure
 * type, fixed by its master supplier and its fence or pole collision shape.
 */
package com.welbevo.shukakureborn.common.block;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class MultiBlockPartBlock extends Block {
	public static final DirectionProperty FACING = BlockStateProperties.f_61374_;
	/**
	 * Offsets from -8 to 8 are stored as 0 to 16 by adding this bias; the same value also sizes
	 * the orphan sweep.
	 */
	private static final int HORIZONTAL_OFFSET_BIAS = 8;

	/**
	 * Each property only admits 0 to 16, so a master more than 8 cells away horizontally, above
	 * the part, or more than 16 below it cannot be encoded.
	 */
	public static final IntegerProperty MASTER_X = IntegerProperty.m_61631_("master_x", 0, HORIZONTAL_OFFSET_BIAS * 2);
	public static final IntegerProperty MASTER_Y = IntegerProperty.m_61631_("master_y", 0, HORIZONTAL_OFFSET_BIAS * 2);
	public static final IntegerProperty MASTER_Z = IntegerProperty.m_61631_("master_z", 0, HORIZONTAL_OFFSET_BIAS * 2);

	private static final VoxelShape SELECTION_SHAPE = Block.m_49796_(0.0D, 0.0D, 0.0D, 16.0D, 16.0D, 16.0D);
	private static final VoxelShape NORTH_SOUTH_FENCE_COLLISION = Block.m_49796_(0.0D, 0.0D, 6.0D, 16.0D, 16.0D, 10.0D);
	private static final VoxelShape EAST_WEST_FENCE_COLLISION = Block.m_49796_(6.0D, 0.0D, 0.0D, 10.0D, 16.0D, 16.0D);
	private static final VoxelShape POLE_COLLISION = Block.m_49796_(6.0D, 0.0D, 6.0D, 10.0D, 16.0D, 10.0D);

	public enum PartShape {
		FENCE,
		POLE
	}

	private final Supplier<? extends Block> masterBlock;
	private final PartShape partShape;

	public MultiBlockPartBlock(BlockBehaviour.Properties properties, Supplier<? extends Block> masterBlock, PartShape partShape) {
		super(properties);
		this.masterBlock = masterBlock;
		this.partShape = partShape;
		// The default state encodes a zero offset as (8, 0, 8), so getMasterPos on it returns the
		// part's own position.
		m_49959_(this.f_49792_.m_61090_()
				.m_61124_(FACING, Direction.NORTH)
				.m_61124_(MASTER_X, HORIZONTAL_OFFSET_BIAS)
				.m_61124_(MASTER_Y, 0)
				.m_61124_(MASTER_Z, HORIZONTAL_OFFSET_BIAS));
	}

	// Horizontal offsets are stored biased so they fit the non-negative property range; the vertical offset is stored negated.
	public BlockState stateFor(Direction facing, int masterX, int masterY, int masterZ) {
		// The arguments are the step from the part to the master. Example: stateFor(NORTH, -1, -2,
		// 0) stores 7, 2 and 8.
		return m_49966_()
				.m_61124_(FACING, facing)
				.m_61124_(MASTER_X, masterX + HORIZONTAL_OFFSET_BIAS)
				.m_61124_(MASTER_Y, -masterY)
				.m_61124_(MASTER_Z, masterZ + HORIZONTAL_OFFSET_BIAS);
	}

	/**
	 * Reverses stateFor by subtracting the bias from the horizontal values and negating the
	 * vertical one. Example: stored (7, 2, 8) at part (10, 66, 5) gives master (9, 64, 5).
	 */
	public BlockPos getMasterPos(BlockPos partPos, BlockState state) {
		return partPos.m_7918_(
				state.m_61143_(MASTER_X) - HORIZONTAL_OFFSET_BIAS,
				-state.m_61143_(MASTER_Y),
				state.m_61143_(MASTER_Z) - HORIZONTAL_OFFSET_BIAS);
	}

	@Override
	public RenderShape m_7514_(BlockState state) {
		return RenderShape.INVISIBLE;
	}

	@SuppressWarnings("deprecation")
	@Override
	public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
		return SELECTION_SHAPE;
	}

	@SuppressWarnings("deprecation")
	@Override
	public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
		// Pole parts use a 4 × 4-unit post centred in the cell whatever the facing; fence parts
		// fall through to the facing-based slab.
		if (partShape == PartShape.POLE) {
			return POLE_COLLISION;
		}

		return switch (state.m_61143_(FACING)) {
			case EAST, WEST -> EAST_WEST_FENCE_COLLISION;
			// Any facing other than east or west uses the north/south slab.
			default -> NORTH_SOUTH_FENCE_COLLISION;
		};
	}

	@Override
	public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
		// Everything inside runs only when f_46443_ is false, while the superclass call below runs
		// either way.
		if (!level.f_46443_) {
			BlockPos masterPos = getMasterPos(pos, state);
			BlockState masterState = level.m_8055_(masterPos);
			// masterBlock is resolved at this point, and only a master of that block type is
			// broken. Anything else at the decoded position is treated as a missing master.
			if (masterState.m_60713_(masterBlock.get())) {
				level.m_46953_(masterPos, true, player);
			} else {
				// With no matching master, the parts that still point at masterPos are cleared
				// directly.
				removeOrphanParts(level, masterPos);
			}
		}

		super.m_5707_(level, pos, state, player);
	}

	private void removeOrphanParts(Level level, BlockPos masterPos) {
		// The box spans the master ±8 on x and z and 0 to +16 on y. That is the full range a part
		// can encode, 17 × 17 × 17 = 4913 cells.
		for (BlockPos partPos : BlockPos.m_121940_(masterPos.m_7918_(-HORIZONTAL_OFFSET_BIAS, 0, -HORIZONTAL_OFFSET_BIAS),
				masterPos.m_7918_(HORIZONTAL_OFFSET_BIAS, HORIZONTAL_OFFSET_BIAS * 2, HORIZONTAL_OFFSET_BIAS))) {
			BlockState partState = level.m_8055_(partPos);
			// Only blocks of this same part type that decode to masterPos are cleared, so parts of
			// other structures inside the box are kept.
			if (partState.m_60713_(this) && getMasterPos(partPos, partState).equals(masterPos)) {
				level.m_7731_(partPos, Blocks.f_50016_.m_49966_(), 35);
			}
		}
	}

	@Nullable
	@Override
	public BlockState m_5573_(BlockPlaceContext ctx) {
		// Returns null for every context, so this block never supplies a placement state of its
		// own.
		return null;
	}

	@Override
	protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
		// All four properties must be registered here because the constructor and stateFor set
		// each of them.
		builder.m_61104_(FACING, MASTER_X, MASTER_Y, MASTER_Z);
	}
}
