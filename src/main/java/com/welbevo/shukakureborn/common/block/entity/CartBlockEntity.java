/*
 * Block entity with no added state or behaviour; its constructor binds each instance to the CART
 * type from BlockEntityRegistry at the given position.
 */
package com.welbevo.shukakureborn.common.block.entity;

import com.welbevo.shukakureborn.common.registry.BlockEntityRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class CartBlockEntity extends BlockEntity {

    public CartBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityRegistry.CART.get(), pos, state);
    }
}
