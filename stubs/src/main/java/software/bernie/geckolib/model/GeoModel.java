// Stand-in for GeckoLib (see README): only what the mod calls, plain behaviour.
package software.bernie.geckolib.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import software.bernie.geckolib.GeckoLibException;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationProcessor;
import software.bernie.geckolib.core.animation.AnimationState;

/** Where an animatable's model, texture and animations are; their files are read through the client's resources. */
public abstract class GeoModel<T extends GeoAnimatable> {
    private final AnimationProcessor<T> processor = new AnimationProcessor<>();
    private final Map<ResourceLocation, Map<String, Float>> lengths = new HashMap<>();
    private ResourceLocation loadedModel;

    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    /** Called each frame after the controllers ran, to adjust bones. */
    public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
    }

    /** The bones of the model file last used (assets/NS/PATH, "minecraft:geometry" bones). */
    public AnimationProcessor<T> getAnimationProcessor() {
        return processor;
    }

    /** Host (the renderer): loads the animatable's model bones once per model file; a missing file throws. */
    public void loadModel(T animatable) {
        ResourceLocation model = getModelResource(animatable);
        if (model.equals(loadedModel)) return;
        JsonObject json = read(model, "Unable to find model");
        loadedModel = model;
        if (!json.has("minecraft:geometry")) return;
        for (JsonElement geo : json.getAsJsonArray("minecraft:geometry"))
            if (geo.getAsJsonObject().has("bones"))
                for (JsonElement bone : geo.getAsJsonObject().getAsJsonArray("bones"))
                    processor.registerBone(new CoreGeoBone(bone.getAsJsonObject().get("name").getAsString()));
    }

    /** Lengths in seconds by animation name, from the animation file; a missing file throws. */
    public Map<String, Float> getAnimationLengths(T animatable) {
        return lengths.computeIfAbsent(getAnimationResource(animatable), file -> {
            Map<String, Float> map = new HashMap<>();
            JsonObject json = read(file, "Unable to find animation.");
            if (json.has("animations"))
                json.getAsJsonObject("animations").entrySet().forEach(e -> {
                    JsonObject a = e.getValue().getAsJsonObject();
                    map.put(e.getKey(), a.has("animation_length") ? a.get("animation_length").getAsFloat() : 0F);
                });
            return map;
        });
    }

    private static JsonObject read(ResourceLocation location, String missing) {
        Resource file = Minecraft.m_91087_().m_91098_().m_213713_(location).orElseThrow(() -> new GeckoLibException(location, missing));
        try (InputStream in = file.m_215507_()) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
