/*
 * Global skill table keyed by each skill's own id. Iteration keeps insertion order, registering an
 * id again replaces the skill in its original slot, and get returns null for unknown ids.
 */
package com.welbevo.shukakureborn.common.skill;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class SkillRegistry {
    private static final Map<ResourceLocation, ISkill> SKILLS = new LinkedHashMap<>();
    public static void register(ISkill s) { SKILLS.put(s.id(), s); }
    public static ISkill get(ResourceLocation id) { return SKILLS.get(id); }
    /**
     * Returns the live map, so changes made through it alter the registry itself.
     */
    public static Map<ResourceLocation, ISkill> all() { return SKILLS; }
}
