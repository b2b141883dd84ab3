/*
 * Defines a pole nine cells tall: this block at the bottom and eight ELECTRIC_POLE_PART blocks
 * stacked above it. m_5573_ first checks the eight cells above through canPlaceParts and refuses
 * placement if any check fails. m_6402_ then fills those cells with placeParts, and each part
 * stores its offset back to the base. When the base is replaced by a different block, m_6810_
 * clears the parts through removeParts. Selection uses a full cube while collision uses a thin
 * post in the centre.
 */
package com.welbevo.shukakureborn.common.block;

import com.welbevo.shukakureborn.common.block.entity.ElectricPoleBlockEntity;
import com.welbevo.shukakureborn.common.registry.BlockRegistry;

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
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class ElectricPoleBlock extends BaseEntityBlock {
    /**
     * The height includes the base, so every loop runs y from 1 to 8; a base at y 64 owns parts at
     * y 65 through 72.
     */
    private static final int POLE_HEIGHT_BLOCKS = 9;
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;
    private static final VoxelShape SELECTION_SHAPE = Block.m_49796_(0.0, 0.0, 0.0, 16.0, 16.0, 16.0);
    /**
     * A 4 by 4 post from 6 to 10 on x and z at full height, much narrower than the full-cube
     * SELECTION_SHAPE.
     */
    private static final VoxelShape COLLISION_SHAPE = Block.m_49796_(6.0, 0.0, 6.0, 10.0, 16.0, 10.0);

    public ElectricPoleBlock(BlockBehaviour.Properties props) {
        super(props);
        this.m_49959_((BlockState)((BlockState)((BlockState)this.f_49792_.m_61090_())
                .m_61124_(FACING, Direction.NORTH)));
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
        return new ElectricPoleBlockEntity(pos, state);
    }

    @Nullable
    public BlockState m_5573_(BlockPlaceContext ctx) {
        Direction facing = ctx.m_8125_().m_122424_();
        // Returning null offers no state, which refuses the placement before any part is written.
        return canPlaceParts(ctx)
                ? (BlockState)this.m_49966_().m_61124_(FACING, facing)
                : null;
    }

    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // This relies on m_5573_ having already approved the eight cells, because placeParts
        // writes over them without checking.
        placeParts(level, pos, (Direction)state.m_61143_(FACING));
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // The parts are removed only when the cell changes to another block. A state change that
        // keeps this block, such as a new FACING, leaves them in place.
        if (!state.m_60713_(newState.m_60734_())) {
            removeParts(level, pos);
        }

        super.m_6810_(state, level, pos, newState, isMoving);
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(new Property[]{FACING});
    }

    private static boolean canPlaceParts(BlockPlaceContext ctx) {
        Level level = ctx.m_43725_();
        BlockPos origin = ctx.m_8083_();

        for (int y = 1; y < POLE_HEIGHT_BLOCKS; ++y) {
            BlockPos target = origin.m_6630_(y);
            // Stops at the first cell that m_151570_ flags or whose current state fails m_60629_
            // for this context.
            if (level.m_151570_(target) || !level.m_8055_(target).m_60629_(ctx)) {
                return false;
            }
        }

        return true;
    }

    private static void placeParts(LevelAccessor level, BlockPos origin, Direction facing) {
        MultiBlockPartBlock part = BlockRegistry.ELECTRIC_POLE_PART.get();

        for (int y = 1; y < POLE_HEIGHT_BLOCKS; ++y) {
            BlockPos targetPos = origin.m_6630_(y);
            // The offset (0, -y, 0) points from the part back down to the base; for example, the
            // part 3 cells up stores (0,-3,0).
            BlockState partState = part.stateFor(facing, 0, -y, 0);
            level.m_7731_(targetPos, partState, 3);
        }
    }

    private static void removeParts(LevelAccessor level, BlockPos origin) {
        for (int y = 1; y < POLE_HEIGHT_BLOCKS; ++y) {
            BlockPos targetPos = origin.m_6630_(y);
            BlockState currentState = level.m_8055_(targetPos);
            if (!currentState.m_60713_(BlockRegistry.ELECTRIC_POLE_PART.get())) {
                continue;
            }

            // The cell is cleared only when its part resolves back to this base, so a part that
            // belongs to another pole within range is left alone.
            BlockPos resolvedOrigin = BlockRegistry.ELECTRIC_POLE_PART.get().getMasterPos(targetPos, currentState);
            if (resolvedOrigin.equals(origin)) {
                level.m_7731_(targetPos, Blocks.f_50016_.m_49966_(), 35);
            }
        }
    }
}
