// Stand-in for Forge (see README): only what the mod calls, plain behaviour.
package net.minecraftforge.common.capabilities;

import net.minecraftforge.eventbus.api.Event;

public class RegisterCapabilitiesEvent extends Event {
    public <T> void register(Class<T> type) {
        CapabilityManager.byName(type.getName()).registered = true;
    }
}
