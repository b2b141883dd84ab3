/*
 * Defines a block that carries a FACING property, returns ENTITYBLOCK_ANIMATED from m_7514_, and
 * creates a BoxBlockEntity at its position. The facing is chosen once in m_5573_ from the placing
 * context and kept in the state. Both shape methods ignore it and return the same fixed box.
 */
package com.welbevo.shukakureborn.common.block;

import com.welbevo.shukakureborn.common.block.entity.BoxBlockEntity;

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

public class BoxBlock extends BaseEntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;
    /**
     * Box from (1,0,1) to (15,14,15): one unit in from each horizontal side and 14 high. It is the
     * same along x and z, so one shape serves every facing.
     */
    private static final VoxelShape SHAPE = Block.m_49796_(1.0, 0.0, 1.0, 15.0, 14.0, 15.0);

    public BoxBlock(BlockBehaviour.Properties props) {
        super(props);
        // The default state has FACING set to NORTH, so a state built without placement data still
        // carries a facing.
        this.m_49959_((BlockState)((BlockState)((BlockState)this.f_49792_.m_61090_())
                .m_61124_(FACING, Direction.NORTH)));
    }

    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }

    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }

    public RenderShape m_7514_(BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Nullable
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new BoxBlockEntity(pos, state);
    }

    @Nullable
    public BlockState m_5573_(BlockPlaceContext ctx) {
        return (BlockState)this.m_49966_().m_61124_(FACING, ctx.m_8125_().m_122424_());
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING must be added to the builder here, because the constructor and m_5573_ both set
        // it with m_61124_ and the state can only hold properties registered in this step.
        builder.m_61104_(new Property[]{FACING});
    }
}
