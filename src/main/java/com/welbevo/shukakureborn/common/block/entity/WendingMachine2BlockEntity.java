/*
 * Block entity with no extra fields or methods; the constructor supplies the WENDING_MACHINE_2
 * type from BlockEntityRegistry with the given position and state.
 */
package com.welbevo.shukakureborn.common.block.entity;

import com.welbevo.shukakureborn.common.registry.BlockEntityRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class WendingMachine2BlockEntity extends BlockEntity {

    public WendingMachine2BlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityRegistry.WENDING_MACHINE_2.get(), pos, state);
    }
}
