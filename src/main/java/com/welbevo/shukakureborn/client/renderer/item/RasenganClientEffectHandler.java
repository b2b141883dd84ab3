/*
 * Runs on the client at the end of each player tick: it asks RasenganEffectHandler whether the
 * player holds a Rasengan and collects the living entities near that player.
 */
package com.welbevo.shukakureborn.client.renderer.item;

import com.welbevo.shukakureborn.client.RasenganEffectHandler;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "shukakureborn", value = Dist.CLIENT)
public class RasenganClientEffectHandler {

    @SubscribeEvent
    public static void onClientTick(TickEvent.PlayerTickEvent event) {
        // A player tick fires in both the START and END phases, so filtering on END runs the body
        // once per tick.
        if (event.phase != TickEvent.Phase.END) return;

        Player player = event.player;
        if (!player.m_9236_().f_46443_) return;

        boolean active = RasenganEffectHandler.isHoldingRasengan(player);
        // The filter drops the player itself and every non-living entity found in the box built
        // from m_20183_ and widened with m_82400_(0.3).
        List<Entity> nearby = player.m_9236_().m_6249_(
                player,
                new AABB(player.m_20183_()).m_82400_(0.3),
                e -> e instanceof LivingEntity && e != player
        );

        for (Entity entity : nearby) {
            if (active && !RasenganEffectHandler.getAffectedTargets().contains(entity.m_20148_())) break;
        }
    }
}
