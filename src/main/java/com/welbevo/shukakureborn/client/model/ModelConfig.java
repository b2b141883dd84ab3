/*
 * Reads named pivot points from JSON resources and caches one ModelConfig per location. get asks
 * the static cache; on the first request, load reads the resource's "pivots" object into Vector3f
 * values. A missing resource, or any exception, still produces a config that is cached. Nothing in
 * this class clears the cache, so each location is read once.
 */
package com.welbevo.shukakureborn.client.model;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

import org.joml.Vector3f;

public class ModelConfig {
    private static final Map<ResourceLocation, ModelConfig> CACHE = new HashMap<>();
    public Map<String, Vector3f> pivots = new HashMap<>();

    public static ModelConfig get(ResourceLocation loc) {
        // Concurrent first calls for one location are not coordinated, because CACHE is a plain
        // HashMap.
        return CACHE.computeIfAbsent(loc, ModelConfig::load);
    }

    private static ModelConfig load(ResourceLocation loc) {
        ModelConfig config = new ModelConfig();
        try {
            Optional<Resource> res = Minecraft.m_91087_().m_91098_().m_213713_(loc);
            if (res.isPresent()) {
                try (InputStreamReader reader = new InputStreamReader(res.get().m_215507_(), StandardCharsets.UTF_8)) {
                    JsonObject json = new Gson().fromJson(reader, JsonObject.class);
                    JsonObject pivotsObj = json.getAsJsonObject("pivots");
                    for (String key : pivotsObj.keySet()) {
                        JsonArray arr = pivotsObj.getAsJsonArray(key);
                        // For example, "head": [0, 24, 0] stores a vector (0, 24, 0) under "head".
                        // Elements beyond the third are ignored.
                        config.pivots.put(key, new Vector3f(arr.get(0).getAsFloat(), arr.get(1).getAsFloat(), arr.get(2).getAsFloat()));
                    }
                }
            }
        } catch (Exception e) { e.printStackTrace(); }
        return config;
    }

    public Vector3f getPivot(String partName) {
        // Unknown names get a new zero vector each call. Stored pivots, however, are returned as
        // the cached objects themselves, so changing them changes the config.
        return pivots.getOrDefault(partName, new Vector3f(0, 0, 0));
    }
}
