/*
 * Defines a block whose outline and collision box follow its FACING. It creates a CartBlockEntity
 * at its position and returns ENTITYBLOCK_ANIMATED from m_7514_. m_5573_ stores a facing in the
 * state, and both shape methods pass that state to getCartShape, which picks one of two boxes
 * built once as static constants.
 */
package com.welbevo.shukakureborn.common.block;

import com.welbevo.shukakureborn.common.block.entity.CartBlockEntity;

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

public class CartBlock extends BaseEntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;
    /**
     * Runs the full 0 to 16 along z, is one unit in from each side on x, and is 14 high; it is
     * used for NORTH, SOUTH and any other value that is not EAST or WEST.
     */
    private static final VoxelShape NORTH_SOUTH_SHAPE = Block.m_49796_(1.0, 0.0, 0.0, 15.0, 14.0, 16.0);
    /**
     * Same box turned a quarter: full length along x and one unit in from each side on z.
     */
    private static final VoxelShape EAST_WEST_SHAPE = Block.m_49796_(0.0, 0.0, 1.0, 16.0, 14.0, 15.0);

    public CartBlock(BlockBehaviour.Properties props) {
        super(props);
        // The default FACING is NORTH, which maps to NORTH_SOUTH_SHAPE.
        this.m_49959_((BlockState)((BlockState)((BlockState)this.f_49792_.m_61090_())
                .m_61124_(FACING, Direction.NORTH)));
    }

    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return getCartShape(state);
    }

    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return getCartShape(state);
    }

    private static VoxelShape getCartShape(BlockState state) {
        // Only EAST and WEST select the box that is long along x. The default arm sends every
        // other direction to the box that is long along z, so a cart facing NORTH has a box from
        // (1,0,0) to (15,14,16).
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
        return new CartBlockEntity(pos, state);
    }

    @Nullable
    public BlockState m_5573_(BlockPlaceContext ctx) {
        return (BlockState)this.m_49966_().m_61124_(FACING, ctx.m_8125_().m_122424_());
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(new Property[]{FACING});
    }
}
