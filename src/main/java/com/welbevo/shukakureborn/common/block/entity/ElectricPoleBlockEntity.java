/*
 * Block entity carrying no data of its own; the constructor ties every instance to the
 * ELECTRIC_POLE type registered in BlockEntityRegistry.
 */
package com.welbevo.shukakureborn.common.block.entity;

import com.welbevo.shukakureborn.common.registry.BlockEntityRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ElectricPoleBlockEntity extends BlockEntity {

    public ElectricPoleBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityRegistry.ELECTRIC_POLE.get(), pos, state);
    }
}
