// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.world.level.block;

public enum RenderShape {
    INVISIBLE, ENTITYBLOCK_ANIMATED, MODEL
}
