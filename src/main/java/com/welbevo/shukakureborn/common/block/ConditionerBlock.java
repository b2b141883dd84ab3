/*
 * Defines a block with a FACING property whose outline and collision box both come from
 * getConditionerShape, which chooses between two panels 8 units thick. It creates a
 * ConditionerBlockEntity at its position and returns ENTITYBLOCK_ANIMATED from m_7514_. The facing
 * is chosen in m_5573_ and kept in the state, so the shape turns with the block.
 */
package com.welbevo.shukakureborn.common.block;

import com.welbevo.shukakureborn.common.block.entity.ConditionerBlockEntity;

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
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class ConditionerBlock extends BaseEntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;
    /**
     * Spans the full width on x but only 4 to 12 on z, a panel 8 units thick centred in the cell
     * and 14 high.
     */
    private static final VoxelShape NORTH_SOUTH_SHAPE = Block.m_49796_(0.0, 0.0, 4.0, 16.0, 14.0, 12.0);
    /**
     * The same panel turned a quarter: 4 to 12 on x, full length on z.
     */
    private static final VoxelShape EAST_WEST_SHAPE = Block.m_49796_(4.0, 0.0, 0.0, 12.0, 14.0, 16.0);

    public ConditionerBlock(BlockBehaviour.Properties props) {
        super(props);
        this.m_49959_((BlockState)((BlockState)((BlockState)this.f_49792_.m_61090_())
                .m_61124_(FACING, Direction.NORTH)));
    }

    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return getConditionerShape(state);
    }

    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return getConditionerShape(state);
    }

    private static VoxelShape getConditionerShape(BlockState state) {
        // EAST and WEST pick the panel that runs along z; NORTH, SOUTH and any other value fall to
        // the default. Example: a state facing EAST gives a box from (4,0,0) to (12,14,16).
        return switch ((Direction)state.m_61143_(FACING)) {
            case EAST, WEST -> EAST_WEST_SHAPE;
            default -> NORTH_SOUTH_SHAPE;
        };
    }

    public RenderShape m_7514_(BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Nullable
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ConditionerBlockEntity(pos, state);
    }

    @Nullable
    public BlockState m_5573_(BlockPlaceContext ctx) {
        // The facing is the result of ctx.m_8125_() passed through m_122424_. getConditionerShape
        // later reads the shape from it, so the stored facing also sets which way the panel lies.
        return (BlockState)this.m_49966_().m_61124_(FACING, ctx.m_8125_().m_122424_());
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(new Property[]{FACING});
    }
}
