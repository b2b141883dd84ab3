/*
 * Keeps per-skill cooldowns on the client as an end tick in world game time plus the original
 * length, both keyed by skill id in static maps. start records them, while remainingTicks and
 * cooldownPercent read them and drop an entry once it has run out. gc sweeps out expired entries,
 * or empties both maps when no world is loaded.
 */
package com.welbevo.shukakureborn.client.gui;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Хранит cooldown навыков на клиенте.
 */
public final class ClientCooldowns {

    private static final Map<ResourceLocation, Long> endTick = new HashMap<>();
    private static final Map<ResourceLocation, Integer> totalTicks = new HashMap<>();

    private ClientCooldowns() {}

    /**
     * Запускает cooldown навыка на total тиков от текущего времени мира.
     */
    public static void start(ResourceLocation id, int total) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) return;
        long now = level.m_46467_();
        // Storing the end tick means nothing has to count down each tick: started at game time
        // 1000 with total 100, the cooldown ends at 1100.
        endTick.put(id, now + total);
        totalTicks.put(id, total);
    }

    /**
     * Оставшееся время для скилла (0 если cooldown неактивен).
     */
    public static int remainingTicks(ResourceLocation id) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) return 0;
        Long end = endTick.get(id);
        if (end == null) return 0;
        long rem = end - level.m_46467_();
        if (rem <= 0) {
            endTick.remove(id);
            totalTicks.remove(id);
            return 0;
        }
        return (int) rem;
    }

    /**
     * Оставшаяся доля cooldown'а для отрисовки перекрытия.
     */
    public static float cooldownPercent(ResourceLocation id) {
        int rem = remainingTicks(id);
        if (rem <= 0) return 0f;
        // With total 100 and 75 ticks left this gives 0.75; the default of 1 applies only if the
        // length entry is missing, and the clamp caps the result at 1.
        int tot = totalTicks.getOrDefault(id, 1);
        return Mth.m_14036_(rem / (float) tot, 0f, 1f);
    }

    /**
     * Очистка устаревших записей.
     */
    public static void gc() {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) {
            endTick.clear();
            totalTicks.clear();
            return;
        }
        long now = level.m_46467_();
        Iterator<Map.Entry<ResourceLocation, Long>> it = endTick.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            if (e.getValue() <= now) {
                it.remove();
                totalTicks.remove(e.getKey());
            }
        }
    }
}
