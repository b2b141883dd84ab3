/*
 * Builds the resource key under which the level "shukakureborn:genjutsu_realm" is registered, so
 * other code can look up that dimension by key.
 */
package com.welbevo.shukakureborn.common.genjutsu.world;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public final class ModDimensions {
    public static final ResourceKey<Level> GENJUTSU_REALM =
            ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("shukakureborn", "genjutsu_realm"));

    private ModDimensions() {}
}
