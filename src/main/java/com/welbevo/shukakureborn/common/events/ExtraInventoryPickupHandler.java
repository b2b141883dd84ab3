/*
 * Lets a player pick up items into an extra ItemStackHandler inventory once the normal inventory
 * has no room, on the server only. It first works out whether vanilla could take the stack and
 * whether the extra slots could take any of it. If neither can, the pickup is cancelled. If
 * vanilla can, vanilla is left to act. Otherwise this handler inserts into the extra slots itself
 * and cancels the normal pickup.
 */
package com.welbevo.shukakureborn.common.events;

import com.welbevo.shukakureborn.common.inventory.ExtendedInventoryCapability;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.items.ItemStackHandler;

@Mod.EventBusSubscriber(modid = "shukakureborn", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ExtraInventoryPickupHandler {

    @SubscribeEvent
    public static void onItemPickup(EntityItemPickupEvent event) {
        Player player = event.getEntity();
        if (player.m_9236_().m_5776_()) return;

        ItemEntity itemEntity = event.getItem();
        ItemStack stackOnGround = itemEntity.m_32055_();
        if (stackOnGround.m_41619_()) return;

        Inventory inv = player.m_150109_();
        // Vanilla pickup counts as possible when either slot lookup returns something other than
        // -1.
        boolean canVanillaPickup = inv.m_36050_(stackOnGround) != -1
                || inv.m_36062_() != -1;

        boolean hasExtraSpace = player
                .getCapability(ExtendedInventoryCapability.CAPABILITY)
                .map((ItemStackHandler handler) -> {
                    // The dry run works on a copy and passes true to insertItem, so no slot
                    // changes. Any room at all counts: a 64 stack with room for 10 leaves 54,
                    // which is under 64.
                    ItemStack sim = stackOnGround.m_41777_();
                    for (int i = 0; i < handler.getSlots() && !sim.m_41619_(); i++) {
                        sim = handler.insertItem(i, sim, true);
                    }
                    return sim.m_41613_() < stackOnGround.m_41613_();
                })
                .orElse(false);

        // Cancelling here leaves the item on the ground untouched.
        if (!canVanillaPickup && !hasExtraSpace) {
            event.setCanceled(true);
            return;
        }

        if (canVanillaPickup) {
            return;
        }

        // Vanilla inventory is full: move the stack into the extra inventory instead
        player.getCapability(ExtendedInventoryCapability.CAPABILITY).ifPresent((ItemStackHandler handler) -> {
            int originalCount = stackOnGround.m_41613_();
            ItemStack remaining = stackOnGround.m_41777_();

            // Slots fill in index order until the stack runs out, each insertItem returning the
            // part that did not fit.
            for (int i = 0; i < handler.getSlots() && !remaining.m_41619_(); i++) {
                remaining = handler.insertItem(i, remaining, false);
            }

            int taken = originalCount - remaining.m_41613_();
            if (taken <= 0) {
                return;
            }

            // Called with the number actually moved, before the ground entity is changed.
            player.m_7938_(itemEntity, taken);

            // A fully absorbed stack removes the entity, while a partial one leaves the rest on
            // the ground. For example, 64 items with room for 10 leave a stack of 54.
            if (remaining.m_41619_()) {
                itemEntity.m_146870_();
            } else {
                itemEntity.m_32045_(remaining);
            }

            // Stops vanilla from also handling the stack this handler has just moved.
            event.setCanceled(true);
        });
    }
}
