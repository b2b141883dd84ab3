/*
 * Cancels any attack by a player whose stone ammo count is above zero. The count is read from the
 * same persistent key that AmmoCleanupHandler maintains, so holding ammo blocks normal attacks
 * until the count is cleared.
 */
package com.welbevo.shukakureborn.common.events;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
        modid = "shukakureborn",
        bus = Mod.EventBusSubscriber.Bus.FORGE
)
public class CombatBlockHandler {

    @SubscribeEvent
    public static void onPlayerAttack(AttackEntityEvent event) {
        Player player = event.getEntity();
        int ammo = player.getPersistentData().m_128451_("sr_stone_ammo");
        if (ammo > 0) event.setCanceled(true);
    }
}
