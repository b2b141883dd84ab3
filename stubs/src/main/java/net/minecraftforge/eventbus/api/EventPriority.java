// Stand-in for Forge (see README): only what the mod calls, plain behaviour.
package net.minecraftforge.eventbus.api;

public enum EventPriority {
    HIGHEST, HIGH, NORMAL, LOW, LOWEST
}
