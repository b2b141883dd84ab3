/*
 * Defines a block two cells tall. The player places the LOWER half, and m_6402_ writes an UPPER
 * half with the same FACING directly above it. m_5573_ refuses placement when the cell above is
 * not free or would reach the height limit. m_7417_ turns either half into air once its partner is
 * gone. m_5707_, when called on an upper half, can also remove the lower half directly. Both
 * halves create a FlagBlockEntity.
 */
package com.welbevo.shukakureborn.common.block;

import com.welbevo.shukakureborn.common.block.entity.FlagBlockEntity;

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
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class FlagBlock extends BaseEntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;
    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.f_61401_;
    private static final VoxelShape SELECTION_SHAPE = Block.m_49796_(2.0, 0.0, 2.0, 14.0, 16.0, 14.0);
    private static final VoxelShape COLLISION_SHAPE = Block.m_49796_(6.0, 0.0, 6.0, 10.0, 16.0, 10.0);

    public FlagBlock(BlockBehaviour.Properties props) {
        super(props);
        this.m_49959_((BlockState)((BlockState)((BlockState)((BlockState)this.f_49792_.m_61090_())
                .m_61124_(FACING, Direction.NORTH))
                .m_61124_(HALF, DoubleBlockHalf.LOWER)));
    }

    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SELECTION_SHAPE;
    }

    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return COLLISION_SHAPE;
    }

    public RenderShape m_7514_(BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Nullable
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new FlagBlockEntity(pos, state);
    }

    @Nullable
    public BlockState m_5573_(BlockPlaceContext ctx) {
        BlockPos pos = ctx.m_8083_();
        Level level = ctx.m_43725_();
        // There must be room for the upper half: the y value must be below m_151558_() - 1, and
        // the state above must pass m_60629_. For example, if m_151558_() returns 320, the lower
        // half can go no higher than y 318.
        if (pos.m_123342_() < level.m_151558_() - 1 && level.m_8055_(pos.m_7494_()).m_60629_(ctx)) {
            return (BlockState)((BlockState)this.m_49966_().m_61124_(FACING, ctx.m_8125_().m_122424_()))
                    .m_61124_(HALF, DoubleBlockHalf.LOWER);
        }
        return null;
    }

    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // The upper half copies the placed state, keeping its FACING, and only switches HALF to
        // UPPER.
        level.m_7731_(pos.m_7494_(), (BlockState)state.m_61124_(HALF, DoubleBlockHalf.UPPER), 3);
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // The extra removal runs only when f_46443_ is false and player.m_7500_() is true. The
        // superclass call follows in every case.
        if (!level.f_46443_ && player.m_7500_()) {
            preventCreativeDropFromBottomPart(level, pos, state, player);
        }

        super.m_5707_(level, pos, state, player);
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction facing, BlockState facingState, LevelAccessor level, BlockPos currentPos, BlockPos facingPos) {
        DoubleBlockHalf half = (DoubleBlockHalf)state.m_61143_(HALF);
        // (half == LOWER) == (facing == UP) is true for a lower half updated from above or an
        // upper half updated from below, which is the side where its partner should be.
        if (facing.m_122434_() == Direction.Axis.Y && half == DoubleBlockHalf.LOWER == (facing == Direction.UP)) {
            // The half stays only if that neighbour is this block with the opposite HALF. For
            // example, once the upper cell becomes air, the lower half also becomes air.
            return facingState.m_60713_(this) && facingState.m_61143_(HALF) != half
                    ? state
                    : Blocks.f_50016_.m_49966_();
        } else if (half == DoubleBlockHalf.LOWER && facing == Direction.UP && !facingState.m_60713_(this)) {
            return Blocks.f_50016_.m_49966_();
        } else {
            // Other neighbour updates, such as horizontal ones, go to the superclass when none of
            // the earlier tests apply.
            return half == DoubleBlockHalf.UPPER && facing == Direction.DOWN && !facingState.m_60713_(this)
                    ? Blocks.f_50016_.m_49966_()
                    : super.m_7417_(state, facing, facingState, level, currentPos, facingPos);
        }
    }

    protected static void preventCreativeDropFromBottomPart(Level level, BlockPos pos, BlockState state, Player player) {
        DoubleBlockHalf half = (DoubleBlockHalf)state.m_61143_(HALF);
        // Only an upper half with a matching lower half below triggers the removal. A lower half,
        // or an upper half above some other block, does nothing here.
        if (half == DoubleBlockHalf.UPPER) {
            BlockPos below = pos.m_7495_();
            BlockState belowState = level.m_8055_(below);
            if (belowState.m_60713_(state.m_60734_()) && belowState.m_61143_(HALF) == DoubleBlockHalf.LOWER) {
                // Replaces the lower half with air using flags 35, then fires level event 2001 for
                // the player with the id that Block.m_49956_ gives for the removed lower state.
                level.m_7731_(below, Blocks.f_50016_.m_49966_(), 35);
                level.m_5898_(player, 2001, below, Block.m_49956_(belowState));
            }
        }
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Both FACING and HALF must be registered here, since the constructor, m_5573_ and m_6402_
        // all set them.
        builder.m_61104_(new Property[]{FACING, HALF});
    }
}
