// Stand-in for Epic Fight (see README): only what the mod calls, plain behaviour.
package yesman.epicfight.api.forgeevent;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraftforge.eventbus.api.Event;

/** Mods put a builder per namespace; the builders run after the event. */
public class AnimationRegistryEvent extends Event {
    private final Map<String, Runnable> registryMap = new LinkedHashMap<>();

    public Map<String, Runnable> getRegistryMap() {
        return registryMap;
    }
}
