// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND, OFF_HAND
}
