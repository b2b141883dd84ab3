/*
 * Block entity with no fields or logic of its own; the constructor passes the BOX type from
 * BlockEntityRegistry, plus position and state, to BlockEntity.
 */
package com.welbevo.shukakureborn.common.block.entity;

import com.welbevo.shukakureborn.common.registry.BlockEntityRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class BoxBlockEntity extends BlockEntity {

    public BoxBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityRegistry.BOX.get(), pos, state);
    }
}
