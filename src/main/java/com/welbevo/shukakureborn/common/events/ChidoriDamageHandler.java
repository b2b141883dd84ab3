/*
 * When a player's attack lands, looks for a ChidoriActiveEntity owned by that player near them. If
 * one is found and it has finished charging, the hit's damage is replaced with a fixed 80 and the
 * chidori's onHit is called.
 */
package com.welbevo.shukakureborn.common.events;

import com.welbevo.shukakureborn.common.entity.jutsu.ChidoriActiveEntity;

import java.util.Comparator;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "shukakureborn", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ChidoriDamageHandler {
    private static final float CHIDORI_DAMAGE = 80f;

    @SubscribeEvent
    public static void onDamage(LivingDamageEvent event) {
        if (!(event.getSource().m_7639_() instanceof Player attacker)) return;

        // The search area is the attacker's own box widened by 5.0, and only chidoris whose owner
        // is this attacker pass the filter.
        AABB searchBox = attacker.m_20191_().m_82400_(5.0D);

        List<ChidoriActiveEntity> chidoris = attacker.m_9236_().m_6443_(
                ChidoriActiveEntity.class,
                searchBox,
                e -> e.getOwner() == attacker
        );

        if (chidoris.isEmpty()) return;

        // With several owned chidoris in range, the one closest to the attacker is used. The
        // orElse fallback matters only for an empty stream, which the check above already rules
        // out.
        ChidoriActiveEntity chidori = chidoris.stream()
                .min(Comparator.comparingDouble(e -> e.m_20280_(attacker)))
                .orElse(chidoris.get(0));

        // A chidori that is still charging leaves the damage as the source set it, and onHit is
        // not called.
        if (chidori.isCharging()) return;

        // setAmount replaces the incoming amount instead of adding to it, so any hit from this
        // player becomes exactly 80.
        event.setAmount(CHIDORI_DAMAGE);
        chidori.onHit();
    }
}
