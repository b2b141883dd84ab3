/*
 * Recomputes the player's stat-based attribute modifiers from their IPlayerStats and reapplies
 * them whenever the player logs in, respawns or changes dimension. Each modifier has a fixed UUID
 * and is removed before it is added again, so repeated calls replace the modifier instead of
 * stacking it.
 */
package com.welbevo.shukakureborn.common.stats;

import java.util.UUID;

import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "shukakureborn", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class AttributeApplier {
    /**
     * Fixed ids let apply() find and replace the modifier it added on an earlier call.
     */
    private static final UUID MOVE_UUID = UUID.fromString("0d1c8a55-2a8e-4b7b-8f44-0e9f1a60b1a1");
    private static final UUID ATTK_UUID = UUID.fromString("8f7b53f7-b0c4-4c7c-a7a7-bc7a9f44f0a2");
    private static final UUID HEALTH_UUID = UUID.fromString("c23d6c01-2b5a-4839-8468-04270485234d");

    public static void apply(Player player, IPlayerStats stats){
        AttributeInstance move = player.m_21051_(Attributes.f_22279_);
        if (move != null){
            move.m_22120_(MOVE_UUID);
            int spd = stats.getSpeed();
            // Speed is bucketed, not scaled. A speed stat of 60 falls in the 50 to 74 tier and
            // gives 0.20, which as a MULTIPLY_TOTAL modifier raises the total by 20%. Below 25 the
            // modifier is 0.
            double pct = spd >= 100 ? 0.35 : spd >= 75 ? 0.25 : spd >= 50 ? 0.20 : spd >= 25 ? 0.10 : 0.00;
            move.m_22125_(new AttributeModifier(MOVE_UUID, "shukakureborn:spd", pct, AttributeModifier.Operation.MULTIPLY_TOTAL));
        }

        AttributeInstance atk = player.m_21051_(Attributes.f_22283_);
        if (atk!=null) {
            atk.m_22120_(ATTK_UUID);
            // MULTIPLY_TOTAL multiplies by one plus the amount, so subtracting 1.0 turns a
            // multiplier such as 1.15 into 0.15. A multiplier of 1.0 gives no change.
            double mult=stats.attackSpeedBonusMultiplier()-1.0;
            atk.m_22125_(new AttributeModifier(ATTK_UUID, "shukakureborn:atk_spd", mult, AttributeModifier.Operation.MULTIPLY_TOTAL));
        }

        AttributeInstance health=player.m_21051_(Attributes.f_22276_);
        if(health!=null){
            health.m_22120_(HEALTH_UUID);
            double healthBonus=180.0;
            health.m_22125_(new AttributeModifier(HEALTH_UUID, "shukakureborn:max_hp",healthBonus, AttributeModifier.Operation.ADDITION));
            // If the maximum ends up below the current health, current health is lowered to the
            // maximum to keep it within bounds.
            if(player.m_21223_()>player.m_21233_()){
                player.m_21153_(player.m_21233_());
            }
        }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent e){
        e.getEntity().getCapability(PlayerStatsProvider.CAPABILITY).ifPresent(stats -> apply(e.getEntity(), stats));
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent e){
        e.getEntity().getCapability(PlayerStatsProvider.CAPABILITY).ifPresent(stats -> apply(e.getEntity(), stats));
    }

    @SubscribeEvent
    public static void onDimChange(PlayerEvent.PlayerChangedDimensionEvent e) {
        e.getEntity().getCapability(PlayerStatsProvider.CAPABILITY).ifPresent(stats -> apply(e.getEntity(), stats));
    }
}
