/*
 * Caches each loaded OBJ model by resource location in one static map shared by all callers.
 */
package com.welbevo.shukakureborn.common.objloader;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class ObjModelManager {
    private static final Map<ResourceLocation, SimpleObjLoader.Model> CACHE = new HashMap<>();

    public static SimpleObjLoader.Model get(ResourceLocation rl) {
        // A null result from load is not stored, so that location is retried on the next call.
        return CACHE.computeIfAbsent(rl, SimpleObjLoader::load);
    }

    /** Clears all cached models. */
    public static void clear() {
        CACHE.clear();
    }
}
