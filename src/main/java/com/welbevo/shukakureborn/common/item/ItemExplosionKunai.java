/*
 * Throws EntityExplosionKunai projectiles from a stack capped at 6 by m_41487_. m_7203_ plays a
 * sound with a randomised pitch, then, only when f_46443_ is false, reads the boolean "multiple"
 * from the stack tag to choose between one throw and a burst of up to three.
 */
package com.welbevo.shukakureborn.common.item;

import com.welbevo.shukakureborn.common.entity.EntityExplosionKunai;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemExplosionKunai extends Item {
    public ItemExplosionKunai() {
        super(new Properties().m_41487_(6));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack itemstack = player.m_21120_(hand);
        // The pitch divides 0.4 by 0.8 plus 0.4 times m_188501_; a random value of 0.5 gives 0.4 /
        // 1.0 = 0.4.
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12473_, SoundSource.NEUTRAL, 0.5F, 0.4F / (level.m_213780_().m_188501_() * 0.4F + 0.8F));
        if (!level.f_46443_) {
            CompoundTag tag = itemstack.m_41784_();
            boolean shootMultiple = tag.m_128471_("multiple");
            float spread = 5.0F;
            float speed = 3.0F;
            if (!shootMultiple) {
                EntityExplosionKunai kunaiexp = new EntityExplosionKunai(level);
                kunaiexp.m_6034_(player.m_20185_(), player.m_20188_() - 0.1F, player.m_20189_());
                kunaiexp.m_5602_(player);
                kunaiexp.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0F, 2.0F, 1.0F);
                level.m_7967_(kunaiexp);
                if (!player.m_150110_().f_35937_) {
                    itemstack.m_41774_(1);
                }
            } else {
                // A burst spawns min(count, 3) kunai, so a stack of 2 spawns 2 and a stack of 6
                // spawns 3.
                for(int i = 0; i < Math.min(itemstack.m_41613_(), 3); ++i) {
                    EntityExplosionKunai kunaiexp = new EntityExplosionKunai(level);
                    kunaiexp.m_6034_(player.m_20185_(), player.m_20188_() - 0.1F, player.m_20189_());
                    kunaiexp.m_5602_(player);
                    // With 3 or more in the stack every kunai gets speed 3.0 and spread 5.0;
                    // smaller stacks use the single-throw values 2.0 and 1.0.
                    if (itemstack.m_41613_() >= 3) {
                        kunaiexp.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0F, speed, spread);
                    } else {
                        kunaiexp.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0F, 2.0F, 1.0F);
                    }

                    level.m_7967_(kunaiexp);
                }

                if (!player.m_150110_().f_35937_) {
                    // A burst removes 3 from the stack unless f_35937_ is set, independent of how
                    // many kunai the loop spawned.
                    itemstack.m_41774_(3);
                }
            }
        }

        // The success flag comes from m_5776_ of the level, so the result differs by side.
        return InteractionResultHolder.m_19092_(itemstack, level.m_5776_());
    }
}
