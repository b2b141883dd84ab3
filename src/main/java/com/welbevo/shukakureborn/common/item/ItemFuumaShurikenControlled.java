/*
 * Throws an EntityControlledShuriken and lets the thrower steer an owned EntityFuumaShuriken while
 * the item is in use. m_7203_ spawns the projectile, sets a 30-tick cooldown and calls m_6672_
 * only for a single throw; with "multiple" set only the sound plays. m_5929_ finds the first
 * EntityFuumaShuriken near the player whose m_19749_ is the player, sets its motion to half the
 * look vector, and calls m_5810_ when it is beyond CONTROL_RADIUS or m_6144_ is true. m_5551_
 * calls m_20242_(false) on the found shuriken.
 */
package com.welbevo.shukakureborn.common.item;

import com.welbevo.shukakureborn.common.entity.EntityControlledShuriken;
import com.welbevo.shukakureborn.common.entity.EntityFuumaShuriken;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ItemFuumaShurikenControlled extends Item {

    private static final int COOLDOWN_DURATION = 30;
    /**
     * Used both to grow the player's bounding box in findShuriken and as the distance cutoff in
     * m_5929_: a shuriken must lie inside the box grown by 15 to be found, and within distance 15
     * to be steered.
     */
    private static final int CONTROL_RADIUS = 15;

    public ItemFuumaShurikenControlled() {
        super(new Properties().m_41487_(1));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack itemstack = player.m_21120_(hand);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12473_, SoundSource.NEUTRAL, 0.5F, 0.4F / (level.m_213780_().m_188501_() * 0.4F + 0.8F));

        if (!level.f_46443_) {
            CompoundTag tag = itemstack.m_41784_();
            boolean shootMultiple = tag.m_128471_("multiple");

            if (!shootMultiple) {
                EntityControlledShuriken fumaShuriken = new EntityControlledShuriken(level, player);
                fumaShuriken.m_6034_(player.m_20185_(), player.m_20188_() - 0.1F, player.m_20189_());
                fumaShuriken.m_5602_(player);
                fumaShuriken.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0F, 2.0F, 1.0F);
                level.m_7967_(fumaShuriken);

                if (!player.m_150110_().f_35937_) {
                    itemstack.m_41774_(1);
                }

                player.m_36335_().m_41524_(this, COOLDOWN_DURATION);
                // m_6672_ is only reached after a single throw on the side where f_46443_ is
                // false, together with the cooldown.
                player.m_6672_(hand);
            }
        }

        return InteractionResultHolder.m_19092_(itemstack, level.m_5776_());
    }

    @Override
    public void m_5929_(Level level, LivingEntity entityLiving, ItemStack stack, int count) {
        if (entityLiving instanceof Player player && !player.m_9236_().f_46443_) {
            EntityFuumaShuriken shuriken = findShuriken(player);

            if (shuriken != null) {
                Vec3 direction = player.m_20154_();
                Vec3 shurikenPos = shuriken.m_20182_();
                Vec3 playerPos = player.m_20182_();
                double distance = shurikenPos.m_82554_(playerPos);

                // Beyond the radius motion is left alone and m_20242_(false) is called; within it
                // the velocity becomes the look vector scaled by 0.5, so a look vector of (1, 0,
                // 0) gives (0.5, 0, 0).
                if (distance > CONTROL_RADIUS) {
                    shuriken.m_20242_(false);
                } else {
                    shuriken.m_20256_(direction.m_82490_(0.5D));
                }

                // Distance and m_6144_ share this exit, which repeats m_20242_(false) and then
                // calls player.m_5810_; steering on this call has already happened when m_6144_
                // triggers it.
                if (distance > CONTROL_RADIUS || player.m_6144_()) {
                    shuriken.m_20242_(false);
                    player.m_5810_();
                }
            }
        }
    }

    private EntityFuumaShuriken findShuriken(Player player) {
        // Returns the first match in the order m_45976_ yields, so with several owned shurikens
        // nearby only one is steered or released.
        for (EntityFuumaShuriken shuriken : player.m_9236_().m_45976_(EntityFuumaShuriken.class, player.m_20191_().m_82400_(CONTROL_RADIUS))) {
            if (shuriken.m_19749_() == player) {
                return shuriken;
            }
        }
        return null;
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity entityLiving, int timeLeft) {
        // Unlike m_5929_, this does not check f_46443_, so the lookup and m_20242_(false) run on
        // whichever side calls it.
        if (entityLiving instanceof Player player) {
            EntityFuumaShuriken shuriken = findShuriken(player);
            if (shuriken != null) {
                shuriken.m_20242_(false);
            }
        }
    }
}
