/*
 * On each END-phase player tick, while the level's f_46443_ flag is false, heals the player every
 * 20th tick and raises stamina and chakra every 2nd tick, using values from the player's stats
 * capability. Healing needs the food gate to pass and scales with max health and endurance.
 * Stamina regen depends on movement and sprinting, while chakra always gains a flat step. A local
 * shouldSync flag records whether stamina or chakra changed.
 */
package com.welbevo.shukakureborn.common.events;

import com.welbevo.shukakureborn.common.stats.IPlayerStats;
import com.welbevo.shukakureborn.common.stats.PlayerStatsProvider;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "shukakureborn", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class PlayerRegenHandler {

    private static final int HP_REGEN_INTERVAL = 20; // 1 second
    private static final int STAMINA_REGEN_INTERVAL = 2; // 0.1 seconds

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase == TickEvent.Phase.END && !event.player.m_9236_().f_46443_) {
            Player player = event.player;
            
            boolean shouldSync = false;

            // HP regeneration
            // Regenerate only if player is alive and not at full health
            if (player.f_19797_ % HP_REGEN_INTERVAL == 0 
                && player.m_21223_() < player.m_21233_()
                && player.m_6084_()) {
                
                FoodData foodData = player.m_36324_();
                // Healing is skipped unless this food value is at least 6. The gate is checked
                // before the capability lookup.
                if (foodData.m_38702_() >= 6) {
                    
                    player.getCapability(PlayerStatsProvider.CAPABILITY).ifPresent(cap -> {
                        IPlayerStats stats = (IPlayerStats) cap;
                        
                        float baseRegen = player.m_21233_() * 0.01f; // 1% per second base
                        
                        // Endurance adds to HP regen
                        float enduranceBonus = stats.getEndurance() * 0.05f; // 0.05 HP per endurance
                        
                        // Example: max health 20 and endurance 10 give 0.2 + 0.5 = 0.7, which is
                        // raised to the 1.0 floor. Endurance 30 gives 0.2 + 1.5 = 1.7.
                        float totalHeal = Math.max(1.0f, baseRegen + enduranceBonus);
                        
                        player.m_5634_(totalHeal);
                        
                        // Consume a bit of exhaustion (hunger)
                        if (player instanceof ServerPlayer && foodData.m_38722_() > 0) {
                            // The hunger cost applies only to a ServerPlayer, and only while this
                            // second food value is above zero.
                            foodData.m_38703_(0.05f); // small cost
                        }
                    });
                }
            }

            if (player.f_19797_ % STAMINA_REGEN_INTERVAL == 0) {
                // A one-element array is used because the lambda cannot assign to a local
                // variable. It carries the change flag out of ifPresent.
                boolean[] syncNeeded = {false};
                player.getCapability(PlayerStatsProvider.CAPABILITY).ifPresent(cap -> {
                    IPlayerStats stats = (IPlayerStats) cap;
                    int current = stats.getStamina();
                    int max = stats.getMaxStamina();
                    
                    if (current < max) {
                        // Per 2-tick step, the gain is 2 while moving and 4 when squared velocity
                        // is under 0.01. It is 0 while sprinting, because that check runs last and
                        // overrides the still bonus. Example: 98 of 100 while standing still gives
                        // min(100, 102) = 100.
                        int regen = 2; // Base passive regen every 2 ticks (+1 per tick)
                        
                        // Bonus regen if standing still
                        if (player.m_20184_().m_82556_() < 0.01) {
                            regen += 2;
                        }
                        
                        // Penalty if sprinting
                        if (player.m_20142_()) {
                            regen = 0; // Sprinting prevents natural regen
                        }
                        
                        if (regen > 0) {
                           stats.setStamina(Math.min(max, current + regen));
                           syncNeeded[0] = true;
                        }
                    }

                    // Chakra regenerates by the stamina's base step, clamped to its max.
                    int chakra = stats.getChakra();
                    int maxChakra = stats.getMaxChakra();
                    // Chakra ignores movement and sprinting, gaining 2 every 2 ticks until it
                    // reaches its max.
                    if (chakra < maxChakra) {
                        stats.setChakra(Math.min(maxChakra, chakra + 2));
                        syncNeeded[0] = true;
                    }
                });
                if (syncNeeded[0]) shouldSync = true;
            }

        }
    }
}
