/*
 * Static map from skill id to a CustomModelData number for its icon, filled through put; an id
 * that was never registered reads as 0.
 */
package com.welbevo.shukakureborn.common.skill;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class SkillIconRegistry {
    private SkillIconRegistry(){}

    /** id da skill -> CustomModelData (cmd) */
    private static final Map<ResourceLocation, Integer> MAP = new HashMap<>();

    public static void put(ResourceLocation id, int cmd) { MAP.put(id, cmd); }
    public static int get(ResourceLocation id) { return MAP.getOrDefault(id, 0); }
}
