// Stand-in for Epic Fight (see README): only what the mod calls, plain behaviour.
package yesman.epicfight.api.animation.types;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;
import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.TransformSheet;
import yesman.epicfight.api.animation.property.AnimationProperty;
import yesman.epicfight.api.model.Armature;

public class StaticAnimation extends DynamicAnimation {
    /** Length used when no clip file (assets/NS/animmodels/animations/PATH.json) is on the class path. */
    public static final float DEFAULT_LENGTH = 1.0F;
    private final String id;
    private final Armature armature;
    private final Map<AnimationProperty<?>, Object> properties = new HashMap<>();
    private final Map<EntityState<?>, Object> states = new HashMap<>();
    private final TransformSheet coord = new TransformSheet();
    private float totalTime = -1;

    public StaticAnimation(boolean repeatPlay, String path, Armature armature) {
        this(0.0F, repeatPlay, path, armature);
    }

    /** While the animation registry runs, a path without namespace gets the registering mod's, and the animation is registered. */
    public StaticAnimation(float convertTime, boolean repeatPlay, String path, Armature armature) {
        super(convertTime, repeatPlay);
        String ns = AnimationManager.registeringNamespace();
        this.id = path.contains(":") ? path : (ns == null ? "minecraft" : ns) + ":" + path;
        this.armature = armature;
        if (ns != null) AnimationManager.register(this);
    }

    public String getId() {
        return id;
    }

    public ResourceLocation getRegistryName() {
        return new ResourceLocation(id);
    }

    public Armature getArmature() {
        return armature;
    }

    public TransformSheet getCoord() {
        return coord;
    }

    public <V> StaticAnimation addProperty(AnimationProperty<V> property, V value) {
        properties.put(property, value);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <V> Optional<V> getProperty(AnimationProperty<V> property) {
        return Optional.ofNullable((V) properties.get(property));
    }

    public <T> StaticAnimation addState(EntityState<T> state, T value) {
        states.put(state, value);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> T getState(EntityState<T> state) {
        return (T) states.get(state);
    }

    /** The last keyframe time of the clip file, read once. */
    @Override
    public float getTotalTime() {
        // Only the last keyframe time is read from the clip, once, and a missing or unreadable
        // file leaves one second, whereas Epic Fight loads the whole clip and takes its length
        // from it.
        if (totalTime < 0) {
            totalTime = DEFAULT_LENGTH;
            int c = id.indexOf(':');
            String file = "/assets/" + id.substring(0, c) + "/animmodels/animations/" + id.substring(c + 1) + ".json";
            try (InputStream in = StaticAnimation.class.getResourceAsStream(file)) {
                if (in != null) {
                    float max = 0;
                    for (JsonElement joint : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                            .getAsJsonObject().getAsJsonArray("animation")) {
                        var times = joint.getAsJsonObject().getAsJsonArray("time");
                        if (times.size() > 0) max = Math.max(max, times.get(times.size() - 1).getAsFloat());
                    }
                    totalTime = max;
                }
            } catch (Exception ignored) {
            }
        }
        return totalTime;
    }

    @Override
    public String toString() {
        return id;
    }
}
