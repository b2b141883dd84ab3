/*
 * Implements a two-part block: a LOWER half at the placed position and an UPPER half at m_7494_()
 * of it, both sharing FACING. The placement method accepts only a spot with room above, and
 * m_6402_ then writes the UPPER half. m_7417_ clears either half once its partner is gone.
 * Selection uses a full cube, while m_5939_ builds a wider box rotated by FACING.
 */
package com.welbevo.shukakureborn.common.block;

import com.welbevo.shukakureborn.common.block.entity.WendingMachine2BlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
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
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Tall 2-block high Wending Machine block.
 */
public class WendingMachine2Block extends BaseEntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;
    /**
     * Tells the two parts apart; m_7417_ and the break helper rely on the pair always holding
     * opposite values.
     */
    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.f_61401_;

    /**
     * Spans the whole cell from 0 to 16 on every axis, whatever the state.
     */
    private static final VoxelShape SELECTION_SHAPE = Block.m_49796_(0.0, 0.0, 0.0, 16.0, 16.0, 16.0);

    public WendingMachine2Block(BlockBehaviour.Properties properties) {
        super(properties);
        // The default pairs FACING NORTH with HALF LOWER. Placement also sets LOWER, so only
        // m_6402_ makes UPPER states.
        this.m_49959_(this.f_49792_.m_61090_()
            .m_61124_(FACING, Direction.NORTH)
            .m_61124_(HALF, DoubleBlockHalf.LOWER));
    }

    @Override
    public VoxelShape m_5940_(BlockState blockState, BlockGetter blockGetter,
                              BlockPos blockPos, CollisionContext collisionContext) {
        return SELECTION_SHAPE;
    }

    /**
     * Unlike m_5940_, this shape depends on both FACING and HALF.
     */
    @Override
    public VoxelShape m_5939_(BlockState blockState, BlockGetter blockGetter,
                              BlockPos blockPos, CollisionContext collisionContext) {
        return getMachineShape(blockState);
    }

    /**
     * Builds the NORTH box, then handles other facings by replacing coordinates with 16 minus them
     * and swapping X and Z. For example, SOUTH turns X -4..19.8 into 16-19.8=-3.8 to 16-(-4)=20
     * and Z 1.5..15 into 1..14.5. EAST gives X 1..14.5 and Z -4..19.8.
     */
    private static VoxelShape getMachineShape(BlockState state) {
        Direction facing = state.m_61143_(FACING);
        DoubleBlockHalf half = state.m_61143_(HALF);

        // Base coordinates for a horizontal block (facing NORTH)
        double minX = -4.0;
        // X runs 23.8 wide, from -4 to 19.8, so the box overhangs its cell by 4 on one side and
        // 3.8 on the other.
        double maxX = 19.8;
        double minZ = 1.5;
        double maxZ = 15.0;

        // The upper half reaches slightly above its block
        double maxY = half == DoubleBlockHalf.LOWER ? 16.0 : 18.0;

        // Adjust coordinates based on facing direction
        // NORTH is the default (no transformation)
        return switch (facing) {
            case SOUTH ->
                Block.m_49796_(16.0 - maxX, 0.0, 16.0 - maxZ, 16.0 - minX, maxY, 16.0 - minZ);
            case EAST ->
                Block.m_49796_(16.0 - maxZ, 0.0, minX, 16.0 - minZ, maxY, maxX);
            case WEST ->
                Block.m_49796_(minZ, 0.0, 16.0 - maxX, maxZ, maxY, 16.0 - minX);
            // Also catches any FACING value not listed above.
            default -> // NORTH
                Block.m_49796_(minX, 0.0, minZ, maxX, maxY, maxZ);
        };
    }

    @Override
    public RenderShape m_7514_(BlockState blockState) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos blockPos, BlockState blockState) {
        // HALF is not checked, so an upper-half state gets an entity just as a lower one does.
        return new WendingMachine2BlockEntity(blockPos, blockState);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        BlockPos blockPos = context.m_8083_();
        Level level = context.m_43725_();

        // Check if there's enough space for the 2-block tall block
        if (blockPos.m_123342_() < level.m_151558_() - 1
                && level.m_8055_(blockPos.m_7494_()).m_60629_(context)) {
            // Both checks passed: y is below level.m_151558_() minus 1, and the state at m_7494_()
            // accepts this context. m_6402_ later writes to that same position. For example, with
            // 320 from m_151558_(), y 318 passes and 319 fails.
            return this.m_49966_()
                .m_61124_(FACING, context.m_8125_().m_122424_())
                .m_61124_(HALF, DoubleBlockHalf.LOWER);
        }
        // Null rejects the placement, so neither half is created.
        return null;
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state,
                        @Nullable LivingEntity placer, ItemStack stack) {
        // Copies the placed state, keeping FACING, with HALF switched to UPPER one position up via
        // m_7494_().
        level.m_7731_(pos.m_7494_(), state.m_61124_(HALF, DoubleBlockHalf.UPPER), 3);
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // Runs only when f_46443_ is false and the player's m_7500_() is true. super runs
        // afterwards on every call.
        if (!level.f_46443_ && player.m_7500_()) {
            preventCreativeDropFromBottomPart(level, pos, state, player);
        }
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighborState,
                              LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Each half is replaced by Blocks.f_50016_'s default state when the neighbour on its
        // partner's side is not this block with the opposite HALF.
        DoubleBlockHalf half = state.m_61143_(HALF);

        // If this is the lower half and neighbor is above, or
        // if this is the upper half and neighbor is below
        if (direction.m_122434_() == Direction.Axis.Y && half == DoubleBlockHalf.LOWER == (direction == Direction.UP)) {
            // Reached only for the partner side. LOWER with UP gives true == true, UPPER with DOWN
            // gives false == false, and LOWER with DOWN gives true == false, which goes to the
            // else branch. A neighbour with the same HALF also clears this half.
            return neighborState.m_60713_(this) && neighborState.m_61143_(HALF) != half
                ? state
                : Blocks.f_50016_.m_49966_();
        } else {
            // Horizontal directions, and the vertical side facing away from the partner, reach
            // this point. Both pairs tested here were already taken by the branch above, so these
            // cases end in the superclass result.
            return half == DoubleBlockHalf.LOWER
                    && direction == Direction.UP
                    && !neighborState.m_60713_(this)
                ? Blocks.f_50016_.m_49966_()
                : half == DoubleBlockHalf.UPPER
                        && direction == Direction.DOWN
                        && !neighborState.m_60713_(this)
                    ? Blocks.f_50016_.m_49966_()
                    : super.m_7417_(state, direction, neighborState, level, pos, neighborPos);
        }
    }

    /**
     * Acts only when the UPPER half is broken: the lower half is replaced with flag 35, and event
     * 2001 is sent with Block.m_49956_ of that lower state. Breaking a LOWER half does nothing
     * here.
     */
    protected static void preventCreativeDropFromBottomPart(Level level, BlockPos pos, BlockState state, Player player) {
        DoubleBlockHalf half = state.m_61143_(HALF);
        if (half == DoubleBlockHalf.UPPER) {
            BlockPos blockpos = pos.m_7495_();
            BlockState blockstate = level.m_8055_(blockpos);
            // Matches on state.m_60734_() rather than this class, so the helper also serves
            // WendingMachine3Block.
            if (blockstate.m_60713_(state.m_60734_()) && blockstate.m_61143_(HALF) == DoubleBlockHalf.LOWER) {
                level.m_7731_(blockpos, Blocks.f_50016_.m_49966_(), 35);
                level.m_5898_(player, 2001, blockpos, Block.m_49956_(blockstate));
            }
        }
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Both properties must be registered, or the constructor, placement and m_6402_ could not
        // set them.
        builder.m_61104_(FACING, HALF);
    }
}
