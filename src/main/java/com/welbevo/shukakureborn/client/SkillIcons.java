/*
 * Static table that maps a skill's ResourceLocation to a custom-model-data integer. An
 * unregistered ID reads as 0, and registering an ID again replaces its value.
 */
package com.welbevo.shukakureborn.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class SkillIcons {
    private SkillIcons() {}

    // SkillのIDを入れたらCMDが取り出せるようにした
    private static final Map<ResourceLocation,Integer> CMD = new HashMap<>();

    public static void register(ResourceLocation id, int customModelData) { CMD.put(id, customModelData); }

    public static int cmdOf(ResourceLocation id) { return CMD.getOrDefault(id, 0); }
}
