/*
 * Cancels a single fall-damage attack on a player whose persistent data has powerJumpActive set,
 * then clears the flag so later falls hurt normally. It listens to LivingAttackEvent on the Forge
 * event bus.
 */
package com.welbevo.shukakureborn.common.network;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class FallDamageEvent {
    @SubscribeEvent
    public static void onFall(LivingAttackEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity instanceof Player player) {
            // Client-side levels return here, so the flag is only read and cleared on the server.
            if (player.m_9236_().f_46443_)
                return;
            CompoundTag data = player.getPersistentData();
            // Cancels fall damage just once.
            if (data.m_128471_("powerJumpActive") && event.getSource().m_276093_(DamageTypes.f_268671_)) {
                event.setCanceled(true);
                data.m_128379_("powerJumpActive", false);
            }
        }
    }
}
