/*
 * Makes a fence that fills a 3-wide, 4-tall wall of 12 cells: this block sits at the bottom
 * centre, and the other 11 cells hold GREEN_FENCE_PART blocks that record the step back to it.
 * m_5573_ first runs canPlaceParts and withholds a state if any of those cells is blocked. m_6402_
 * then writes the parts. When the master gives way to a different block, m_6810_ sweeps every
 * offset a part can encode and clears only the parts pointing at this position. The facing picks
 * whether the wall runs along x or z, and collision follows the same axis.
 */
package com.welbevo.shukakureborn.common.block;

import com.welbevo.shukakureborn.common.block.entity.GreenFenceBlockEntity;
import com.welbevo.shukakureborn.common.registry.BlockRegistry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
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

public class GreenFenceBlock extends BaseEntityBlock {
	/**
	 * Four rows of three cells (radius 1 on each side) give 4 × 3 = 12 cells, the master included.
	 */
	public static final int FENCE_HEIGHT_BLOCKS = 4;
	public static final int FENCE_SIDE_RADIUS = 1;
	private static final float ORIGINAL_MODEL_WIDTH_BLOCKS = 3.0F;

	public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

	/**
	 * The whole 0–16 cube is selectable. The two collision shapes are 4-unit slabs from 6 to 10
	 * across one horizontal axis and span the full other axis.
	 */
	private static final VoxelShape SELECTION_SHAPE = Block.m_49796_(0.0D, 0.0D, 0.0D, 16.0D, 16.0D, 16.0D);
	private static final VoxelShape NORTH_SOUTH_COLLISION = Block.m_49796_(0.0D, 0.0D, 6.0D, 16.0D, 16.0D, 10.0D);
	private static final VoxelShape EAST_WEST_COLLISION = Block.m_49796_(6.0D, 0.0D, 0.0D, 10.0D, 16.0D, 16.0D);

	public GreenFenceBlock(BlockBehaviour.Properties props) {
		super(props);
		// NORTH is only the registered default; m_5573_ sets the real facing.
		m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
	}

	public static float getVisualWidthScale() {
		return 1.0F;
	}

	/**
	 * Math.ceil(1.0) evaluates to 1, so one visual copy is reported.
	 */
	public static int getFenceVisualCopyCount() {
		return (int) Math.ceil(1.0);
	}

	@SuppressWarnings("deprecation")
	@Override
	public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
		return SELECTION_SHAPE;
	}

	@SuppressWarnings("deprecation")
	@Override
	public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
		return getFenceCollisionShape(state);
	}

	@Override
	public RenderShape m_7514_(BlockState state) {
		return RenderShape.ENTITYBLOCK_ANIMATED;
	}

	@Nullable
	@Override
	public BlockEntity m_142194_(BlockPos pos, BlockState state) {
		return new GreenFenceBlockEntity(pos, state);
	}

	/**
	 * East/west fences get the slab that is thin in x, and north/south fences the slab that is
	 * thin in z. Any other facing falls back to the north/south slab.
	 */
	private static VoxelShape getFenceCollisionShape(BlockState state) {
		return switch (state.m_61143_(FACING)) {
			case EAST, WEST -> EAST_WEST_COLLISION;
			case NORTH, SOUTH -> NORTH_SOUTH_COLLISION;
			default -> NORTH_SOUTH_COLLISION;
		};
	}

	@Nullable
	@Override
	public BlockState m_5573_(BlockPlaceContext ctx) {
		// This facing also decides the axis of the wall, so the room check here and the later
		// placeParts call, which reads it back from the state, cover the same 12 cells.
		Direction facing = ctx.m_8125_().m_122424_();
		// Returns null instead of a state when any of the other 11 cells fails the room check.
		return canPlaceParts(ctx, facing) ? m_49966_().m_61124_(FACING, facing) : null;
	}

	@Override
	public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
		// placeParts does not re-check the cells, so it depends on m_5573_ having passed
		// canPlaceParts for the same origin and facing.
		placeParts(level, pos, state.m_61143_(FACING));
	}

	@Override
	public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
		// Cleanup runs only when the new state belongs to another block. A state change on the
		// same block keeps the parts.
		if (!state.m_60713_(newState.m_60734_())) {
			removeParts(level, pos, state.m_61143_(FACING));
		}

		// The superclass handling runs in every case, after any part cleanup.
		super.m_6810_(state, level, pos, newState, isMoving);
	}

	@Override
	protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
		builder.m_61104_(FACING);
	}

	private static boolean canPlaceParts(BlockPlaceContext ctx, Direction facing) {
		Level level = ctx.m_43725_();
		BlockPos origin = ctx.m_8083_();

		for (BlockPos offset : fenceOffsets(facing)) {
			BlockPos partPos = origin.m_121955_(offset);
			// The origin is skipped because the fence is being placed into it. Any other cell
			// outside the build height or failing m_60629_ rejects the whole fence.
			if (!partPos.equals(origin) && (level.m_151570_(partPos) || !level.m_8055_(partPos).m_60629_(ctx))) {
				return false;
			}
		}

		return true;
	}

	private static void placeParts(LevelAccessor level, BlockPos origin, Direction facing) {
		MultiBlockPartBlock part = BlockRegistry.GREEN_FENCE_PART.get();

		for (BlockPos offset : fenceOffsets(facing)) {
			// The zero offset is the master's own cell and must not be turned into a part.
			if (offset.equals(BlockPos.f_121853_)) {
				continue;
			}

			// Each part stores the negated offset, which is the step from the part back to the
			// master. Example: offset (1, 2, 0) becomes stateFor(facing, -1, -2, 0), stored as
			// MASTER_X 7, MASTER_Y 2, MASTER_Z 8. getMasterPos then adds (-1, -2, 0) and lands on
			// the origin.
			level.m_7731_(origin.m_121955_(offset), part.stateFor(facing, -offset.m_123341_(), -offset.m_123342_(), -offset.m_123343_()), 3);
		}
	}

	private static void removeParts(LevelAccessor level, BlockPos origin, Direction facing) {
		// Scans every offset a part could encode (4913 cells) instead of just the 12 fence cells,
		// so any part that points at this origin is within reach.
		for (BlockPos offset : cleanupOffsets(facing)) {
			if (offset.equals(BlockPos.f_121853_)) {
				continue;
			}

			BlockPos partPos = origin.m_121955_(offset);
			BlockState partState = level.m_8055_(partPos);
			if (!partState.m_60713_(BlockRegistry.GREEN_FENCE_PART.get())) {
				continue;
			}

			// The scanned region can overlap neighbouring fences, whose parts decode to their own
			// master position.
			BlockPos masterPos = BlockRegistry.GREEN_FENCE_PART.get().getMasterPos(partPos, partState);
			if (masterPos.equals(origin)) {
				// Only remove parts that belong to this fence, without dropping items
				level.m_7731_(partPos, Blocks.f_50016_.m_49966_(), 35);
			}
		}
	}

	/**
	 * Lists the 12 offsets row by row for y 0 to 3. For north/south each row is (-1, y, 0), (0, y,
	 * 0), (1, y, 0); for east/west the side offset goes on z instead. The origin (0, 0, 0) is
	 * included, so callers skip it themselves.
	 */
	private static Iterable<BlockPos> fenceOffsets(Direction facing) {
		List<BlockPos> offsets = new ArrayList<>();
		boolean eastWest = facing == Direction.EAST || facing == Direction.WEST;

		for (int y = 0; y < FENCE_HEIGHT_BLOCKS; y++) {
			for (int side = -FENCE_SIDE_RADIUS; side <= FENCE_SIDE_RADIUS; side++) {
				offsets.add(eastWest ? new BlockPos(0, y, side) : new BlockPos(side, y, 0));
			}
		}

		return offsets;
	}

	/**
	 * Builds 17 × 17 × 17 = 4913 offsets (x and z from -8 to 8, y from 0 to 16), which matches the
	 * range MultiBlockPartBlock can store.
	 */
	private static Iterable<BlockPos> cleanupOffsets(Direction facing) {
		List<BlockPos> offsets = new ArrayList<>();
		for (int y = 0; y <= 16; y++) {
			for (int x = -8; x <= 8; x++) {
				for (int z = -8; z <= 8; z++) {
					offsets.add(new BlockPos(x, y, z));
				}
			}
		}

		return offsets;
	}
}
