package com.welbevo.shukakureborn.client.animation;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.util.Mth;

import org.joml.Vector3f;

/**
 * Simple in-memory definition of a keyframed animation.
 * <p>
 * Loads a JSON of rotation/position keyframes per bone and provides
 * interpolation helpers used by the renderer/client to calculate poses.
 * </p>
 *
 * @implNote Client-side only.
 */
public class AnimationDefinition {
    /**
     * Length of the animation in game ticks.
     */
    public float lengthTicks;

    /**
     * Whether the animation should loop.
     */
    public boolean loop;

    /**
     * Map of bone name to track (rotation and position keys).
     */
    public Map<String, BoneTrack> bones = new HashMap<>();

    /**
     * Key-frame data for a single bone.
     */
    public static class BoneTrack {
        /**
         * Rotation keys (time -> euler component vector).
         */
        public TreeMap<Float, Vector3f> rot = new TreeMap<>();

        /**
         * Position keys (time -> local offset vector).
         */
        public TreeMap<Float, Vector3f> pos = new TreeMap<>();
    }

    /**
     * Load animation JSON from resources.
     *
     * @param loc ResourceLocation to the animation JSON
     * @return AnimationDefinition or an empty instance on error
     */
    public static AnimationDefinition load(ResourceLocation loc) {
        // Returned on every path. When loading fails it stays empty: lengthTicks 0, loop false, no
        // bones.
        AnimationDefinition def = new AnimationDefinition();
        try {
            // Resolve resource from vanilla resource manager
            Optional<Resource> res = Minecraft.m_91087_().m_91098_().m_213713_(loc);
            // A missing resource is not logged; the empty definition is returned.
            if (res.isPresent()) {
                try (var reader = new InputStreamReader(res.get().m_215507_(), StandardCharsets.UTF_8)) {
                    JsonObject json = new Gson().fromJson(reader, JsonObject.class);

                    // Read basic metadata
                    def.lengthTicks = json.get("length_ticks").getAsFloat();
                    // length_ticks is required and its absence throws. loop is optional and
                    // defaults to false.
                    def.loop = json.has("loop") && json.get("loop").getAsBoolean();

                    // Parse bones section
                    JsonObject bonesObj = json.getAsJsonObject("bones");
                    for (String boneName : bonesObj.keySet()) {
                        JsonObject boneData = bonesObj.getAsJsonObject(boneName);
                        BoneTrack track = new BoneTrack();

                        // Rotation keys
                        if (boneData.has("rot")) {
                            var rotObj = boneData.getAsJsonObject("rot");
                            for (Map.Entry<String, JsonElement> entry : rotObj.entrySet()) {
                                // Keys are times written as decimal strings, e.g. "2.5". A
                                // non-numeric key throws and ends the load.
                                float time = Float.parseFloat(entry.getKey());
                                JsonArray arr = entry.getValue().getAsJsonArray();
                                // "1" and "1.0" parse to the same time, and the later entry wins.
                                // Each array needs at least three elements.
                                track.rot.put(time, new Vector3f(arr.get(0).getAsFloat(), arr.get(1).getAsFloat(), arr.get(2).getAsFloat()));
                            }
                        }

                        // Position keys
                        if (boneData.has("pos")) {
                            var posObj = boneData.getAsJsonObject("pos");
                            for (Map.Entry<String, JsonElement> entry : posObj.entrySet()) {
                                float time = Float.parseFloat(entry.getKey());
                                JsonArray arr = entry.getValue().getAsJsonArray();
                                track.pos.put(time, new Vector3f(arr.get(0).getAsFloat(), arr.get(1).getAsFloat(), arr.get(2).getAsFloat()));
                            }
                        }
                        def.bones.put(boneName, track);
                    }
                }
            }
        } catch (Exception e) {
            // Errors are only printed. Bones stored before the failure stay in the returned
            // definition.
            e.printStackTrace();
        }
        return def;
    }

    /**
     * Interpolate a key value for the given bone and time.
     *
     * @param boneName   The bone name to query
     * @param time       Time to sample (in ticks)
     * @param isPosition True for position, false for rotation
     * @return Vector3f with linear interpolation between neighboring keys
     */
    public Vector3f getInterpolated(String boneName, float time, boolean isPosition) {
        BoneTrack track = bones.get(boneName);
        // An unknown bone gives a zero vector for both position and rotation.
        if (track == null) return isPosition ? new Vector3f(0, 0, 0) : new Vector3f(0, 0, 0);

        TreeMap<Float, Vector3f> keys = isPosition ? track.pos : track.rot;
        if (keys.isEmpty()) return new Vector3f(0, 0, 0);

        // Floor/ceiling neighbors
        Map.Entry<Float, Vector3f> prev = keys.floorEntry(time);
        Map.Entry<Float, Vector3f> next = keys.ceilingEntry(time);

        // Edge cases: before first or after last
        if (prev == null) return next.getValue();
        if (next == null) return prev.getValue();
        // An exact key match also avoids dividing by zero below.
        if (prev.getKey().equals(next.getKey())) return prev.getValue();

        // Linear interpolation between two keys
        float delta = (time - prev.getKey()) / (next.getKey() - prev.getKey());
        Vector3f start = prev.getValue();
        Vector3f end = next.getValue();
        return new Vector3f(
                Mth.m_14179_(delta, start.x, end.x),
                Mth.m_14179_(delta, start.y, end.y),
                Mth.m_14179_(delta, start.z, end.z)
        );
    }
}
