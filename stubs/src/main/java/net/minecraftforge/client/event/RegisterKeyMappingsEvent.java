// Stand-in for Forge (see README): only what the mod calls, plain behaviour.
package net.minecraftforge.client.event;

import net.minecraft.client.KeyMapping;

import java.util.List;

/** Collects the mod's key mappings into the list the host gives. */
public class RegisterKeyMappingsEvent extends net.minecraftforge.eventbus.api.Event {
    private final List<KeyMapping> mappings;

    public RegisterKeyMappingsEvent(List<KeyMapping> mappings) {
        this.mappings = mappings;
    }

    public void register(KeyMapping mapping) {
        mappings.add(mapping);
    }
}
