// Stand-in for Epic Fight (see README): only what the mod calls, plain behaviour.
package yesman.epicfight.api.animation;

import java.util.HashMap;
import java.util.Map;
import net.minecraftforge.eventbus.api.IEventBus;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.forgeevent.AnimationRegistryEvent;
import yesman.epicfight.gameasset.Animations;

/** The animations registered by AnimationRegistryEvent, found by "namespace:path". */
public class AnimationManager {
    private static final Map<String, StaticAnimation> BY_PATH = new HashMap<>();
    private static String registering;

    public StaticAnimation findAnimationByPath(String path) {
        return BY_PATH.get(path);
    }

    /** Namespace of the builder now running, or null outside registration. */
    public static String registeringNamespace() {
        return registering;
    }

    public static void register(StaticAnimation animation) {
        BY_PATH.put(animation.getId(), animation);
    }

    /** Host: posts AnimationRegistryEvent on the mod bus, then runs each registered builder under its namespace. */
    public void registerAnimations(IEventBus modBus) {
        AnimationRegistryEvent event = new AnimationRegistryEvent();
        event.getRegistryMap().put("epicfight", Animations::build);
        modBus.post(event);
        event.getRegistryMap().forEach((namespace, builder) -> {
            registering = namespace;
            try {
                builder.run();
            } finally {
                registering = null;
            }
        });
    }
}
