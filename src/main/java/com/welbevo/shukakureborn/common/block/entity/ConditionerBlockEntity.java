/*
 * Block entity with no fields or methods beyond construction, which hands the CONDITIONER type
 * from BlockEntityRegistry, position and state to BlockEntity.
 */
package com.welbevo.shukakureborn.common.block.entity;

import com.welbevo.shukakureborn.common.registry.BlockEntityRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ConditionerBlockEntity extends BlockEntity {

    public ConditionerBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityRegistry.CONDITIONER.get(), pos, state);
    }
}
