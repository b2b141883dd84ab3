// Stand-in for Forge (see README): only what the mod calls, plain behaviour.
package net.minecraftforge.common.capabilities;

import java.util.HashMap;
import java.util.Map;

/** One Capability per type name, whether asked for by a token or registered by class. */
public class CapabilityManager {
    private static final Map<String, Capability<?>> CAPS = new HashMap<>();

    @SuppressWarnings("unchecked")
    public static <T> Capability<T> get(CapabilityToken<T> type) {
        return (Capability<T>) byName(type.getType());
    }

    static Capability<?> byName(String name) {
        return CAPS.computeIfAbsent(name, Capability::new);
    }
}
