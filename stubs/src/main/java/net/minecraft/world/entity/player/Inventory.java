// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.world.entity.player;

public class Inventory implements net.minecraft.world.Container {
}
