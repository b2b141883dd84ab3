/*
 * Defines an item with no behaviour of its own. Its use animation is NONE, using it on a block
 * reports SUCCESS without changing anything, and using it in the air hands the held stack back
 * through m_19090_ untouched.
 */
package com.welbevo.shukakureborn.common.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class ItemScroll extends Item {

    public ItemScroll(Properties properties) {
        super(properties);
    }

    // Use Anim
    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.NONE;
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        // SUCCESS is reported even though no state changes.
        return InteractionResult.SUCCESS; // Does nothing
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Does nothing
        return InteractionResultHolder.m_19090_(player.m_21120_(hand));
    }

}
