/*
 * Carries limit counters and cooldown start times from the old player entity to the new one on
 * every player clone, whether or not it follows a death. Only the eight keys listed here travel
 * across, so a new limit key needs both a constant and a copy call.
 */
package com.welbevo.shukakureborn.common.stats;

import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(bus=Mod.EventBusSubscriber.Bus.FORGE)
public final class LimitPersistenceHandler {
    private LimitPersistenceHandler(){}
    /**
     * Equals the key TrainingDailyLimiter uses for its count, and TRAIN_CD_START equals its
     * cooldown key, so those values survive cloning only while the strings match.
     */
    private static final String TRAIN_COUNT="sr_train_count";
    private static final String TRAIN_CD_START="sr_train_cdStartMs";
    private static final String GP_STR_COUNT="sr_gp_str_count";
    private static final String GP_STR_CD="sr_gp_str_cdStartMs";
    private static final String GP_END_COUNT="sr_gp_end_count";
    private static final String GP_END_CD="sr_gp_end_cdStartMs";
    private static final String GP_SPD_COUNT="sr_gp_spd_count";
    private static final String GP_SPD_CD="sr_gp_spd_cdStartMs";

    @SubscribeEvent public static void onClone(PlayerEvent.Clone e){CompoundTag from=e.getOriginal().getPersistentData();CompoundTag to=e.getEntity().getPersistentData();copy(from,to,TRAIN_COUNT);copy(from,to,TRAIN_CD_START);copy(from,to,GP_STR_COUNT);copy(from,to,GP_STR_CD);copy(from,to,GP_END_COUNT);copy(from,to,GP_END_CD);copy(from,to,GP_SPD_COUNT);copy(from,to,GP_SPD_CD);}
    private static void copy(CompoundTag s,CompoundTag d,String k){if(s.m_128441_(k))d.m_128365_(k,s.m_128423_(k).m_6426_());}
}
