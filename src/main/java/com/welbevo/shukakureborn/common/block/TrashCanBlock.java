/*
 * Defines a block with a horizontal facing and a fixed box shape, backed by a TrashCanBlockEntity.
 * The constructor starts FACING at NORTH, and the placement method then sets it from the placement
 * context. Both shape methods return the same box for every state, so FACING affects neither
 * shape.
 */
package com.welbevo.shukakureborn.common.block;

import com.welbevo.shukakureborn.common.block.entity.TrashCanBlockEntity;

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

/**
 * Trash Can block with directional placement.
 */
public class TrashCanBlock extends BaseEntityBlock {
    /**
     * The only property added in m_7926_. Every state this block sets FACING on depends on that
     * registration.
     */
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    // Trash can shape
    private static final VoxelShape SHAPE = Block.m_49796_(3, 0, 3, 13, 12, 13);

    public TrashCanBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Passes the state definition's base state, with FACING set to NORTH, to m_49959_;
        // placement replaces the facing later.
        this.m_49959_(this.f_49792_.m_61090_()
            .m_61124_(FACING, Direction.NORTH));
    }

    /**
     * Returns SHAPE for every state. SHAPE spans 3 to 13 on X and Z and 0 to 12 on Y, so it is
     * inset 3 from each side and 12 tall.
     */
    @Override
    public VoxelShape m_5940_(BlockState blockState, BlockGetter blockGetter,
                              BlockPos blockPos, CollisionContext collisionContext) {
        return SHAPE;
    }

    /**
     * Same box as m_5940_, so this shape also ignores FACING.
     */
    @Override
    public VoxelShape m_5939_(BlockState blockState, BlockGetter blockGetter,
                              BlockPos blockPos, CollisionContext collisionContext) {
        return SHAPE;
    }

    @Override
    public RenderShape m_7514_(BlockState blockState) {
        // ENTITYBLOCK_ANIMATED is returned for every state, which leaves drawing to rendering tied
        // to the block entity.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos blockPos, BlockState blockState) {
        // A new TrashCanBlockEntity is built for each call from the given position and state.
        return new TrashCanBlockEntity(blockPos, blockState);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // FACING is the context's m_8125_() direction passed through m_122424_(). Null is never
        // returned here, so this method never blocks placement.
        return this.m_49966_()
            .m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Without this, states could not carry FACING, and the constructor and placement would
        // fail to set it.
        builder.m_61104_(FACING);
    }
}
