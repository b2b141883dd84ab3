package com.welbevo.shukakureborn.client.animation;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * Lightweight loader and cache for {@link AnimationDefinition} instances.
 * <p>Keeps track of animation resources by their ResourceLocation so repeated loads
 * can return the previously parsed AnimationDefinition instead of reloading it.</p>
 *
 * <p>Thread-safety: This class uses a simple HashMap and is intended to be used from
 * the main client thread only. If you need multi-threaded access, wrap the cache
 * accesses with appropriate synchronization or switch to a concurrent map.</p>
 */
public class AnimationManager {
    /**
     * Entries are never removed. A failed load stays cached as an empty definition, and nothing
     * here reloads entries after a resource reload.
     */
    private static final Map<ResourceLocation, AnimationDefinition> CACHE = new HashMap<>();

    /**
     * Get an AnimationDefinition for the given ResourceLocation.
     * <p>If the animation is already cached, the cached instance is returned.
     * Otherwise it's loaded through {@link AnimationDefinition#load} and stored in the cache.</p>
     *
     * @param loc ResourceLocation pointing to the animation JSON
     * @return AnimationDefinition instance for the specified resource
     */
    public static AnimationDefinition get(ResourceLocation loc) {
        // Reuse cached definition when available to avoid reloading
        return CACHE.computeIfAbsent(loc, AnimationDefinition::load);
    }
}
